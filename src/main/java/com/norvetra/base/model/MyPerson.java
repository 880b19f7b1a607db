/*
 * User record passed between screens as a Parcelable. Its six strings are written in one fixed
 * order, and the private constructor reads them back in that order. Only id and avatar have
 * getters; the other fields can only be set.
 */
package com.norvetra.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user as the screens see it.
 */
public class MyPerson implements Parcelable {

	private String nickName;
	private String avatar;
	private String birthday;
	private String id;
	private String userName;
	private String classList;

	public MyPerson() {
	}

	/**
	 * These reads must follow writeToParcel's order exactly, since the parcel holds the strings
	 * with no names.
	 */
	private MyPerson(Parcel in) {
		nickName = in.readString();
		avatar = in.readString();
		birthday = in.readString();
		id = in.readString();
		userName = in.readString();
		classList = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setClassList(String classList) {
		this.classList = classList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nickName);
		dest.writeString(avatar);
		dest.writeString(birthday);
		dest.writeString(id);
		dest.writeString(userName);
		dest.writeString(classList);
	}

	/**
	 * Android uses this CREATOR to rebuild instances from a parcel, which it does through the
	 * private constructor.
	 */
	public static final Creator<MyPerson> CREATOR = new Creator<MyPerson>() {
		@Override
		public MyPerson createFromParcel(Parcel source) {
			return new MyPerson(source);
		}

		@Override
		public MyPerson[] newArray(int size) {
			return new MyPerson[size];
		}
	};
}

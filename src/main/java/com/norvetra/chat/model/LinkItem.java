/*
 * One contact in a Parcelable form: id, name, avatar, last message time and a chat style number,
 * all set one by one through setters after the empty constructor. writeToParcel and the private
 * Parcel constructor move the five fields in the same fixed order.
 */
package com.norvetra.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact to chat with. Several contacts picked at once are joined into one item whose user ids
 * are separated by "-".
 */
public class LinkItem implements Parcelable {

	private String userId;
	private String userName;
	private String avatar;
	/**
	 * Starts as "" so a contact built without setDate still reports the "no messages" value.
	 */
	private String date = "";
	/**
	 * Raw number, set from the ChatStyle field of the server answer in JxParse; 0 until set.
	 */
	private int chatStyle;

	public LinkItem() {
	}

	/**
	 * Must read field by field in the order writeToParcel writes: userId, userName, avatar, date,
	 * chatStyle; a new field needs a matching line in both places.
	 */
	private LinkItem(Parcel in) {
		userId = in.readString();
		userName = in.readString();
		avatar = in.readString();
		date = in.readString();
		chatStyle = in.readInt();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/** Time of the last message with this contact, "" when none. */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getChatStyle() {
		return chatStyle;
	}

	public void setChatStyle(int chatStyle) {
		this.chatStyle = chatStyle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(avatar);
		dest.writeString(date);
		dest.writeInt(chatStyle);
	}

	public static final Creator<LinkItem> CREATOR = new Creator<LinkItem>() {
		@Override
		public LinkItem createFromParcel(Parcel source) {
			return new LinkItem(source);
		}

		@Override
		public LinkItem[] newArray(int size) {
			return new LinkItem[size];
		}
	};
}

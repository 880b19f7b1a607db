/*
 * Mutable holder for a user's stored login data: ids, profile strings, the class list, a key and a
 * password, each with a getter and a setter. It does no checking or conversion, so any field may
 * be null. Unlike MyPerson it is not Parcelable.
 */
package com.norvetra.base.model;

/**
 * A user as stored at login.
 */
public class UserInfo {

	private String userId;
	private String userName;
	private String nickName;
	private String avatar;
	/**
	 * The spelling brithday is used as is by its getter and setter.
	 */
	private String brithday;
	private String classList;
	private String key;
	private String password;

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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBrithday() {
		return brithday;
	}

	public void setBrithday(String brithday) {
		this.brithday = brithday;
	}

	public String getClassList() {
		return classList;
	}

	public void setClassList(String classList) {
		this.classList = classList;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

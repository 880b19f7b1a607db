/*
 * Mutable record for one chat message. ChatCache fills it from a row of the chat table and writes
 * it back column by column. Every field except senderAvatar has a column there, so senderAvatar is
 * always null on items read from the cache.
 */
package com.norvetra.chat.model;

/**
 * One chat message. id is its row in the local store; chatID is the server's id, below 1 while
 * the message has not reached the server.
 */
public class ChatItem {

	/**
	 * 0 until stored; ChatCache.insertChatItem fills in the new row id only when this is 0 and the
	 * insert was not ignored.
	 */
	private int id;
	/**
	 * Unique in the chat table, so inserting a second item with the same value is ignored. Local
	 * values come from ChatCache.getLocalMinChatId, for example -1, then -2.
	 */
	private int chatID;
	private String senderID;
	private String receiverID;
	private int fileType;
	/**
	 * Stored as send_type; ChatCache can fetch a conversation's messages by this value and
	 * bulk-update it.
	 */
	private int sendType;
	private String content;
	private String path;
	private String smallImage;
	private int duration;
	/**
	 * Kept as text, and the cache sorts on it as text, so its format decides the order of
	 * messages.
	 */
	private String date;
	/**
	 * Stored as 1 or 0. ChatCache.queryLastChatTime looks only at messages with this set.
	 */
	private boolean timeShow;
	/**
	 * Stored as 1 or 0, and can be changed later by chat id through updateChatVoiceUnRead.
	 */
	private boolean unRead;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Not written by ChatCache, so it has to be set again on every item loaded from the cache.
	 */
	private String senderAvatar;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getChatID() {
		return chatID;
	}

	public void setChatID(int chatID) {
		this.chatID = chatID;
	}

	public String getSenderID() {
		return senderID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public String getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isTimeShow() {
		return timeShow;
	}

	public void setTimeShow(boolean timeShow) {
		this.timeShow = timeShow;
	}

	public boolean isUnRead() {
		return unRead;
	}

	public void setUnRead(boolean unRead) {
		this.unRead = unRead;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getSenderAvatar() {
		return senderAvatar;
	}

	public void setSenderAvatar(String senderAvatar) {
		this.senderAvatar = senderAvatar;
	}
}

package com.norvetra.chat.model;

/**
 * The server's id for a message sent to one receiver.
 */
public class AddChatItem {

	private final String userId;
	private final int chatId;

	public AddChatItem(String userId, int chatId) {
		this.userId = userId;
		this.chatId = chatId;
	}

	public String getUserId() {
		return userId;
	}

	public int getChatId() {
		return chatId;
	}
}

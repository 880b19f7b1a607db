package com.norvetra.chat.model;

/**
 * value says what a contact may send: nothing, text only, or everything.
 */
public enum ChatStyle {
	CHAT_DISIBLE(0), CHAT_JUST_TEXT(1), CHAT_ALL(2);
	public int value;

	private ChatStyle(int value) {
		this.value = value;
	}
}

/*
 * Message kinds with the integer codes stored in chat items.
 */
package com.norvetra.chat.model;

public enum ChatFileType {
	CHAT_TEXT(0), CHAT_SOUND(1), CHAT_PHOTO(2), CHAT_VIDEO(3), CHAT_SOUND_IMAGE(
			4);
	public int value;

	private ChatFileType(int value) {
		this.value = value;
	}
}

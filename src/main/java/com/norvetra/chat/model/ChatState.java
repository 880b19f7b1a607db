package com.norvetra.chat.model;

/**
 * value is the send state stored with a message.
 */
public enum ChatState {
	PROGRESS(0), SUCCESS(1), FAIL(2);
	public int value;

	private ChatState(int value) {
		this.value = value;
	}
}

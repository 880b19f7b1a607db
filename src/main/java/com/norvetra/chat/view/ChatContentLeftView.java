/*
 * Received text row: passing false puts the avatar to the left of the bubble.
 */
package com.norvetra.chat.view;

import android.content.Context;

/** A received text message. */
public class ChatContentLeftView extends ChatContentView {

	public ChatContentLeftView(Context context) {
		super(context, false);
	}
}

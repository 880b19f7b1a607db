/*
 * Received voice row: passing false keeps the avatar on the left.
 */
package com.norvetra.chat.view;

import android.content.Context;

/** A received voice message. */
public class ChatVoiceLeftView extends ChatVoiceView {

	public ChatVoiceLeftView(Context context) {
		super(context, false);
	}
}

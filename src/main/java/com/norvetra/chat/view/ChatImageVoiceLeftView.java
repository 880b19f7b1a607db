/*
 * Received image+voice row: passing false places the avatar before the bubble.
 */
package com.norvetra.chat.view;

import android.content.Context;

/** A received image+voice message. */
public class ChatImageVoiceLeftView extends ChatImageVoiceView {

	public ChatImageVoiceLeftView(Context context) {
		super(context, false);
	}
}

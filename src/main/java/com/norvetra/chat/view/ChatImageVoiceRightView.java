package com.norvetra.chat.view;

import android.content.Context;

/** The user's own image+voice message. */
public class ChatImageVoiceRightView extends ChatImageVoiceView {

	public ChatImageVoiceRightView(Context context) {
		super(context, true);
	}
}

package com.norvetra.chat.view;

import android.content.Context;

/** The user's own voice message. */
public class ChatVoiceRightView extends ChatVoiceView {

	public ChatVoiceRightView(Context context) {
		super(context, true);
	}
}

package com.norvetra.chat.view;

import android.content.Context;

/** The user's own video message. */
public class ChatVideoRightView extends ChatVideoView {

	public ChatVideoRightView(Context context) {
		super(context, true);
	}
}

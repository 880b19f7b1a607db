package com.norvetra.chat.view;

import android.content.Context;

/** The user's own text message. */
public class ChatContentRightView extends ChatContentView {

	public ChatContentRightView(Context context) {
		super(context, true);
	}
}

package com.norvetra.chat.view;

import android.content.Context;

/** The user's own picture message. */
public class ChatPhotoRightView extends ChatPhotoView {

	public ChatPhotoRightView(Context context) {
		super(context, true);
	}
}

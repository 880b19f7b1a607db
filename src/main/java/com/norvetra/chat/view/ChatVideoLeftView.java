/*
 * Received video row: passing false keeps the avatar on the left.
 */
package com.norvetra.chat.view;

import android.content.Context;

/** A received video message. */
public class ChatVideoLeftView extends ChatVideoView {

	public ChatVideoLeftView(Context context) {
		super(context, false);
	}
}

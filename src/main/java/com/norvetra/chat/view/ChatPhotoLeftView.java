/*
 * Received picture row: passing false keeps the avatar on the left.
 */
package com.norvetra.chat.view;

import android.content.Context;

/** A received picture message. */
public class ChatPhotoLeftView extends ChatPhotoView {

	public ChatPhotoLeftView(Context context) {
		super(context, false);
	}
}

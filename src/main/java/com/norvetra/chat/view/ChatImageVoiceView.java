/*
 * Builds a bubble of the picture with the voice icon at its bottom right corner. On each bind it
 * loads the item's small image and hands taps on the icon to the callback, apart from taps on the
 * bubble itself.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.ihimee.chs.R;
import com.norvetra.chat.model.ChatItem;

/**
 * An image+voice message: the picture, and in its corner the voice icon, whose tap reports
 * onImageVoiceIconClick.
 */
abstract class ChatImageVoiceView extends ChatPlayView {

	ChatImageVoiceView(Context context, boolean right) {
		super(context, right);
	}

	@Override
	void initBelowLayout() {
		// The voice icon sits over the picture, in its bottom right corner.
		pictureBubble(R.drawable.chat_voice, Gravity.BOTTOM | Gravity.RIGHT);
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
		showPicture(item, null);
		// Set on every bind so a reused row reports its current position and item.
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chatCallBack.onImageVoiceIconClick(ChatImageVoiceView.this, position, item);
			}
		});
	}
}

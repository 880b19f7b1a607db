/*
 * Builds a bubble of the thumbnail with a centred play mark and a length label in its bottom right
 * corner. Each bind loads the item's small image and writes the length as minutes and seconds.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.chat.model.ChatItem;

import java.util.Locale;

/**
 * A video message: its thumbnail with a play mark and the length.
 */
abstract class ChatVideoView extends ChatPlayView {

	private TextView durationTxt;

	ChatVideoView(Context context, boolean right) {
		super(context, right);
	}

	@Override
	void initBelowLayout() {
		// The play mark is centred on the thumbnail.
		FrameLayout bubble = pictureBubble(R.drawable.chat_play_mark, Gravity.CENTER);
		durationTxt = new TextView(getContext());
		durationTxt.setTextColor(Color.WHITE);
		// Half-transparent black behind the white length keeps it readable on a bright thumbnail.
		durationTxt.setBackgroundColor(0x80000000);
		bubble.addView(durationTxt, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	@Override
	void setDetailsInfo(int position, ChatItem item, ChatCallBack chatCallBack) {
		showPicture(item, null);
		// Minutes are not capped at 59: a length of 125 shows "2:05", and 3725 shows "62:05".
		durationTxt.setText(String.format(Locale.getDefault(), "%d:%02d", item.getDuration() / 60,
				item.getDuration() % 60));
	}
}

/*
 * Fills the bubble with a single black TextView and, on each bind, shows the item's content there.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;

/**
 * A text message (also shown for unknown types).
 */
abstract class ChatContentView extends ChatRowView {

	private TextView contentTxt;

	ChatContentView(Context context, boolean right) {
		super(context, right);
	}

	@Override
	void initBelowLayout() {
		contentTxt = new TextView(getContext());
		// Long text wraps at three fifths of the width field, e.g. 648 px when width is 1080.
		contentTxt.setMaxWidth(width * 3 / 5);
		contentTxt.setTextColor(Color.BLACK);
		layout.addView(contentTxt);
	}

	@Override
	void setDetailsInfo(int position, ChatItem item, ChatCallBack chatCallBack) {
		contentTxt.setText(item.getContent());
	}
}

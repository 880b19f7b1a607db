/*
 * Builds a bubble of the voice icon and its length, followed by a small unread dot outside the
 * bubble. Each bind writes the length with a trailing double quote and shows the dot only for an
 * unread received message. hideUnRead lets the caller drop the dot at once, without a new bind.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.chat.model.ChatItem;

/**
 * A voice message: the voice icon and its length; a received one shows a dot until it is played.
 */
abstract class ChatVoiceView extends ChatPlayView {

	private TextView durationTxt;
	private View unReadDot;

	ChatVoiceView(Context context, boolean right) {
		super(context, right);
	}

	@Override
	void initBelowLayout() {
		LinearLayout bubble = new LinearLayout(getContext());
		bubble.setGravity(Gravity.CENTER_VERTICAL);
		bubble.addView(iconBox(R.drawable.chat_voice));
		durationTxt = new TextView(getContext());
		durationTxt.setPadding(pad, 0, pad, 0);
		bubble.addView(durationTxt);
		layout.addView(bubble);
		unReadDot = new View(getContext());
		unReadDot.setBackgroundResource(R.drawable.unread_bg);
		// The dot is a square pad pixels wide, placed after the bubble.
		layout.addView(unReadDot, pad, pad);
	}

	@Override
	void setDetailsInfo(int position, ChatItem item, ChatCallBack chatCallBack) {
		// A length of 7 shows as 7".
		durationTxt.setText(item.getDuration() + "\"");
		// Own messages never show the dot, even when the item is marked unread.
		unReadDot.setVisibility(item.isUnRead() && !right ? VISIBLE : GONE);
	}

	@Override
	public void hideUnRead() {
		// Only the view changes; the item's unread flag is untouched, so the next bind reads
		// isUnRead again.
		unReadDot.setVisibility(GONE);
	}
}

package com.norvetra.chat.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norvetra.chat.ChatPlayManager;

/**
 * A row with a voice icon or a play mark: while playing the icon is selected (the voice icon takes
 * its playing colour) and blinks; while loading a spinner takes its place.
 */
abstract class ChatPlayView extends ChatRowView implements ChatPlayManager.IPlayListener {

	ImageView icon;
	private ProgressBar loading;

	ChatPlayView(Context context, boolean right) {
		super(context, right);
	}

	/** The icon with its spinner, for initBelowLayout to place. */
	View iconBox(int iconRes) {
		LinearLayout box = new LinearLayout(getContext());
		icon = new ImageView(getContext());
		icon.setImageResource(iconRes);
		box.addView(icon);
		loading = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		loading.setVisibility(GONE);
		box.addView(loading);
		return box;
	}

	/** A bubble of the picture with the icon over it at iconGravity. */
	FrameLayout pictureBubble(int iconRes, int iconGravity) {
		FrameLayout bubble = new FrameLayout(getContext());
		addPicture(bubble);
		bubble.addView(iconBox(iconRes), new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, iconGravity));
		layout.addView(bubble);
		return bubble;
	}

	@Override
	public void playAnimation() {
		AlphaAnimation blink = new AlphaAnimation(1, 0.3f);
		blink.setDuration(400);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(Animation.INFINITE);
		icon.setSelected(true);
		icon.startAnimation(blink);
	}

	@Override
	public void stopAnimation() {
		icon.setSelected(false);
		icon.clearAnimation();
	}

	@Override
	public void startDownload() {
		icon.setVisibility(GONE);
		loading.setVisibility(VISIBLE);
	}

	@Override
	public void stopDownload() {
		icon.setVisibility(VISIBLE);
		loading.setVisibility(GONE);
	}
}

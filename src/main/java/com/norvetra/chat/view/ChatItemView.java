/*
 * Base row for one chat message: a vertical LinearLayout with a centred time label above a
 * horizontal row. It also prepares an avatar, a send-failure icon and a small progress spinner for
 * subclasses to place. The constructor builds these pieces in a fixed order and ends by calling
 * initBelowLayout, where each subclass arranges them and adds its own content. The adapter calls
 * setInfo on every bind; it fills the time label, shows the spinner or the failure icon from the
 * item's send state, wires clicks to the ChatCallBack and hands over to setDetailsInfo for
 * type-specific content.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.util.DateFormat;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public abstract class ChatItemView extends LinearLayout {
	protected LinearLayout layout;
	private TextView dateTxt;
	protected ImageView avatar;
	protected ImageView stateImg;
	protected ProgressBar progressBar;
	/**
	 * An 8 dp gap in pixels, used for the row's padding, the time label's padding and the avatar
	 * margins.
	 */
	protected int pad;
	protected int width; // 屏幕宽度
	private String currentUrl;

	public ChatItemView(Context context) {
		super(context);
		init();
	}

	public ChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * initBelowLayout runs from the superclass constructor, so subclass field initializers have
	 * not run yet when it executes.
	 */
	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		width = getResources().getDisplayMetrics().widthPixels;
		pad = Helper.dip2px(getContext(), 8);
		setPadding(0, pad, 0, pad);
		initDateTxt();
		initLayout();
		initAvatar();
		initState();
		initProgressBar();
		initBelowLayout();
	}

	private void initDateTxt() {
		dateTxt = new TextView(getContext());
		LinearLayout.LayoutParams mParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Before layout, getLeft, getTop and getRight return 0, so in effect only the bottom
		// margin of pad applies.
		mParams.setMargins(getLeft(), getTop(), getRight(), pad);
		mParams.gravity = Gravity.CENTER_HORIZONTAL;
		dateTxt.setTextColor(Color.WHITE);
		dateTxt.setTextSize(12);
		dateTxt.setBackgroundResource(R.drawable.chat_time_bg);
		dateTxt.setPadding(pad, pad / 2, pad, pad / 2);
		addView(dateTxt, mParams);
	}

	private void initLayout() {
		layout = new LinearLayout(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layout.setOrientation(HORIZONTAL);
		addView(layout, params);
	}

	/**
	 * The avatar, state icon and progress bar are created with layout params but not added here;
	 * subclasses attach them in initBelowLayout.
	 */
	private void initAvatar() {
		avatar = new ImageView(getContext());
		int mWidth = Helper.dip2px(getContext(), 42);
		LayoutParams params = new LayoutParams(mWidth, mWidth);
		params.setMargins(pad, 0, pad, 0);
		avatar.setLayoutParams(params);
	}

	private void initState() {
		stateImg = new ImageView(getContext());
		int mWidth = Helper.dip2px(getContext(), 20);
		LayoutParams params = new LayoutParams(mWidth, mWidth);
		// These margins are raw pixels, unlike the dip-converted sizes.
		params.rightMargin = 5;
		params.leftMargin = 5;
		params.gravity = Gravity.CENTER_VERTICAL;
		stateImg.setImageResource(R.drawable.msg_state_fail);
		stateImg.setLayoutParams(params);
	}

	private void initProgressBar() {
		progressBar = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleSmall);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		progressBar.setLayoutParams(params);
	}
	
	public String getCurrentUrl() {
		return currentUrl;
	}

	public void setCurrentUrl(String url) {
		this.currentUrl = url;
	}

	/** 隐藏未读 **/
	public void hideUnRead() {

	}

	public void setInfo(final int position, final ChatItem item,
			final ChatCallBack chatCallBack) {
		if (item.isTimeShow()) {
			dateTxt.setVisibility(VISIBLE);
			dateTxt.setText(DateFormat.formatChatTime(this.getContext(),
					item.getDate()));
		} else {
			dateTxt.setVisibility(GONE);
		}
		// Both indicators are hidden first because the view may be recycled from a row in another
		// state; at most one is shown again below.
		progressBar.setVisibility(GONE);
		stateImg.setVisibility(GONE);
		int type = item.getSendType();
		if (type == ChatState.PROGRESS.value) {
			progressBar.setVisibility(VISIBLE);
		} else if (type == ChatState.FAIL.value) {
			stateImg.setVisibility(VISIBLE);
			// The retry listener is set only for failed items; on other items the icon stays
			// hidden.
			stateImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatCallBack.onClickUnSendView(item);
				}
			});
		}
		avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null callback leaves avatar taps doing nothing.
				if (chatCallBack != null) {
					chatCallBack.onAvatorClick(item);
				}
			}
		});
		// Runs last, so a subclass can override anything set above.
		setDetailsInfo(position, item, chatCallBack);
	}

	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract void setDetailsInfo(int position, ChatItem item,
			ChatCallBack chatCallBack);

	abstract void initBelowLayout();

	public interface ChatCallBack {
		public void onAvatorClick(ChatItem item);

		public void onClickView(ChatItemView itemView, int position,
				ChatItem item);

		public void onImageVoiceIconClick(ChatItemView itemView, int position,
				ChatItem item);

		public void onClickUnSendView(ChatItem item);

		public void onLongClickView(final ChatItem item);

		public void onPhotoDLSuccess(ChatItem item);
	}
}

/*
 * Builds a horizontal top bar in code: a back button, a title that fills the remaining width, and
 * a more button. Taps on the two buttons are forwarded to a TopBarClickListener, and taps made
 * before a listener is set do nothing.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ihimee.chs.R;

/**
 * The bar at the top of a screen: a back button, the title and a right button.
 */
public class TopBar extends LinearLayout {

	private final Button leftBtn;
	private final TextView titleView;
	private final Button rightBtn;
	private TopBarClickListener listener;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.top_bar));
		leftBtn = new Button(context);
		leftBtn.setText(R.string.back);
		addView(leftBtn);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setTextSize(18);
		titleView.setSingleLine();
		// A width of 0 with weight 1 gives the title all the space the two buttons leave, so it
		// sits between them and single-line text cannot push them off.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		rightBtn = new Button(context);
		rightBtn.setText(R.string.more);
		addView(rightBtn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.leftBtnClick();
				}
			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.rightBtnClick();
				}
			}
		});
	}

	public void setTopBarClickListener(TopBarClickListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/** Hidden, the right button keeps its place so the title stays centred. */
	public void setRightVisible(boolean visible) {
		rightBtn.setVisibility(visible ? VISIBLE : INVISIBLE);
	}
}

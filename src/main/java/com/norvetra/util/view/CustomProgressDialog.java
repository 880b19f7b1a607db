/*
 * Builds a progress dialog in code: a row holding a spinner and white text on a nearly opaque dark
 * grey background. setTitle writes into that text view instead of the window title.
 */
package com.norvetra.util.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text; Back cancels it.
 */
public class CustomProgressDialog extends Dialog {

	private final TextView titleView;

	public CustomProgressDialog(Context context, int themeResId) {
		super(context, themeResId);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(0xEE333333);
		// Converts 16dp to pixels; for example, at density 2.0 this gives 32.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		titleView = new TextView(context);
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setPadding(pad, 0, 0, 0);
		layout.addView(titleView);
		setContentView(layout);
		setCancelable(true);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}
}

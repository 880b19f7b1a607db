package com.norvetra.util.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norvetra.util.Helper;

/**
 * Wraps a list given as its child: dragging the list down while it is at its top shows a spinner
 * and asks the listener to refresh, once, until setRefreshing(false). Disabled, it does nothing.
 */
public class CustomRefreshLayout extends LinearLayout {

	private final ProgressBar spinner;
	private final int slop;
	private final int distance;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public CustomRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		spinner = new ProgressBar(context);
		spinner.setVisibility(GONE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		addView(spinner, params);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		distance = Helper.dip2px(context, 64);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		spinner.setVisibility(refreshing ? VISIBLE : GONE);
	}

	/** Whether the list, at its top, has been dragged down further than min. */
	private boolean pulled(MotionEvent ev, int min) {
		return isEnabled() && !refreshing && ev.getY() - downY > min
				&& !getChildAt(getChildCount() - 1).canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulled(ev, slop);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled(ev, distance)) {
			setRefreshing(true);
			listener.onRefresh();
		}
		return true;
	}
}

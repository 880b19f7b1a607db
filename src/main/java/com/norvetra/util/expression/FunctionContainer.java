/*
 * Shows a row of three function buttons inflated from function_viewpage and forwards their clicks
 * to one listener. initView runs from both constructors and adds the inflated layout at full
 * width. It then wires the image, video and image-with-voice buttons to the matching listener
 * methods. onFunctionClick sets that listener.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ihimee.chs.R;

public class FunctionContainer extends LinearLayout {

	private LinearLayout mContainerLayout;
	private ImageView imageBtn;
	private ImageView videoBtn;
	private ImageView imageVoiceBtn;

	private OnFunctionClickListener mOnFunctionClickListener;

	public FunctionContainer(Context context) {
		super(context);
		initView();
	}

	public FunctionContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Inflated with a null parent, so the layout is attached by addView with explicit params
		// below.
		mContainerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.function_viewpage, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mContainerLayout, params);
		imageBtn = (ImageView) mContainerLayout.findViewById(R.id.fun_image_btn);
		videoBtn = (ImageView) mContainerLayout.findViewById(R.id.fun_video_btn);
		imageVoiceBtn = (ImageView) mContainerLayout.findViewById(R.id.fun_image_voice_btn);
		imageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click checks for a listener, so taps made before onFunctionClick is called
				// are ignored.
				if (mOnFunctionClickListener != null) {
					mOnFunctionClickListener.onClickImage();
				}
			}
		});
		videoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFunctionClickListener != null) {
					mOnFunctionClickListener.onClickVideo();
				}
			}
		});
		imageVoiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFunctionClickListener != null) {
					mOnFunctionClickListener.onClickImageVoice();
				}
			}
		});
	}

	public interface OnFunctionClickListener {
		public void onClickImage();

		public void onClickVideo();

		public void onClickImageVoice();
	}

	/**
	 * Replaces any earlier listener; passing null turns click forwarding off.
	 */
	public void onFunctionClick(OnFunctionClickListener listener) {
		this.mOnFunctionClickListener = listener;
	}

}

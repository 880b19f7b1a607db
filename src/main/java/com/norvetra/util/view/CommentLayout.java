/*
 * Builds a chat input bar from the comment_layout resource and turns taps on it into calls on a
 * CommentListener. Send passes the formatted text on and empties the field. The voice button swaps
 * between text entry and a hold-to-talk button. The + button toggles a panel whose three entries
 * close it and request image, video or image-with-voice. Each press on the record button creates a
 * new AudioRecord, and recordCallBack relays its start, result and errors to the listener.
 * setCommentListener must be called before the bar is used, because the send, panel, record and
 * callback paths call the listener without a null check.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ihimee.chs.R;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.expression.FunctionContainer;

/**
 * The chat input bar: a text field with a send button, or in voice mode a hold-to-talk button
 * (release on it to send, off it to cancel), and a "+" panel of media functions.
 */
public class CommentLayout extends LinearLayout {

	private final EditText editText;
	private final Button voiceBtn;
	private final Button recordBtn;
	private final Button addBtn;
	private final Button sendBtn;
	private final FunctionContainer functionView;
	private CommentListener listener;
	/**
	 * Replaced on every ACTION_DOWN, so the up and cancel branches stop or cancel the recorder
	 * started by that same press.
	 */
	private AudioRecord audioRecord;

	public CommentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.comment_layout, this);
		editText = (EditText) findViewById(R.id.comment_edit);
		voiceBtn = (Button) findViewById(R.id.comment_voice_btn);
		recordBtn = (Button) findViewById(R.id.comment_record_btn);
		addBtn = (Button) findViewById(R.id.comment_add_btn);
		sendBtn = (Button) findViewById(R.id.comment_send_btn);
		functionView = (FunctionContainer) findViewById(R.id.comment_function);
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSendText(Helper.formatSendMessage(editText.getText().toString()));
				editText.setText("");
			}
		});
		voiceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the record button is not yet visible, this tap enters voice mode. The same
				// flag hides the text field and send button and relabels the toggle to offer the
				// keyboard back; the next tap reverses all four.
				boolean voice = recordBtn.getVisibility() != VISIBLE;
				recordBtn.setVisibility(voice ? VISIBLE : GONE);
				editText.setVisibility(voice ? GONE : VISIBLE);
				sendBtn.setVisibility(voice ? GONE : VISIBLE);
				voiceBtn.setText(voice ? R.string.comment_keyboard : R.string.comment_voice);
			}
		});
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the soft keyboard first, then flips the panel: an open panel closes and a
				// closed one opens.
				Helper.hideInputMethod(getContext(), editText);
				functionView.setVisibility(isShowFunctionView() ? GONE : VISIBLE);
			}
		});
		functionView.onFunctionClick(new FunctionContainer.OnFunctionClickListener() {
			@Override
			public void onClickImage() {
				hideFunctionView();
				listener.onSendImage();
			}

			@Override
			public void onClickVideo() {
				hideFunctionView();
				listener.onSendVideo();
			}

			@Override
			public void onClickImageVoice() {
				hideFunctionView();
				listener.onSendImageVoice();
			}
		});
		recordBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Checks whether the finger is within the button's own bounds. For example, on a
				// 200-wide button x = -5 or x = 210 counts as outside, and a release there
				// cancels.
				boolean inside = event.getX() >= 0 && event.getX() <= v.getWidth() && event.getY() >= 0
						&& event.getY() <= v.getHeight();
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					recordBtn.setText(R.string.record_release);
					audioRecord = new AudioRecord(recordCallBack, 1);
					audioRecord.start();
					break;
				case MotionEvent.ACTION_MOVE:
					recordBtn.setText(inside ? R.string.record_release : R.string.record_cancel);
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture is handled like a release outside the button, so the
					// recording is discarded and onVoiceClear is sent rather than a voice message.
					inside = false;
					// falls through
				case MotionEvent.ACTION_UP:
					// On release inside, the recorder is stopped and its outcome comes back
					// through recordCallBack. Otherwise it is cancelled and the listener is told
					// the recording was cleared.
					if (inside) {
						audioRecord.stop();
					} else {
						audioRecord.cancel();
						listener.onVoiceClear();
					}
					break;
				}
				// Consumes every event so that this button keeps receiving the move and up events
				// of the gesture it started.
				return true;
			}
		});
	}

	/**
	 * Receives the recorder's events. Start, error, success and permission failure are forwarded
	 * to the listener, progress and mic size are ignored, and onFinish puts back the hold label
	 * that ACTION_DOWN replaced.
	 */
	private final AudioRecord.AudioRecordCallBack recordCallBack = new AudioRecord.AudioRecordCallBack() {
		@Override
		public void start() {
			listener.onVoiceStart();
		}

		@Override
		public void progress(int size) {
		}

		@Override
		public void error(String msg) {
			listener.onVoiceError(msg);
		}

		@Override
		public void success(String filePath, int recordTime) {
			listener.onVoiceSuccess(filePath, recordTime);
		}

		@Override
		public void micSize(int size) {
		}

		@Override
		public void onFinish() {
			recordBtn.setText(R.string.record_hold);
		}

		@Override
		public void permissionError() {
			listener.onVoiceError(getContext().getString(R.string.record_permission));
		}
	};

	public void setCommentListener(CommentListener listener) {
		this.listener = listener;
	}

	/** Text only: no voice and no "+" panel. */
	public void hideSendVoiceView() {
		voiceBtn.setVisibility(GONE);
		addBtn.setVisibility(GONE);
	}

	public boolean isShowFunctionView() {
		return functionView.getVisibility() == VISIBLE;
	}

	public void hideFunctionView() {
		functionView.setVisibility(GONE);
	}
}

package com.norvetra.util.view;

/**
 * What the input bar sends: text, a recorded voice, or a request to pick media.
 */
public interface CommentListener {

	void onVoiceSuccess(String voicePath, int time);

	void onVoiceStart();

	void onVoiceError(String errorInfo);

	/** The recording was cancelled. */
	void onVoiceClear();

	void onSendText(String content);

	void onSendImage();

	void onSendVideo();

	void onSendImageVoice();
}

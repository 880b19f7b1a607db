package com.norvetra.service;

import android.content.Context;
import android.media.AudioManager;

/**
 * Routes voice playback to the loudspeaker or the earpiece and changes the voice call volume.
 */
public class AudioManagerUtil {

	private final AudioManager audioManager;

	public AudioManagerUtil(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/** true: the loudspeaker; false: the earpiece. */
	public void setSpeakerphoneMode(boolean speakerphone) {
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setSpeakerphoneOn(speakerphone);
	}

	public void defaultAudioMode() {
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	public void adJustLower() {
		adjust(AudioManager.ADJUST_LOWER);
	}

	public void adJustRaise() {
		adjust(AudioManager.ADJUST_RAISE);
	}

	private void adjust(int direction) {
		audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, AudioManager.FLAG_SHOW_UI);
	}
}

/*
 * Every method body is empty, so an event a subclass does not override is dropped without effect.
 */
package com.norvetra.util.audiopaly;

/**
 * Player events; override the ones needed.
 */
public class SongPlayCallBack {

	public void onPrepare() {
	}

	public void onPlay() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onComplete() {
	}

	public void setTotalDuration(int duration) {
	}

	public void setProgress(int position, int duration) {
	}
}

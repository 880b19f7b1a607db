/*
 * Full-screen video player. onCreate only builds a centred VideoView. Playback starts in main(),
 * which BaseActivity calls from onPostCreate after onCreate has finished.
 */
package com.norvetra.activity.study;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvetra.base.BaseActivity;

/**
 * Plays VideoPath, a local file or a URL, with media controls.
 */
public class VideoPlayActivity extends BaseActivity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// Paints the window black around the video.
		getWindow().getDecorView().setBackgroundColor(Color.BLACK);
	}

	@Override
	protected void main() {
		videoView.setMediaController(new MediaController(this));
		// The path comes straight from the VideoPath extra.
		videoView.setVideoPath(getIntent().getStringExtra("VideoPath"));
		videoView.start();
	}
}

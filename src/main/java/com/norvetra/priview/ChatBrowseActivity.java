/*
 * Keeps the index of the shown photo in position and routes every touch on the big image through a
 * GestureDetector to show, which ignores indexes outside the list. show loads the thumbnail and
 * the full image of the chosen entry and updates the counter.
 */
package com.norvetra.priview;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.CustomImageLoader;

import java.util.ArrayList;

/**
 * Shows PhotoList full screen from "position", with "n/total". A swipe, or a tap on the left or
 * right half, moves to the previous or next photo.
 */
public class ChatBrowseActivity extends BaseActivity {

	private ArrayList<BaseImage> photos;
	private int position;
	private ImageView bigView;
	private ImageView smallView;
	private TextView countView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_browse);
	}

	@Override
	protected void main() {
		photos = getIntent().getParcelableArrayListExtra("PhotoList");
		bigView = (ImageView) findViewById(R.id.big_image);
		smallView = (ImageView) findViewById(R.id.small_image);
		countView = (TextView) findViewById(R.id.count);
		final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true for the down event keeps the detector receiving the rest of the
				// gesture; without it no tap or fling would be reported.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The left half goes back: with a 1080 px wide view, a tap at x = 300 is under
				// 540, so the index becomes position - 1.
				show(position + (e.getX() < bigView.getWidth() / 2 ? -1 : 1));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only mostly horizontal flings page; a leftward fling has a negative velocityX
				// and moves to the next photo.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					show(position + (velocityX < 0 ? 1 : -1));
				}
				return true;
			}
		});
		// Without a double-tap listener every quick tap reaches onSingleTapUp, instead of a second
		// tap being taken as a double tap.
		detector.setOnDoubleTapListener(null);
		bigView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		show(getIntent().getIntExtra("position", 0));
	}

	/** The thumbnail lies under the full image until that one has loaded. */
	private void show(int index) {
		if (index < 0 || index >= photos.size()) {
			// At either end a tap or fling does nothing and position stays as it is.
			return;
		}
		position = index;
		// Cleared first so the previous photo does not cover the new thumbnail while the full
		// image loads.
		bigView.setImageDrawable(null);
		CustomImageLoader.getInstance().downLoad(photos.get(index).getSmallImage(), smallView);
		CustomImageLoader.getInstance().downLoad(photos.get(index).getBigImage(), bigView);
		countView.setText((index + 1) + "/" + photos.size());
	}
}

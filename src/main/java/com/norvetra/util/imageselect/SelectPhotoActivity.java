/*
 * Queries the media store once into items and shows them in a grid. The checked images are kept in
 * selected, which the adapter reads to draw each checkbox. In video mode the first tap ends the
 * screen with a new FileItem carrying a generated thumbnail. In image mode taps toggle selection
 * within the limit, and the confirm button returns the list.
 */
package com.norvetra.util.imageselect;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.ihimee.chs.R;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;

import java.util.ArrayList;

/**
 * Lists the device's images or videos, newest first. Images: check up to MaxNumber and confirm
 * ("select_images"). Videos: a tap returns it ("select_video") with its duration and a thumbnail.
 */
public class SelectPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener, TopBarClickListener {

	private final ArrayList<FileItem> items = new ArrayList<FileItem>();
	/**
	 * Holds the same FileItem objects as items; FileItem has no equals, so contains and remove
	 * match by identity.
	 */
	private final ArrayList<FileItem> selected = new ArrayList<FileItem>();
	private boolean video;
	private int maxNumber;
	private Button confirmBtn;
	private ArrayAdapter<FileItem> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_photo);
	}

	@Override
	protected void main() {
		// A missing select_type means image mode.
		video = getIntent().getIntExtra("select_type", SelectType.IMAGE.value) == SelectType.VIDEO.value;
		// Defaults to one image.
		maxNumber = getIntent().getIntExtra("MaxNumber", 1);
		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setTitle(getString(video ? R.string.select_video : R.string.select_image));
		topBar.setRightVisible(false);
		topBar.setTopBarClickListener(this);
		confirmBtn = (Button) findViewById(R.id.confirm);
		confirmBtn.setVisibility(video ? View.GONE : View.VISIBLE);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("select_images", selected));
				finish();
			}
		});
		// Called once before any pick, so the button starts disabled with a zero count.
		updateConfirm();
		Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] columns = video ? new String[] {MediaStore.MediaColumns.DATA, MediaStore.Video.Media.DURATION}
				: new String[] {MediaStore.MediaColumns.DATA};
		Cursor cursor = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is the file path; in video mode column 1 is the duration in
				// milliseconds, cut to whole seconds, so 95500 becomes 95.
				items.add(new FileItem(cursor.getString(0), video ? (int) (cursor.getLong(1) / 1000) : 0, null));
			}
			cursor.close();
		}
		// Resource 0 is not used, because getView inflates select_photo_item itself.
		adapter = new ArrayAdapter<FileItem>(this, 0, items) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.select_photo_item, parent, false);
				}
				CustomImageLoader.getInstance().downLoad(items.get(position).getPath(), (ImageView) view.findViewById(R.id.image));
				CheckBox check = (CheckBox) view.findViewById(R.id.check);
				check.setVisibility(video ? View.GONE : View.VISIBLE);
				// A recycled cell gets its checkbox set for its new position, so it never keeps
				// another item's state.
				check.setChecked(selected.contains(items.get(position)));
				return view;
			}
		};
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileItem item = items.get(position);
		if (video) {
			setResult(RESULT_OK, new Intent().putExtra("select_video",
					new FileItem(item.getPath(), item.getDuration(), thumbnail(item.getPath()))));
			finish();
		} else if (selected.contains(item) || selected.size() < maxNumber) {
			// Tapping a picked image removes it; remove returns false otherwise, and the image is
			// added. With maxNumber 3 and three picked, a tap on a fourth goes to the toast branch
			// instead.
			if (!selected.remove(item)) {
				selected.add(item);
			}
			adapter.notifyDataSetChanged();
			updateConfirm();
		} else {
			Helper.toast(this, getString(R.string.max_select, maxNumber));
		}
	}

	private void updateConfirm() {
		confirmBtn.setText(getString(R.string.confirm_count, selected.size(), maxNumber));
		confirmBtn.setEnabled(!selected.isEmpty());
	}

	/** The video's first frame as a JPEG under CACHE_PATH; a blank frame when it cannot be read. */
	private String thumbnail(String path) {
		Bitmap frame = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// Takes the frame nearest time 0.
			frame = retriever.getFrameAtTime(0);
			retriever.release();
		} catch (Exception e) {
			Helper.log("thumbnail: " + e);
		}
		String thumbPath = Helper.getTempImagePath();
		// When no frame was read, a 320 x 240 blank bitmap is saved instead; it is under MAX_SIDE,
		// so saveJpeg writes it unscaled.
		ScalePhoto.saveJpeg(frame != null ? frame : Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565), thumbPath);
		return thumbPath;
	}

	/**
	 * Nothing to do: main() sets the right button invisible.
	 */
	@Override
	public void rightBtnClick() {
	}

	/**
	 * The left button leaves without setting a result.
	 */
	@Override
	public void leftBtnClick() {
		finish();
	}
}

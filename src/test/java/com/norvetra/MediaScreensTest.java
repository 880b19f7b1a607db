/*
 * Robolectric tests of the media screens: picking images or a video, scaling a photo, browsing
 * photos, playing a video, and making or playing an image-with-voice message. Every activity is
 * started through start. start registers MediaProvider under the media authority, so the screens'
 * MediaStore queries return the rows a test put in MEDIA, and it sends the intent through a Parcel
 * as a real launch would. Results come back the same way through result. gesture builds touch
 * sequences, and jpeg writes real JPEG files to the cache folder.
 */
package com.norvetra;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ihimee.chs.R;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BasePath;
import com.norvetra.chat.ChatImageVoiceActivity;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

	/**
	 * Keyed by content URI. Each row lists values in the order of the columns the screen asks for,
	 * for example path then duration for videos. The map is static, so rows stay until a later put
	 * on the same URI replaces them.
	 */
	static final HashMap<Uri, Object[][]> MEDIA = new HashMap<>();

	/** The device's media store: the rows a test put in MEDIA, in the asked columns. */
	public static class MediaProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			// Each row is cut or padded with nulls to the number of asked columns, so extra test
			// values are ignored and missing ones read as null.
			for (Object[] row : MEDIA.get(uri)) cursor.addRow(Arrays.copyOf(row, columns.length));
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Registered before each start so that the activity's queries under the media authority
		// reach MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		T activity = Robolectric.buildActivity(cls, parcel(intent)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** As it crosses between activities. */
	static Intent parcel(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(p);
		// Once the intent has been rebuilt from the Parcel, its extras need this class loader to
		// recreate app Parcelables such as FileItem and BaseImage.
		intent.setExtrasClassLoader(MediaScreensTest.class.getClassLoader());
		return intent;
	}

	static Intent result(Activity a, int code) {
		assertEquals(code, shadowOf(a).getResultCode());
		// Asserts the result code first, then returns the result data as the calling activity
		// would receive it.
		return parcel(shadowOf(a).getResultIntent());
	}

	/** Down at the first x, up at the last. */
	static void gesture(View v, float... xs) {
		for (int i = 0; i < xs.length; i++) {
			// The first point is DOWN, the last is UP, and any in between are MOVE, 10 ms apart at
			// y 100. For example, gesture(v, 300, 300) is a tap at x 300.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, action, xs[i], 100, 0));
		}
	}

	public static String jpeg(String name, int w, int h) throws Exception {
		File file = new File(BasePath.CACHE_PATH, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a blank w by h bitmap at JPEG quality 90; the tests depend only on its size.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	@Test
	public void picksImagesUpToMaxNumberOrNothing() {
		MEDIA.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new Object[][] {{"/a.jpg"}, {"/b.jpg"}, {"/c.jpg"}});
		Intent intent = new Intent().putExtra("select_type", SelectType.IMAGE.value).putExtra("MaxNumber", 2);
		SelectPhotoActivity a = start(SelectPhotoActivity.class, intent);
		// Taps a, b, c, then b and c again. With a maximum of two, the tap on c is refused with
		// the toast; b is then tapped off and c tapped on, leaving a and c.
		for (int i : new int[] {0, 1, 2, 1, 2}) {
			((GridView) a.findViewById(R.id.grid)).performItemClick(null, i, i);
		}
		assertEquals(a.getString(R.string.max_select, 2), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.confirm).performClick();
		ArrayList<FileItem> picked = result(a, RESULT_OK).getParcelableArrayListExtra("select_images");
		assertEquals(2, picked.size());
		assertEquals("/c.jpg", picked.get(1).getPath());

		// A second start with the same intent; leaving with Back must report RESULT_CANCELED.
		a = start(SelectPhotoActivity.class, intent);
		a.onBackPressed();
		assertEquals(RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void picksVideoWithDurationAndThumbnail() {
		String video = BasePath.CACHE_PATH + "v.mp4";
		// Columns are path and duration in milliseconds; 5400 ms is expected to come back as a
		// duration of 5.
		MEDIA.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new Object[][] {{video, 5400L}});
		// Gives the metadata retriever a 64 by 48 frame at time 0 for this path. The width of the
		// saved thumbnail then shows the thumbnail came from it.
		ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		SelectPhotoActivity a = start(SelectPhotoActivity.class, new Intent().putExtra("select_type", SelectType.VIDEO.value));
		((GridView) a.findViewById(R.id.grid)).performItemClick(null, 0, 0);
		FileItem item = result(a, RESULT_OK).getParcelableExtra("select_video");
		assertEquals(video, item.getPath());
		assertEquals(5, item.getDuration());
		assertEquals(64, BitmapFactory.decodeFile(item.getThumbnailPath()).getWidth());
	}

	@Test
	public void scalePhotoKeepsAspect() throws Exception {
		String dest = BasePath.CACHE_PATH + "s.jpg";
		// A 1500 by 3000 source scales to 640 wide with height 3000 × 640 / 1500 = 1280, keeping
		// the 1:2 ratio.
		ScalePhoto.scalePhoto(jpeg("b.jpg", 1500, 3000), dest);
		Bitmap scaled = BitmapFactory.decodeFile(dest);
		assertEquals(640, scaled.getWidth());
		assertEquals(1280, scaled.getHeight());
	}

	@Test
	public void browsesFromPositionBySideTapsAndSwipes() throws Exception {
		ArrayList<BaseImage> photos = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			BaseImage image = new BaseImage();
			// Big images are 10, 20 and 30 pixels wide, so the displayed width shows which photo
			// is on screen.
			image.setBigImage(jpeg(i + ".jpg", 10 * i, 10));
			image.setSmallImage(jpeg("s" + i + ".jpg", 2, 2));
			photos.add(image);
		}
		// position 1 starts on the second photo, hence width 20 and count 2/3.
		ChatBrowseActivity a = start(ChatBrowseActivity.class, new Intent().putParcelableArrayListExtra("PhotoList", photos).putExtra("position", 1));
		ImageView big = a.findViewById(R.id.big_image);
		TextView count = a.findViewById(R.id.count);
		AppHarness.waitFor(() -> big.getDrawable() != null);
		assertEquals(20, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
		assertEquals("2/3", count.getText().toString());
		// A tap at x 300 is expected to move on to the last photo.
		gesture(big, 300, 300);
		assertEquals("3/3", count.getText().toString());
		// A drag to the right from 50 to 250, then a tap at x 10, are expected together to bring
		// the count from 3/3 back to 1/3.
		gesture(big, 50, 100, 150, 200, 250);
		gesture(big, 10, 10);
		assertEquals("1/3", count.getText().toString());
	}

	@Test
	public void playsVideoPath() {
		String path = BasePath.RESOURCE_PATH + "VIDEO1.mp4";
		VideoPlayActivity a = start(VideoPlayActivity.class, new Intent().putExtra("VideoPath", path).putExtra("videoTitle", ""));
		// The screen's content is the VideoView itself, found as the first child of
		// android.R.id.content.
		ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(path, video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void makesImageVoiceMessage() throws Exception {
		ChatImageVoiceActivity a = start(ChatImageVoiceActivity.class, new Intent());
		a.findViewById(R.id.pick).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
		// The picker is asked for at most one image.
		assertEquals(1, pick.getIntExtra("MaxNumber", 0));
		ArrayList<FileItem> images = new ArrayList<>(Arrays.asList(new FileItem("/p.jpg", 0, null)));
		shadowOf(a).receiveResult(pick, RESULT_OK, new Intent().putParcelableArrayListExtra("select_images", images));
		View record = a.findViewById(R.id.record);
		// Presses record and advances the looper by one second; the first file in the chat folder
		// is then taken as the recording.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		File recording = new File(BasePath.CHAT_PATH).listFiles()[0];
		// Writes 64 bytes into that file before the release.
		new FileOutputStream(recording).write(new byte[64]);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		a.findViewById(R.id.send).performClick();
		Intent data = result(a, RESULT_OK);
		assertEquals("/p.jpg", data.getStringExtra("image_path"));
		assertEquals(recording.getPath(), data.getStringExtra("audio_path"));
		assertEquals(2, data.getIntExtra("audio_duration", 0));
	}

	@Test
	public void playModePlaysAndNeverReturnsOk() {
		String audio = BasePath.CHAT_PATH + "v.amr";
		// Registers a 3000 ms clip for this path so that the shadow media player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Opened with an image, an audio path and fun_type 32, the screen starts playing the audio
		// straight away.
		ChatImageVoiceActivity a = start(ChatImageVoiceActivity.class, new Intent().putExtra("image_path", "/p.jpg")
				.putExtra("audio_path", audio).putExtra("audio_duration", 3).putExtra("fun_type", 32));
		assertTrue(VoicePlayerManager.getInstance().isPlayPath(audio) && VoicePlayerManager.getInstance().getPlayState());
		// In this mode send must not return RESULT_OK, and Back leaves RESULT_CANCELED.
		a.findViewById(R.id.send).performClick();
		a.onBackPressed();
		assertEquals(RESULT_CANCELED, shadowOf(a).getResultCode());
	}
}

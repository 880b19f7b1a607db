package com.norvetra.util.audiopaly;

import android.media.MediaRecorder;
import android.os.Looper;

import com.norvetra.base.BasePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AudioRecord with the shadow microphone and SongPlayer with the shadow media player; the test hears both. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest extends SongPlayCallBack implements AudioRecord.AudioRecordCallBack {

	private final List<String> events = new ArrayList<String>();

	public void start() {
		events.add("start");
	}

	public void progress(int size) {
		events.add("" + size);
	}

	public void error(String msg) {
		events.add(msg);
	}

	public void success(String filePath, int recordTime) {
		events.add("ok " + recordTime + " " + new File(filePath).length());
	}

	public void micSize(int size) {
	}

	public void onFinish() {
		events.add("finish");
	}

	public void permissionError() {
		events.add("permission");
	}

	public void onPrepare() {
		events.add("prepare");
	}

	public void onPlay() {
		events.add("play");
	}

	public void onPause() {
		events.add("pause");
	}

	public void onStop() {
		events.add("stop");
	}

	public void onComplete() {
		events.add("complete");
	}

	public void setTotalDuration(int duration) {
		events.add("" + duration);
	}

	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts a recording, lets the first tick run and returns its file. */
	private File startRecording(AudioRecord record) {
		events.clear();
		record.start();
		idle(0);
		File[] files = new File(BasePath.CHAT_PATH).listFiles();
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void recorderRules() throws Exception {
		AudioRecord record = new AudioRecord(this, 1);
		File file = startRecording(record);
		record.stop();
		assertEquals(Arrays.asList("start", "1", "finish", "录音时间太短!"), events);
		assertFalse(file.exists());

		file = startRecording(record);
		MediaRecorder recorder = ReflectionHelpers.getField(record, "mMediaRecorder");
		idle(2000);
		assertEquals(Arrays.asList("start", "1", "2", "3", "finish", "permission"), events);
		assertFalse(file.exists());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

		file = startRecording(record);
		Files.write(file.toPath(), new byte[64]);
		idle(2000);
		record.stop();
		assertEquals(Arrays.asList("start", "1", "2", "3", "finish", "ok 3 64"), events);
		assertTrue(file.delete());

		file = startRecording(record);
		record.cancel();
		assertEquals(Arrays.asList("start", "1", "finish"), events);
		assertFalse(file.exists());
	}

	@Test
	public void songPlayerPlaysPausesSeeksStopsAndCompletes() {
		String path = BasePath.CHAT_PATH + "song.amr";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
		SongPlayer player = new SongPlayer();
		player.setPlayCallBack(this);
		player.setAudioPath(path);
		player.play();
		idle(0);
		assertTrue(player.getPlayerState());
		player.pause();
		assertEquals(-1, player.getPosition());
		player.play();
		player.seekTo(3000);
		idle(0);
		assertEquals(3000, player.getPosition());
		idle(2000);
		assertEquals(Arrays.asList("prepare", "play", "5000", "pause", "play", "5000", "complete"), events);
		assertFalse(player.getPlayerState());
		assertEquals("", player.getAudioPath());

		player.setAudioPath(path);
		player.play();
		idle(0);
		player.stop();
		assertEquals("", player.getAudioPath());
		assertFalse(player.getPlayerState());
		assertEquals("stop", events.get(events.size() - 1));
	}
}

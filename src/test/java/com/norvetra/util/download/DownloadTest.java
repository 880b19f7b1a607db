package com.norvetra.util.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvetra.AppHarness;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BasePath;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.audiopaly.VoicePlayerManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** INorvetraDownload and VoicePlayerManager against the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final INorvetraDownload download = INorvetraDownload.getInstance();
	private ChatServer server;

	static class Events extends INorvetraDownloadListener {
		final List<String> events = new ArrayList<String>();

		@Override
		public void onStart() {
			events.add("start");
		}

		@Override
		public void onProgress(int progress) {
			events.add("" + progress);
		}

		@Override
		public void onSuccess(String fileName) {
			events.add("ok " + fileName);
		}

		@Override
		public void onFailure() {
			events.add("fail");
		}
	}

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Sends a request as user me about other and waits for its answer. */
	private JSONObject call(String name, String me, String other, IhimeeHttpParams params) throws Exception {
		final JSONObject[] answer = new JSONObject[1];
		params.put("Key", "key-" + me);
		params.put("UserId", other);
		IhimeeClient.post(app, "http://mapi.chatserver.example/api/" + name, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject json) {
				answer[0] = json;
			}
		});
		AppHarness.waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** Sends a voice message with this content to 1002 and returns the URL the server keeps it at. */
	private String upload(String content) throws Exception {
		File file = new File(BasePath.CACHE_PATH, "up.amr");
		Files.write(file.toPath(), content.getBytes());
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("FileType", 1);
		params.put("Duration", 2);
		params.put("file1", file);
		call("AddChat_7_0.ashx", "1001", "1002", params);
		JSONArray result = call("GetChatList_7_0.ashx", "1002", "1001", new IhimeeHttpParams()).getJSONArray("Result");
		return result.getJSONObject(result.length() - 1).getString("Path");
	}

	@Test
	public void sharedDownloadStudyNoticeCancelAndFailure() throws Exception {
		String url = upload("voice-1"), cancelledUrl = url + "?cancelled";
		String missing = url.substring(0, url.lastIndexOf('/') + 1) + "none.amr";
		final Intent[] notice = new Intent[1];
		NoticeManageCenter.NoticeReceiver receiver = intent -> notice[0] = intent;
		NoticeManageCenter.getInstance().registerReceiver(receiver, new IntentFilter("norvetra.action.download_study_success"));
		Events first = new Events(), second = new Events(), cancelled = new Events(), failing = new Events();
		String path = BasePath.RESOURCE_PATH + "first.amr", other = BasePath.RESOURCE_PATH + "other.amr";
		download.download(new StudyItem(), url, path, first);
		download.download(url, other, second);
		download.download(cancelledUrl, other, cancelled);
		download.cancel(cancelledUrl);
		assertFalse(download.isDownloading(cancelledUrl));
		download.download(missing, other, failing);
		AppHarness.waitFor(() -> second.events.contains("ok " + path) && notice[0] != null && failing.events.contains("fail"));
		NoticeManageCenter.getInstance().unregisterReceiver(receiver);
		assertEquals(Arrays.asList("start", "100", "ok " + path), first.events);
		assertEquals(Arrays.asList("100", "ok " + path), second.events);
		assertEquals("voice-1", new String(Files.readAllBytes(new File(path).toPath())));
		assertNotNull(notice[0].getSerializableExtra("StudyItem"));
		assertEquals(Arrays.asList("start"), cancelled.events);
		assertEquals(Arrays.asList("start", "fail"), failing.events);
		assertFalse(new File(other).exists());
		assertFalse(download.isDownloading(url) || download.isDownloading(missing));
	}

	@Test
	public void voicePlayerPlaysLocalThenRemoteOnceDownloaded() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		final VoicePlayerManager manager = VoicePlayerManager.getInstance();
		String local = BasePath.CHAT_PATH + "local.amr";
		manager.play(local, null);
		assertTrue(manager.getPlayState() && manager.isPlayPath(local));
		manager.stop();
		String url = upload("voice-3");
		manager.play(url, null);
		assertFalse("downloads first", manager.getPlayState());
		AppHarness.waitFor(() -> manager.getPlayState() && manager.isPlayPath(url));
		manager.stop();
		manager.play(url, null);
		assertTrue("plays the cached file at once", manager.getPlayState() && manager.isPlayPath(url));
		manager.close();
	}
}

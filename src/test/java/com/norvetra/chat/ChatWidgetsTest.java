/*
 * Unit-level tests of the chat widgets: ChatAdapter's row views, ChatPlayManager's audio playback,
 * the CommentLayout input bar and CustomRefreshLayout. Listener interfaces are replaced by a
 * recording proxy, so the exact order of callbacks can be checked as one string. shown flattens
 * the visible part of a view tree into a string, so layout states can be compared in one
 * assertion. touch and layOut are also used by ChatScreensTest.
 */
package com.norvetra.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.AppHarness;
import com.norvetra.chat.model.ChatAdapter;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.view.ChatItemView;
import com.norvetra.chat.view.ChatVoiceLeftView;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.view.CommentLayout;
import com.norvetra.util.view.CommentListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;

import server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatWidgetsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every recorder made by one test instance appends to this log, including the manager's
	 * callback.
	 */
	private final StringBuilder events = new StringBuilder();
	private final ChatPlayManager manager = new ChatPlayManager(record(ChatPlayManager.IPlayCallBack.class));

	/** Records calls in events as "method;" or "method:text;". */
	private <T> T record(Class<T> type) {
		// Appends the method name, a ":" plus the first argument if that is a String, and ";". So
		// onPlayError("x") logs "onPlayError:x;". The handler returns null, so it suits only
		// interfaces whose methods return void or an object type.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
			events.append(m.getName()).append(args != null && args[0] instanceof String ? ":" + args[0] : "").append(';');
			return null;
		}));
	}

	/** The visible leaves: texts, "spin" for spinners, "on" for a playing icon, "img", "dot". */
	static String shown(View v) {
		String s = "";
		// A hidden or gone view adds nothing and hides its whole subtree. A visible group adds its
		// children's strings in index order.
		if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s += shown(((ViewGroup) v).getChildAt(i));
			}
		} else if (v.getVisibility() == View.VISIBLE) {
			// TextView is checked first, so buttons and edit boxes show their text. A selected
			// ImageView reads "on". Any other visible leaf reads "dot".
			s = (v instanceof TextView ? ((TextView) v).getText() : v instanceof ProgressBar ? "spin"
					: v instanceof ImageView ? (v.isSelected() ? "on" : "img") : "dot") + ";";
		}
		return s;
	}

	@Test
	public void adapterGivesEachTypeAndSenderItsRowAndBindsIt() {
		ArrayList<ChatItem> list = new ArrayList<ChatItem>();
		String[] kinds = {"Content", "Voice", "Photo", "Video", "ImageVoice", "Content"};
		for (int i = 0; i < 12; i++) {
			ChatItem item = new ChatItem();
			item.setSenderID(i % 2 == 0 ? "1002" : "1001");
			// Indexes 0 to 9 pair up as file types 0 to 4 (i / 2), and the last two get type 9.
			// Even indexes come from 1002 (Left views), odd ones from 1001 (Right views).
			item.setFileType(i < 10 ? i / 2 : 9);
			// Only row 1 is still sending, only row 1 shows its time, and only row 2 is unread.
			item.setSendType(i == 1 ? 0 : 1);
			item.setTimeShow(i == 1);
			item.setUnRead(i == 2);
			item.setContent("hi");
			item.setDuration(3);
			item.setDate("2020-01-02 10:00:00");
			list.add(item);
		}
		ChatAdapter adapter = new ChatAdapter(manager, list, "1001", "", "", null);
		ListView parent = new ListView(context);
		View[] views = new View[12];
		for (int i = 0; i < 12; i++) {
			views[i] = adapter.getView(i, null, parent);
			// For example, i = 3 is a voice message from 1001, so it expects ChatVoiceRightView.
			// Type 9 falls back to the Content views.
			assertEquals("Chat" + kinds[i / 2] + (i % 2 == 0 ? "Left" : "Right") + "View", views[i].getClass().getSimpleName());
		}
		assertEquals("img;hi;", shown(views[0]));
		// The time is shown down to the minute, with a spinner while the message sends.
		assertEquals("2020-01-02 10:00;spin;hi;img;", shown(views[1]));
		// A voice row shows its duration as 3" and a trailing dot while unread. hideUnRead removes
		// the dot.
		assertEquals("img;img;3\";dot;", shown(views[2]));
		((ChatItemView) views[2]).hideUnRead();
		assertEquals("img;img;3\";", shown(views[2]));
		// The image-voice row shows its duration as 0:03.
		assertEquals("img;img;img;0:03;", shown(views[6]));
		assertEquals(context.getString(R.string.unknow_type) + ";img;", shown(views[11]));

		list.get(1).setTimeShow(false);
		list.get(1).setSendType(2);
		list.get(1).setContent("bye");
		// Rebinding into the recycled view hides the time, and send type 2 swaps the spinner for
		// an image.
		assertEquals("img;bye;img;", shown(adapter.getView(1, views[1], parent)));
		list.get(3).setSendType(0);
		// An outgoing voice row that is still sending shows two spinners. Both go away at send
		// type 1.
		assertEquals("spin;spin;3\";img;", shown(adapter.getView(3, views[3], parent)));
		list.get(3).setSendType(1);
		assertEquals("img;3\";img;", shown(adapter.getView(3, views[3], parent)));
	}

	@Test
	public void playsALocalClipOrADownloadedOneAndReportsAFailingOne() throws Exception {
		File clip = File.createTempFile("clip", ".amr");
		Files.write(clip.toPath(), new byte[] {1, 2, 3});
		ChatVoiceLeftView row = play(clip.getPath());
		// Playing the clip that is already playing stops it.
		manager.playAudio(row, clip.getPath());
		assertFalse(manager.isPlaying() || shown(row).contains("on;"));
		manager.playAudio(null, "/no/clip.amr");
		// The second play call logs stop and complete. The missing local path with no row then
		// reports an error.
		assertEquals("onStopPlay;onPlayComplete;onPlayError:语音地址错误;", events.toString());

		// The clip is uploaded as a 3-second voice message from 1001 to 1002, then read back as
		// 1002 to get its server Path.
		ChatServer server = AppHarness.startServer();
		try {
			IhimeeHttpParams params = new IhimeeHttpParams();
			params.put("Key", "key-1001");
			params.put("UserId", "1002");
			params.put("FileType", 1);
			params.put("Duration", 3);
			params.put("file1", clip);
			JSONObject[] answer = new JSONObject[1];
			RequestInterface keep = new RequestInterface() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObject) {
					answer[0] = jsonObject;
				}
			};
			IhimeeClient.post(context, "http://mapi.chatserver.example/api/AddChat_7_0.ashx", params, keep);
			AppHarness.waitFor(() -> answer[0] != null);
			answer[0] = null;
			params.put("Key", "key-1002");
			params.put("UserId", "1001");
			IhimeeClient.get(context, "http://mapi.chatserver.example/api/GetChatList_7_0.ashx", params, keep);
			AppHarness.waitFor(() -> answer[0] != null);
			String url = answer[0].getJSONArray("Result").getJSONObject(0).getString("Path");
			row = play(url);
			// Playing the remote clip stores it at the path from formatAudioUrl, with all 3 bytes.
			assertEquals(3, new File(Helper.formatAudioUrl(url)).length());

			events.setLength(0);
			ChatVoiceLeftView other = new ChatVoiceLeftView(context);
			other.setCurrentUrl(url + "x");
			// This path does not exist on the server. The new row spins while the old row stops,
			// and the failure clears the spinner.
			manager.playAudio(other, url + "x");
			assertTrue(shown(other).contains("spin;") && !shown(row).contains("on;"));
			AppHarness.waitFor(() -> events.toString().contains("Error"));
			assertEquals("onStopPlay;onPlayError:语音播放失败,请稍后再试;", events.toString());
			assertFalse(shown(other).contains("spin;"));
		} finally {
			server.stop();
		}
	}

	/** Taps a row for url and waits until it plays. */
	private ChatVoiceLeftView play(String url) throws Exception {
		// Registers a 2000 ms clip at the path the player will open. The wait below reads this
		// duration to tell that the clip is prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Helper.formatAudioUrl(url)),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		ChatVoiceLeftView row = new ChatVoiceLeftView(context);
		row.setCurrentUrl(url);
		manager.playAudio(row, url);
		// A remote clip shows a spinner while it downloads. A local one is marked playing at once.
		assertTrue(shown(row).contains(url.startsWith("http") ? "spin;" : "on;"));
		AppHarness.waitFor(() -> SongPlayer.getInstance().getDuration() == 2000);
		assertTrue(shown(row).contains("on;") && !shown(row).contains("spin;"));
		return row;
	}

	static void touch(View v, int action, float y) {
		// Event at x = 5 with time 0 and no meta state. The event is not recycled.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
	}

	static void layOut(View v) {
		// Exact 480 by 800 measure and layout, so touch offsets in the tests land on real bounds.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	@Test
	public void commentLayoutSendsTextReportsAShortRecordingAndForwardsThePanel() {
		CommentLayout bar = new CommentLayout(context, null);
		bar.setCommentListener(record(CommentListener.class));
		EditText edit = bar.findViewById(R.id.comment_edit);
		// Runs of blank lines are sent as a single line break ("a\nb"), and the box is then
		// cleared.
		edit.setText("a\n\n\nb");
		bar.findViewById(R.id.comment_send_btn).performClick();
		assertEquals("", edit.getText().toString());

		bar.findViewById(R.id.comment_voice_btn).performClick();
		View hold = bar.findViewById(R.id.comment_record_btn);
		layOut(bar);
		touch(hold, MotionEvent.ACTION_DOWN, 5);
		// A press released at once reports the recording as too short.
		touch(hold, MotionEvent.ACTION_UP, 5);
		touch(hold, MotionEvent.ACTION_DOWN, 5);
		// Dragging 300 px up from the button before release cancels the recording (onVoiceClear).
		touch(hold, MotionEvent.ACTION_MOVE, -300);
		touch(hold, MotionEvent.ACTION_UP, -300);

		bar.findViewById(R.id.comment_add_btn).performClick();
		assertTrue(bar.isShowFunctionView());
		// Choosing a function closes the panel and forwards the matching callback.
		bar.findViewById(R.id.fun_image_btn).performClick();
		assertFalse(bar.isShowFunctionView());
		bar.findViewById(R.id.fun_video_btn).performClick();
		bar.findViewById(R.id.fun_image_voice_btn).performClick();
		assertEquals("onSendText:a\nb;onVoiceStart;onVoiceError:录音时间太短!;onVoiceStart;onVoiceClear;"
				+ "onSendImage;onSendVideo;onSendImageVoice;", events.toString());
	}

	@Test
	public void refreshLayoutPullRefreshesOnceAndNotWhenDisabled() {
		CustomRefreshLayout layout = new CustomRefreshLayout(context, null);
		layout.addView(new ListView(context));
		layOut(layout);
		layout.setOnRefreshListener(record(CustomRefreshLayout.OnRefreshListener.class));
		for (int i = 0; i < 3; i++) {
			if (i == 2) {
				layout.setRefreshing(false);
				// Once refreshing is reset and the layout is disabled, the third pull does not
				// start a refresh.
				layout.setEnabled(false);
			}
			// A 300 px pull. The first starts a refresh, and the second, while still refreshing,
			// does not fire again.
			touch(layout, MotionEvent.ACTION_DOWN, 100);
			touch(layout, MotionEvent.ACTION_MOVE, 150);
			touch(layout, MotionEvent.ACTION_MOVE, 400);
			touch(layout, MotionEvent.ACTION_UP, 400);
			assertEquals(i < 2, layout.isRefreshing());
		}
		assertEquals("onRefresh;", events.toString());
	}
}

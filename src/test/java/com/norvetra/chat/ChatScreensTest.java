/*
 * Robolectric end-to-end tests of the chat screens, run against a local ChatServer and a ChatCache
 * for user 1001. Each test starts a fresh server and signs in as 1001. It then drives activities
 * with clicks, raw touch events and faked activity results, and checks three things: the visible
 * list, what the server returns, and what the cache holds. The api helper calls the server as
 * another user and blocks until the reply, so tests can seed incoming messages or read back what
 * the screens sent. The server field is reassigned when a test restarts the server, so tearDown
 * stops whichever instance is current.
 */
package com.norvetra.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.AppHarness;
import com.norvetra.MediaScreensTest;
import com.norvetra.base.BasePath;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.view.CustomProgressDialog;
import com.norvetra.util.view.listview.CustomRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Shared cache bound to user 1001. Tests use it to seed rows before a screen opens and to
	 * check rows afterwards.
	 */
	private final ChatCache cache = new ChatCache(app, "1001");
	private ChatServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
		// The key follows the same "key-" + user pattern that api builds, so the screens act as
		// user 1001.
		AppHarness.signIn("key-1001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Sets the component on the caller's own intent, then runs the activity through setup() so
		// it is created, started and resumed before it is returned.
		return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
	}

	private ChatActivity chat() {
		// Opens a one-to-one chat with friend 1002 (chat style 2), passed in the "FriendItem"
		// extra that ChatActivity reads.
		LinkItem friend = new LinkItem();
		friend.setUserId("1002");
		friend.setChatStyle(2);
		return start(ChatActivity.class, new Intent().putExtra("FriendItem", friend));
	}

	/** The Result of a request as user about the chat with 1001. */
	private JSONArray api(String name, String user, Object... kv) throws Exception {
		// UserId is always "1001", so every call concerns that user's conversation as seen by the
		// other user. Only the key changes with the user.
		IhimeeHttpParams p = new IhimeeHttpParams();
		p.put("Key", "key-" + user);
		p.put("UserId", "1001");
		// kv alternates names and values. File values are sent as uploads, and anything else goes
		// through String.valueOf, so ("FileType", 0) is sent as "0". An odd-length kv throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof File) p.put((String) kv[i], (File) kv[i + 1]);
			else p.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		// A one-element array lets the anonymous callback hand the reply out, because captured
		// locals must be effectively final.
		JSONObject[] r = new JSONObject[1];
		// The request name is placed before "_7_0.ashx". Only onSuccess is overridden, so a failed
		// request leaves r[0] null until waitFor gives up.
		IhimeeClient.post(app, "http://x/" + name + "_7_0.ashx", p, new RequestInterface() {
			public void onSuccess(int s, JSONObject j) {
				r[0] = j;
			}
		});
		AppHarness.waitFor(() -> r[0] != null);
		// Returns only the "Result" array of the reply.
		return r[0].getJSONArray("Result");
	}

	static File file(String name, int size) throws Exception {
		// Writes size zero bytes into the cache directory, replacing any earlier file of the same
		// name. This gives upload fixtures with a known length.
		File f = new File(BasePath.CACHE_PATH, name);
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	static View find(View v, Predicate<View> p) {
		// Pre-order depth-first search. The loop only descends while v itself fails the test, so a
		// matching parent wins over its children, and the first matching child in index order wins
		// over later ones. Returns null when nothing in the tree matches.
		for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null) return f;
		}
		return p.test(v) ? v : null;
	}

	private void stored(int chatId, String from, String to, String date) {
		ChatItem item = new ChatItem();
		item.setChatID(chatId);
		item.setSenderID(from);
		item.setReceiverID(to);
		item.setDate(date);
		// Rows with a positive chat id are stored as send type 1 and all others as 0, so
		// stored(-5, ...) makes a type-0 row.
		item.setSendType(chatId > 0 ? 1 : 0);
		cache.insertChatItem(item);
	}

	static ChatItem at(ListView list, int i) {
		return (ChatItem) list.getAdapter().getItem(i);
	}

	static void idle() {
		// Runs main-looper tasks that fall due within the next second of shadow time.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static void ok() {
		// Taps the positive button of the most recently shown AlertDialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void send(Activity a, String text) {
		((TextView) a.findViewById(R.id.comment_edit)).setText(text);
		a.findViewById(R.id.comment_send_btn).performClick();
	}

	@Test
	public void pickerChecksMembersAndOpensSingleOrGroupChat() throws Exception {
		ChatLinkGroupActivity a = start(ChatLinkGroupActivity.class, new Intent());
		ExpandableListView list = a.findViewById(R.id.chat_link_group_lv);
		TextView next = a.findViewById(R.id.group_chat_btn);
		// Waits until the contact groups load. Both groups are expanded on arrival.
		AppHarness.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.check_view).performClick();
		assertEquals("下一步(1)", "" + next.getText());
		// Checking group 1's header selects its members. The count goes from 1 to 3, so group 1
		// holds two people.
		list.getExpandableListAdapter().getGroupView(1, true, null, list).findViewById(R.id.check_view).performClick();
		assertEquals("下一步(3)", "" + next.getText());
		View all = a.findViewById(R.id.select_all);
		// Select-all adds the one remaining member for a total of 4. The second tap clears the
		// selection back to 0.
		all.performClick();
		assertEquals("下一步(4)", "" + next.getText());
		all.performClick();
		assertEquals("下一步(0)", "" + next.getText());
		// With both groups expanded, flat position 0 is group 0's header, so position 1 is its
		// first child.
		list.performItemClick(null, 1, 0);
		next.performClick();
		Intent chat = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("1002", ((LinkItem) chat.getParcelableExtra("FriendItem")).getUserId());
		// The default is true, so this passes only when the activity sets "Group" to false
		// explicitly.
		assertTrue(!chat.getBooleanExtra("Group", true));
		all.performClick();
		next.performClick();
		chat = shadowOf(a).getNextStartedActivityForResult().intent;
		// The controller is kept so the activity can be destroyed later and its cleanup checked.
		ActivityController<ChatActivity> cc = Robolectric.buildActivity(ChatActivity.class, chat).setup();
		ChatActivity c = cc.get();
		assertEquals("接收人:李华,王芳,陈老师,刘老师", "" + ((TextView) c.findViewById(R.id.group_link_txt)).getText());
		// The group conversation key is the member ids joined by "-".
		String group = "1002-1003-2001-2002";
		send(c, "all");
		// Member 2002 is last in the key, so its cache row serves as the signal that sending has
		// reached every member.
		AppHarness.waitFor(() -> cache.queryChatList("1001", "2002", 1, 30).size() == 1);
		// Each member must receive the text on the server and have its own sent row (send type 1)
		// in the cache.
		for (String id : group.split("-")) {
			assertEquals("all", api("GetChatList", id).getJSONObject(0).getString("Content"));
			assertEquals(1, cache.queryChatList("1001", id, 1, 30).get(0).getSendType());
		}
		// One more row is kept under the joined group key.
		assertEquals(1, cache.queryChatList("1001", group, 1, 30).size());
		c.onBackPressed();
		// Feeding the chat's result back to the picker makes the picker finish.
		shadowOf(a).receiveResult(chat, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertTrue(a.isFinishing());
		cc.destroy();
		// Destroying the group chat removes the rows stored under the group key.
		assertEquals(0, cache.queryChatList("1001", group, 1, 30).size());
	}

	@Test
	public void chatShowsFetchesSendsEveryKindAndPlaysVoice() throws Exception {
		// Chat ids 1000 to 1030 get seconds 30 down to 0, so a higher id means an older message:
		// 1030, at 10:00:00, is the oldest.
		for (int i = 0; i < 31; i++) {
			stored(1000 + i, "1002", "1001", String.format("2020-01-01 10:00:%02d", 30 - i));
		}
		api("AddChat", "1002", "FileType", 0, "Content", "hi");
		ChatActivity c = chat();
		ListView list = c.findViewById(R.id.jx_chat_listview);
		// 31 stored rows plus the server's "hi" make 32. The first page shows the newest 30, with
		// "hi" last.
		AppHarness.waitFor(() -> list.getCount() == 30 && "hi".equals(at(list, 29).getContent()));
		View refresh = c.findViewById(R.id.refresh_layout);
		list.setSelection(0);
		ChatWidgetsTest.touch(refresh, MotionEvent.ACTION_DOWN, 0);
		ChatWidgetsTest.touch(refresh, MotionEvent.ACTION_MOVE, 50);
		// A downward pull with the list at the top loads the older page, so all 32 rows are shown
		// and the oldest, 1030, moves to the top.
		ChatWidgetsTest.touch(refresh, MotionEvent.ACTION_UP, 500);
		assertEquals(32, list.getCount());
		assertEquals(1030, at(list, 0).getChatID());

		// The empty send adds nothing. Rows 32 to 37 come from the six sends that follow: text,
		// voice, two images, video and image-voice.
		send(c, "");
		send(c, "yo");
		c.findViewById(R.id.comment_voice_btn).performClick();
		View hold = c.findViewById(R.id.comment_record_btn);
		idle();
		ChatWidgetsTest.touch(hold, MotionEvent.ACTION_DOWN, 5);
		idle();
		// The press has created the recording in CHAT_PATH. Giving it 9 bytes before release means
		// a non-empty file is sent.
		Files.write(new File(BasePath.CHAT_PATH).listFiles()[0].toPath(), new byte[9]);
		ChatWidgetsTest.touch(hold, MotionEvent.ACTION_UP, 5);
		String jpg = MediaScreensTest.jpeg("a.jpg", 20, 10);
		// Answers for the three pickers, in the same order as funs: two copies of one image, a
		// 5-second video with a thumbnail, and an image with a 3-second clip.
		Intent[] answers = {new Intent().putParcelableArrayListExtra("select_images", new ArrayList<>(Collections.nCopies(2, new FileItem(jpg, 0, null)))),
				new Intent().putExtra("select_video", new FileItem(file("v.mp4", 50).getPath(), 5, jpg)),
				new Intent().putExtra("image_path", jpg).putExtra("audio_path", file("a.amr", 9).getPath()).putExtra("audio_duration", 3)};
		int[] funs = {R.id.fun_image_btn, R.id.fun_video_btn, R.id.fun_image_voice_btn};
		for (int i = 0; i < 3; i++) {
			c.findViewById(funs[i]).performClick();
			shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answers[i]);
		}
		AppHarness.waitFor(() -> list.getCount() == 38 && IntStream.range(32, 38).allMatch(i -> at(list, i).getSendType() == 1));
		JSONArray got = api("GetChatList", "1002");
		assertEquals(6, got.length());
		for (int i = 0; i < 6; i++) {
			ChatItem sent = at(list, 32 + i);
			assertEquals(new int[] {0, 1, 2, 2, 3, 4}[i], sent.getFileType());
			// Each row is matched to server entry chatId - 2, so the first sent message, chat id
			// 2, meets entry 0.
			assertEquals(sent.getFileType(), got.getJSONObject(sent.getChatID() - 2).getInt("FileType"));
		}

		for (int i = 0; i < 2; i++) api("AddChat", "1002", "FileType", 1, "Duration", 2, "file1", file("r.amr", 5));
		// A function_type 3 push naming 1002 makes the open chat refetch. The list drops back to
		// the newest page of 30, with the two new voice rows last.
		NoticeManageCenter.getInstance().sendNotice(new Intent("norvetra.action.PUSH_MESSAGE")
				.putExtra("function_type", 3).putExtra("extra_extra", "{\"UserId\":\"1002\"}"));
		AppHarness.waitFor(() -> list.getCount() == 30 && at(list, 28).isUnRead());
		// Every data source reports 1000 ms, so each clip completes within one idle() call.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		find(list.getAdapter().getView(28, null, list), View::isLongClickable).performClick();
		SongPlayer player = SongPlayer.getInstance();
		// Tapping row 28 plays it and then row 29 in turn, with no second tap.
		for (int i = 28; i < 30; i++) {
			String path = Helper.formatAudioUrl(at(list, i).getPath());
			AppHarness.waitFor(() -> player.getPlayerState() && path.equals(player.getAudioPath()));
			idle();
		}
		// After the chain ends, row 29 is marked read and the player has stopped.
		assertTrue(!at(list, 29).isUnRead() && !player.getPlayerState());
	}

	private void menu(ListView list, int row, int item) {
		// Opens a row's long-press menu and picks entry item from the dialog's list.
		find(list.getAdapter().getView(row, null, list), View::isLongClickable).performLongClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, item, item);
	}

	@Test
	public void longPressCopiesForwardsSavesDeletesAndClears() throws Exception {
		api("AddChat", "1002", "FileType", 0, "Content", "hi");
		api("AddChat", "1002", "FileType", 3, "Duration", 5, "file1", file("v.mp4", 50));
		api("AddChat", "1002", "FileType", 0, "Content", "bye");
		ChatActivity c = chat();
		ListView list = c.findViewById(R.id.jx_chat_listview);
		AppHarness.waitFor(() -> list.getCount() == 3);
		// On a text row, entry 0 copies the text to the clipboard and entry 1 forwards it.
		menu(list, 0, 0);
		assertEquals("hi", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		menu(list, 0, 1);
		Intent fwd = shadowOf(c).getNextStartedActivityForResult().intent;
		ChatLinkGroupActivity p = start(ChatLinkGroupActivity.class, fwd);
		ExpandableListView groups = p.findViewById(R.id.chat_link_group_lv);
		AppHarness.waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
		// Flat position 4 is group 1's first child: group 0 takes 0 to 2 and group 1's header
		// takes 3. The server check below shows this is 2001.
		groups.performItemClick(null, 4, 0);
		TextView next = p.findViewById(R.id.group_chat_btn);
		assertEquals("发送(1)", "" + next.getText());
		next.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
		shadowOf(c).receiveResult(fwd, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		AppHarness.waitFor(() -> "已转发".equals(toast()));
		assertEquals("hi", api("GetChatList", "2001").getJSONObject(0).getString("Content"));
		menu(list, 1, 3);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
		AppHarness.waitFor(() -> toast().startsWith("文件已保存到:"));
		// Drops the 7-character prefix of the toast to get the saved path. The saved file must
		// have the 50 uploaded bytes.
		assertEquals(50, new File(toast().substring(7)).length());
		// On the video row, entry 1 deletes it, so "bye" moves up to row 1.
		menu(list, 1, 1);
		assertEquals("bye", at(list, 1).getContent());
		send(c, "第一条");
		AppHarness.waitFor(() -> list.getCount() == 3 && at(list, 2).getSendType() == 1);
		// On a text row, entry 3 empties the whole conversation.
		menu(list, 1, 3);
		AppHarness.waitFor(() -> list.getCount() == 0);
		// A reopened chat stays empty once its refresh ends, and the cache holds nothing for 1002.
		CustomRefreshLayout again = chat().findViewById(R.id.refresh_layout);
		AppHarness.waitFor(() -> !again.isRefreshing());
		assertEquals(0, ((ListView) again.findViewById(R.id.jx_chat_listview)).getCount());
		assertEquals(0, cache.queryChatList("1001", "1002", 1, 30).size());
	}

	@Test
	public void failedSendResendsAndBackMarksSendingFailed() throws Exception {
		// A local, unsent row (chat id -5, send type 0) that is still pending when the screen
		// closes.
		stored(-5, "1001", "1002", "2020-01-01 10:00:00");
		// With the server down, sends fail and their rows end in send type 2.
		server.stop();
		ChatActivity c = chat();
		ListView list = c.findViewById(R.id.jx_chat_listview);
		send(c, "yo");
		ChatItem sent = at(list, 1);
		AppHarness.waitFor(() -> sent.getSendType() == 2);
		// Reassigned so tearDown stops the restarted server.
		server = AppHarness.startServer();
		// The resend control is the first ImageView in the row that has a click listener.
		// Confirming it sends again, and the row gets server chat id 1.
		find(list.getAdapter().getView(1, null, list), v -> v instanceof ImageView && v.hasOnClickListeners()).performClick();
		ok();
		AppHarness.waitFor(() -> sent.getSendType() == 1 && sent.getChatID() == 1);
		c.findViewById(R.id.fun_image_voice_btn).performClick();
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putExtra("image_path", MediaScreensTest.jpeg("a.jpg", 20, 10)).putExtra("audio_path", BasePath.CHAT_PATH + "gone.amr"));
		AppHarness.waitFor(() -> list.getCount() == 3 && at(list, 2).getSendType() == 2);
		// Back asks for confirmation before the activity finishes.
		c.onBackPressed();
		ok();
		AppHarness.waitFor(c::isFinishing);
		// Page rows come oldest first, so row 0 is the stored -5 row. Leaving the chat has marked
		// that pending row as failed.
		assertEquals(2, cache.queryChatList("1001", "1002", 1, 30).get(0).getSendType());
	}
}

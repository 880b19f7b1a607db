/*
 * Robolectric tests of app-wide parts that need no screen: the application creating its storage
 * folders, IhimeeClient reaching a local chat server, the database schema, push broadcasts relayed
 * through NoticeManageCenter, and Helper utilities. Each test uses the MyApplication instance that
 * Robolectric created from the manifest, held in app.
 */
package com.norvetra;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.norvetra.base.BasePath;
import com.norvetra.database.DatabaseHelper;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.Helper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** App start, database, push and Helper. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Test
	public void startMakesFoldersAndHttpClientReachesServer() throws Exception {
		// The test checks these folders before doing anything itself, so they must already have
		// been created while the application started.
		for (String path : new String[] { BasePath.RESOURCE_PATH, BasePath.CHAT_PATH, BasePath.CACHE_PATH }) {
			assertTrue(path, new File(path).isDirectory());
		}
		ChatServer server = AppHarness.startServer();
		final JSONObject[] answer = new JSONObject[1];
		IhimeeHttpParams params = new IhimeeHttpParams();
		// No user in the users file has this key, so the server is expected to answer with Code 0
		// and the message asserted below.
		params.put("Key", "key-none");
		// startServer has set the norvetra.api property, which redirects the app's requests, so
		// this call reaches the local server rather than the host written in the URL.
		IhimeeClient.get(app, "http://mapi.chatserver.example/api/GetTalkList_7_0.ashx", params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject json) {
				answer[0] = json;
			}
		});
		// The callback runs on the main looper, so waitFor keeps idling it until the answer has
		// been stored.
		AppHarness.waitFor(() -> answer[0] != null);
		server.stop();
		assertEquals(0, answer[0].getInt("Code"));
		assertEquals("登录已失效,请重新登录", answer[0].getString("Msg"));
	}

	@Test
	public void databaseHasAllNineTables() {
		Cursor cursor = new DatabaseHelper(app, "1001").getReadableDatabase()
				.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
		TreeSet<String> names = new TreeSet<String>();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		// Removes the tables that SQLite and Android add by themselves, leaving the ones the
		// helper creates. The TreeSet sorts the names so the string comparison is stable.
		names.removeAll(Arrays.asList("android_metadata", "sqlite_sequence"));
		assertEquals("[chat, comment, dynamic, dynamic_category, dynamic_image, dynamic_video, friend, link, study]",
				names.toString());
	}

	@Test
	public void pushBroadcastBecomesPushMessageNotice() throws Exception {
		final Intent[] notice = new Intent[1];
		NoticeManageCenter.NoticeReceiver receiver = intent -> notice[0] = intent;
		NoticeManageCenter.getInstance().registerReceiver(receiver, new IntentFilter("norvetra.action.PUSH_MESSAGE"));
		// Sends type 115 with a JSON extra; the receiver must see both values unchanged on the
		// relayed PUSH_MESSAGE intent.
		app.sendBroadcast(new Intent("norvetra.intent.action.PUSH").putExtra("function_type", 115)
				.putExtra("extra_extra", "{\"TabId\":2,\"UserId\":\"12\"}"));
		AppHarness.waitFor(() -> notice[0] != null);
		NoticeManageCenter.getInstance().unregisterReceiver(receiver);
		assertEquals(115, notice[0].getIntExtra("function_type", 0));
		assertEquals("{\"TabId\":2,\"UserId\":\"12\"}", notice[0].getStringExtra("extra_extra"));
	}

	@Test
	public void helperRules() {
		// A run of line breaks collapses to its first one. For example, a plus three newlines plus
		// b becomes a, one newline, b, and c followed by two newlines keeps only one.
		assertEquals("a\nb\r\nc\n", Helper.formatSendMessage("a\n\n\nb\r\n\nc\n\n"));
		assertNull(Helper.formatSendMessage(null));
		String url = "http://127.0.0.1/files/x.amr";
		// A remote audio URL maps to a file in the chat folder named by the URL's hashCode plus
		// .amr; a local path comes back unchanged.
		assertEquals(BasePath.CHAT_PATH + url.hashCode() + ".amr", Helper.formatAudioUrl(url));
		assertEquals("/sdcard/x.amr", Helper.formatAudioUrl("/sdcard/x.amr"));
		assertEquals("100%", Helper.decodeUTF8("100%"));
		// Returns true on the first call only; the second call then reports false.
		assertTrue(Helper.getAppFirstState(app));
		assertFalse(Helper.getAppFirstState(app));
		Helper.copyTextToClipboard(app, "你好");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("你好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Copying also shows a toast, and the test checks that toast's text.
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
	}
}

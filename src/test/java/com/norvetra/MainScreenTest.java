/*
 * Robolectric tests of MainActivity started from the launcher intent. Helpers read the screen as a
 * compact string (tabs), and read private static fields by reflection to tell whether a screen has
 * a request waiting. Others send a CHANGE_ACCOUNT notice, post a chat message straight to the
 * local server, and fire push broadcasts whose notifications are found by title. The tests cover
 * tab switching and recreation, an unread badge that follows server data and the locally stored
 * last id, and pushes that badge a tab, reopen MainActivity on a tab, or start WebActivity with a
 * page.
 */
package com.norvetra;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.chat.ChatLinkGroupActivity;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.notice.NoticeManageCenter;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen from the launcher: tabs, badges, push, update check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Tab icons in screen order. The same index picks the matching badge in BADGES and the
	 * fragment tag in tabs().
	 */
	private static final int[] ICONS = { R.id.main_tab_main_page, R.id.main_tab_study, R.id.main_tab_find_jx,
			R.id.main_tab_settings };
	private static final int[] BADGES = { R.id.main_tab_unread_tv, R.id.main_tab_study_unread_tv,
			R.id.main_tab_jx_new_tv, R.id.main_tab_setting_new_tv };
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	private ActivityController<MainActivity> start() {
		return Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
	}

	/**
	 * Reads a static field whether it is private or not; get(null) only works because the field is
	 * static.
	 */
	private static Object field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** Whether this screen waits for an answer. */
	private static boolean asking(Context context) throws Exception {
		// IhimeeClient holds a static map named calls. A key for this context is taken to mean one
		// of its requests has not been answered yet.
		return ((Map<?, ?>) field(IhimeeClient.class, "calls")).containsKey(context);
	}

	/** Sends CHANGE_ACCOUNT, waits for any answer; returns whether it asked. */
	private static boolean changeAccount(MainActivity a) throws Exception {
		NoticeManageCenter.getInstance().sendNotice(new Intent("norvetra.action.CHANGE_ACCOUNT"));
		// Read right after sending and before the looper runs, so it shows whether the notice
		// started a request; the wait that follows lets any answer arrive.
		boolean asked = asking(a);
		AppHarness.waitFor(() -> !asking(a));
		return asked;
	}

	/** Each tab: P (pressed icon) or n, its fragment's text when shown ("row" for jx), * for a badge. */
	private String tabs(MainActivity a) {
		String s = "";
		for (int i = 0; i < 4; i++) {
			// getCreatedFromResId gives the resource the icon was loaded from, and a name ending
			// in _pressed marks the selected tab.
			int res = shadowOf(((ImageView) a.findViewById(ICONS[i])).getDrawable()).getCreatedFromResId();
			Fragment f = a.getFragmentManager().findFragmentByTag(new String[] { "home", "study", "jx", "set" }[i]);
			// For example, at start the home tab is pressed and shows its text fragment, while the
			// other three add only n with no badge. The result is P plus that text, then n n n.
			s += (app.getResources().getResourceEntryName(res).endsWith("_pressed") ? "P" : "n")
					+ (f == null || !f.isVisible() ? "" : f.getView() instanceof TextView ? ((TextView) f.getView()).getText() : "row")
					+ (a.findViewById(BADGES[i]).getVisibility() == View.VISIBLE ? "* " : " ");
		}
		return s.trim();
	}

	/** Sends 1001 a message from 1002 through the server; returns its id. */
	private static int sendMessage() throws Exception {
		// Calls the server's add-chat API directly with 1002's key. The first entry of the
		// answer's Result array carries the new ChatId.
		String answer = new String(new URL(System.getProperty("norvetra.api")
				+ "/api/AddChat_7_0.ashx?Key=key-1002&UserId=1001&Content=hi").openStream().readAllBytes());
		return new JSONObject(answer).getJSONArray("Result").getJSONObject(0).getInt("ChatId");
	}

	@Test
	public void tabsSwitchAndJxRowOpensPicker() throws Exception {
		ActivityController<MainActivity> c = start();
		MainActivity a = c.get();
		assertEquals("P首页 n n n", tabs(a));
		String[] shown = { "n P学习 n n", "n n Prow n", "n n n P我的", "P首页 n n n" };
		for (int i = 0; i < 4; i++) {
			// Clicks tabs 1, 2, 3 and then 0, comparing each resulting state with shown[i].
			a.findViewById(ICONS[(i + 1) % 4]).performClick();
			assertEquals(shown[i], tabs(a));
		}
		a.findViewById(ICONS[2]).performClick();
		((ViewGroup) a.findViewById(R.id.jx_group_send_view)).getChildAt(0).performClick();
		assertEquals(ChatLinkGroupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// With no one signed in, the screen has no request waiting and does not start one when
		// CHANGE_ACCOUNT is sent.
		assertFalse(asking(a) || changeAccount(a));
		// The update agent's static listener must be an inner class of MainActivity, which shows
		// that MainActivity registered it.
		assertEquals(MainActivity.class, field(UmengUpdateAgent.class, "listener").getClass().getEnclosingClass());
		// After recreation, the jx tab selected before is still the pressed one.
		c.recreate();
		assertEquals("n n Prow n", tabs(c.get()));
		c.pause().stop().destroy();
	}

	@Test
	public void badgeShowsNewMessagesOnOtherTabs() throws Exception {
		ChatServer server = AppHarness.startServer();
		AppHarness.signIn("key-1001");
		int chatId = sendMessage();
		ActivityController<MainActivity> c = start();
		MainActivity a = c.get();
		// The message from 1002 badges the third tab while home stays selected.
		AppHarness.waitFor(() -> tabs(a).equals("P首页 n n* n"));
		a.findViewById(ICONS[2]).performClick();
		// Changing account makes the activity ask the server again. With jx now selected, its
		// badge is no longer shown.
		assertTrue(changeAccount(a));
		assertEquals("n n Prow n", tabs(a));
		ChatCache cache = new ChatCache(a, "1001");
		// Records the message as the last one seen from 1002, so the next reload finds nothing new
		// and the badge goes.
		cache.updateLastId("1002", chatId);
		cache.close();
		a.findViewById(ICONS[0]).performClick();
		assertTrue(changeAccount(a));
		assertEquals("P首页 n n n", tabs(a));
		c.pause().stop().destroy();
		server.stop();
	}

	/** Sends a push; returns the intent its notification opens. */
	private Intent push(String title, int type, String extra) throws Exception {
		app.sendBroadcast(new Intent("norvetra.intent.action.PUSH").putExtra("title", title).putExtra("message", "内容")
				.putExtra("function_type", type).putExtra("extra_extra", extra));
		shadowOf(Looper.getMainLooper()).idle();
		// Finds the posted notification by its title and returns the intent saved in its content
		// PendingIntent.
		return notifications.getAllNotifications().stream().filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
				.map(n -> shadowOf(n.contentIntent).getSavedIntent()).findFirst().get();
	}

	@Test
	public void pushShowsBadgeAndOpensTabOrPage() throws Exception {
		ActivityController<MainActivity> c = start();
		MainActivity a = c.get();
		// Type 3 with TabId 1 badges the second tab, and its notification opens MainActivity.
		Intent open = push("作业", 3, "{\"TabId\":1}");
		assertEquals("P首页 n* n n", tabs(a));
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// Delivering that intent switches to the second tab without finishing the activity.
		c.pause().newIntent(open).resume();
		assertFalse(a.isFinishing());
		assertEquals("n P学习 n n", tabs(a));
		String page = "http://127.0.0.1/a.html";
		// Type 115 with a WebPage starts WebActivity for that page, titled with the push title,
		// and badges the third tab.
		c.pause().newIntent(push("公告", 115, "{\"TabId\":2,\"WebPage\":\"" + page + "\"}")).resume();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("公告", web.getStringExtra("Title"));
		WebView view = Robolectric.buildActivity(WebActivity.class, web).setup().get().findViewById(R.id.web_view);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		assertEquals("n P学习 n* n", tabs(a));
		c.pause().stop().destroy();
		// After the activity is destroyed, none of the notifications the pushes posted remain.
		assertEquals(0, notifications.size());
	}
}

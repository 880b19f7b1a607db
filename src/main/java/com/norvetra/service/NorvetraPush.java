/*
 * A singleton holds one broadcast receiver, registered by init, and a counter for notification
 * ids. Each broadcast produces two outputs in order: an in-process notice through
 * NoticeManageCenter, then a system notification. showNotification builds that notification from
 * the same extras, taking TabId and WebPage out of the JSON in extra_extra.
 */
package com.norvetra.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.norvetra.MainActivity;
import com.norvetra.notice.NoticeManageCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the push service's broadcast (norvetra.intent.action.PUSH, extras title, message,
 * function_type, extra_extra) and passes it on to the app as a PUSH_MESSAGE notice, and as a
 * notification whose tap opens the main screen with push_bundle.
 */
public class NorvetraPush {

	public static final String ACTION_PUSH = "norvetra.intent.action.PUSH";
	private static NorvetraPush push;
	/**
	 * Raised before each notification, giving every one its own id and PendingIntent request code,
	 * so a later push neither replaces an earlier notification nor overwrites its push_bundle.
	 */
	private int notificationId;

	public static synchronized NorvetraPush getInstance() {
		if (push == null) {
			push = new NorvetraPush();
		}
		return push;
	}

	public void init(Context context) {
		IntentFilter filter = new IntentFilter(ACTION_PUSH);
		// From API 33 a context-registered receiver must state whether it is exported; exported
		// lets broadcasts sent from outside the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent notice = new Intent("norvetra.action.PUSH_MESSAGE");
			// -1 when the broadcast carries no function_type.
			notice.putExtra("function_type", intent.getIntExtra("function_type", -1));
			notice.putExtra("extra_extra", intent.getStringExtra("extra_extra"));
			NoticeManageCenter.getInstance().sendNotice(notice);
			showNotification(context, intent);
		}
	};

	private void showNotification(Context context, Intent intent) {
		Bundle bundle = new Bundle();
		bundle.putInt("function_type", intent.getIntExtra("function_type", -1));
		bundle.putString("title", intent.getStringExtra("title"));
		try {
			// If extra_extra is not valid JSON, the exception is printed and the bundle goes out
			// without tab_id and web_page.
			JSONObject json = new JSONObject(intent.getStringExtra("extra_extra"));
			bundle.putInt("tab_id", json.optInt("TabId", -1));
			bundle.putString("web_page", json.optString("WebPage"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent open = new Intent(context, MainActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.putExtra("push_bundle", bundle);
		// Android 12 and later require a PendingIntent to declare mutability, hence
		// FLAG_IMMUTABLE.
		PendingIntent pending = PendingIntent.getActivity(context, ++notificationId, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		// From API 26 a notification needs a channel; creating "push" again with the same id does
		// not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "push");
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message")).setContentIntent(pending).setAutoCancel(true);
		manager.notify(notificationId, builder.build());
	}
}

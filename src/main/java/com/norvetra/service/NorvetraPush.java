package com.norvetra.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.norvetra.notice.NoticeManageCenter;

/**
 * Receives the push service's broadcast (norvetra.intent.action.PUSH, extras title, message,
 * function_type, extra_extra) and passes it on to the app as a PUSH_MESSAGE notice.
 */
public class NorvetraPush {

	public static final String ACTION_PUSH = "norvetra.intent.action.PUSH";
	private static NorvetraPush push;

	public static synchronized NorvetraPush getInstance() {
		if (push == null) {
			push = new NorvetraPush();
		}
		return push;
	}

	public void init(Context context) {
		IntentFilter filter = new IntentFilter(ACTION_PUSH);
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
			notice.putExtra("function_type", intent.getIntExtra("function_type", -1));
			notice.putExtra("extra_extra", intent.getStringExtra("extra_extra"));
			NoticeManageCenter.getInstance().sendNotice(notice);
		}
	};
}

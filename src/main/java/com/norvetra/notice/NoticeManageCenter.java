/*
 * Holds a registry of receivers with their intent filters and delivers each sent Intent to those
 * whose filter lists its action. Registration may come from any thread under the instance lock.
 * sendNotice moves delivery onto the main looper before matching.
 */
package com.norvetra.notice;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-process notices: a notice reaches every receiver whose filter holds its action, on the main
 * thread.
 */
public class NoticeManageCenter {

	private static NoticeManageCenter center;
	/**
	 * Insertion-ordered, so matching receivers are called in the order they first registered;
	 * registering the same receiver again replaces its filter.
	 */
	private final Map<NoticeReceiver, IntentFilter> receivers = new LinkedHashMap<NoticeReceiver, IntentFilter>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface NoticeReceiver {
		void onReceive(Intent intent);
	}

	public static synchronized NoticeManageCenter getInstance() {
		if (center == null) {
			center = new NoticeManageCenter();
		}
		return center;
	}

	public synchronized void registerReceiver(NoticeReceiver receiver, IntentFilter filter) {
		receivers.put(receiver, filter);
	}

	public synchronized void unregisterReceiver(NoticeReceiver receiver) {
		receivers.remove(receiver);
	}

	public void sendNotice(final Intent intent) {
		// When called off the main thread, the same intent is re-posted and handled later on the
		// main looper.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					sendNotice(intent);
				}
			});
			return;
		}
		// Matches are copied under the lock and called after it is released, so a receiver may
		// register or unregister inside onReceive; a receiver removed after the copy still gets
		// this notice.
		ArrayList<NoticeReceiver> targets = new ArrayList<NoticeReceiver>();
		synchronized (this) {
			for (Map.Entry<NoticeReceiver, IntentFilter> entry : receivers.entrySet()) {
				if (entry.getValue().matchAction(intent.getAction())) {
					targets.add(entry.getKey());
				}
			}
		}
		for (NoticeReceiver receiver : targets) {
			receiver.onReceive(intent);
		}
	}
}

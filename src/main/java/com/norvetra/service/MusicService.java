package com.norvetra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;

/**
 * Runs while the app does and follows the wired headset.
 */
public class MusicService extends Service {

	/** True while no wired headset is plugged in, so voice may play on the loudspeaker. */
	public static boolean headsetState = true;

	private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			headsetState = intent.getIntExtra("state", 0) == 0;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(headsetReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

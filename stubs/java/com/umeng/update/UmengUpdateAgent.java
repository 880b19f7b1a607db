package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the update service, which can't be had here: every check answers status 1, no
 * update.
 */
public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(1, null);
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}

package com.norvetra.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background video upload; the main screen only stops it.
 */
public class VideoUploadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

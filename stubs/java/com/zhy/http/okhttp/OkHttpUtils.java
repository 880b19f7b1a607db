package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

/**
 * Small replacement of the okhttputils download library on okhttp3: GET requests whose callbacks
 * arrive on the main thread.
 */
public class OkHttpUtils {

	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static OkHttpClient getClient() {
		return client;
	}

	public static void runOnMain(Runnable runnable) {
		handler.post(runnable);
	}
}

package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Part of the okhttputils replacement: runs one request; onBefore, then onResponse or onError,
 * then onAfter, all on the main thread.
 */
public class RequestCall {

	private final Request request;
	private final Call call;

	public RequestCall(Request request) {
		this.request = request;
		this.call = OkHttpUtils.getClient().newCall(request);
	}

	public void execute(final FileCallBack callback) {
		callback.onBefore(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				error(callback, e);
			}

			@Override
			public void onResponse(Call c, Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					final File file = callback.parseNetworkResponse(response);
					OkHttpUtils.runOnMain(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(file);
							callback.onAfter();
						}
					});
				} catch (IOException e) {
					error(callback, e);
				} finally {
					response.close();
				}
			}
		});
	}

	private void error(final FileCallBack callback, final Exception e) {
		OkHttpUtils.runOnMain(new Runnable() {
			@Override
			public void run() {
				callback.onError(call, e);
				callback.onAfter();
			}
		});
	}

	public void cancel() {
		call.cancel();
	}
}

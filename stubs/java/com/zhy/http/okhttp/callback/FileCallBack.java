package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Part of the okhttputils replacement: saves the answer to destFileDir/destFileName and reports
 * progress as a fraction from 0 to 1.
 */
public abstract class FileCallBack {

	private final String destFileDir;
	private final String destFileName;

	public FileCallBack(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	public void onBefore(Request request) {
	}

	public void onAfter() {
	}

	public abstract void inProgress(float progress, long total);

	public abstract void onError(Call call, Exception e);

	public abstract void onResponse(File file);

	/** Runs on the download thread. */
	public File parseNetworkResponse(Response response) throws IOException {
		File dir = new File(destFileDir);
		dir.mkdirs();
		File file = new File(dir, destFileName);
		final long total = response.body().contentLength();
		long sum = 0;
		byte[] buffer = new byte[8192];
		try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
				sum += length;
				final float progress = total > 0 ? sum * 1.0f / total : 0;
				OkHttpUtils.runOnMain(new Runnable() {
					@Override
					public void run() {
						inProgress(progress, total);
					}
				});
			}
		}
		return file;
	}
}

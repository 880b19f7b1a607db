/*
 * Wraps one url and local path around the download singleton. It fans the downloader's progress,
 * success and failure events out to a list of callbacks, which may grow while the download runs.
 */
package com.norvetra.util.download;

import java.util.ArrayList;

/**
 * One file download to a local path, reported to every added callback.
 */
public class DownLoad {

	private final String url;
	private final String localPath;
	private final ArrayList<DownLoadCallBack> callBacks = new ArrayList<DownLoadCallBack>();

	public interface DownLoadCallBack {
		/** urlPath is the saved local file. */
		void success(String urlPath);

		void progress(String urlPath, int progress);

		void fail(String urlPath);
	}

	public DownLoad(String url, String localPath) {
		this.url = url;
		this.localPath = localPath;
	}

	public void add(DownLoadCallBack callBack) {
		callBacks.add(callBack);
	}

	public void start() {
		INorvetraDownload.getInstance().download(url, localPath, new INorvetraDownloadListener() {
			@Override
			public void onProgress(int progress) {
				// Each event iterates a copy, so a callback may add another during delivery
				// without a ConcurrentModificationException; callbacks added later still hear the
				// next event.
				for (DownLoadCallBack callBack : new ArrayList<DownLoadCallBack>(callBacks)) {
					callBack.progress(url, progress);
				}
			}

			@Override
			public void onSuccess(String fileName) {
				for (DownLoadCallBack callBack : new ArrayList<DownLoadCallBack>(callBacks)) {
					// success passes the file name from the downloader, while progress and fail
					// pass the url.
					callBack.success(fileName);
				}
			}

			@Override
			public void onFailure() {
				for (DownLoadCallBack callBack : new ArrayList<DownLoadCallBack>(callBacks)) {
					callBack.fail(url);
				}
			}
		});
	}
}

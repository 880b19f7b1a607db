package com.norvetra.util.download;

import java.util.HashMap;

/**
 * The downloads in progress, one per url; a task added for a url already loading joins it.
 */
public class DownLoadManager {

	private static DownLoadManager manager;
	private final HashMap<String, DownLoad> tasks = new HashMap<String, DownLoad>();

	public static synchronized DownLoadManager getInstance() {
		if (manager == null) {
			manager = new DownLoadManager();
		}
		return manager;
	}

	public boolean isExsit(String url) {
		return tasks.containsKey(url);
	}

	public void addTask(final String url, String localPath, DownLoad.DownLoadCallBack callBack) {
		DownLoad downLoad = tasks.get(url);
		if (downLoad != null) {
			downLoad.add(callBack);
			return;
		}
		downLoad = new DownLoad(url, localPath);
		downLoad.add(new DownLoad.DownLoadCallBack() {
			@Override
			public void success(String urlPath) {
				tasks.remove(url);
			}

			@Override
			public void progress(String urlPath, int progress) {
			}

			@Override
			public void fail(String urlPath) {
				tasks.remove(url);
			}
		});
		downLoad.add(callBack);
		tasks.put(url, downLoad);
		downLoad.start();
	}

	/** Cancels the url's download; its callbacks hear nothing more. */
	public void remove(String url) {
		if (tasks.remove(url) != null) {
			INorvetraDownload.getInstance().cancel(url);
		}
	}
}

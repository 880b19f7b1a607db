/*
 * Shares URL-keyed downloads so that several listeners can follow one HTTP GET. download records
 * the listener under the URL and starts a request only when no RequestCall is stored for it. The
 * body lands in CACHE_PATH under the URL's hashCode and is then copied to the caller's filePath.
 * Listeners registered for that URL receive start, progress and the outcome. On finish or error,
 * deleteCallback clears the URL's entries, which frees it for a new download. A StudyItem passed
 * in adds a notice after a successful copy.
 */
package com.norvetra.util.download;

import android.content.Intent;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BasePath;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class INorvetraDownload {

	private static INorvetraDownload mINorvetraDownload;

	/**
	 * Listeners waiting on each URL; an entry exists from the first download call until the
	 * request finishes, fails or is cancelled.
	 */
	private Map<String, List<INorvetraDownloadListener>> httpListenerList;
	/**
	 * In-flight request per URL; its presence is what stops a second request for the same URL.
	 */
	private Map<String, RequestCall> requestHandleList;

	private INorvetraDownload() {
		httpListenerList = new HashMap<String, List<INorvetraDownloadListener>>();
		requestHandleList = new HashMap<String, RequestCall>();
	}

	public static INorvetraDownload getInstance() {
		if (mINorvetraDownload == null) {
			mINorvetraDownload = new INorvetraDownload();
		}
		return mINorvetraDownload;
	}

	public boolean isDownloading(String url) {
		if (httpListenerList.get(url) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Only joins a download that already has listeners; for an unknown URL the listener is
	 * dropped, and a listener already in the list is not added twice.
	 */
	public void registerListener(String url, INorvetraDownloadListener mlistener) {
		if (httpListenerList.containsKey(url)) {
			List<INorvetraDownloadListener> mList = httpListenerList.get(url);
			if (!mList.contains(mlistener)) {
				mList.add(mlistener);
			}
		}
	}

	public void cancel(String url) {
		if (requestHandleList.containsKey(url)) {
			RequestCall mRequestHandle = requestHandleList.get(url);
			mRequestHandle.cancel();
		}
		deleteCallback(url);
	}

	/**
	 * Both maps are cleared only when a request handle is stored for the URL.
	 */
	private void deleteCallback(String url) {
		if (requestHandleList.containsKey(url)) {
			httpListenerList.remove(url);
			requestHandleList.remove(url);
		}
	}

	public void download(String url, final String filePath, INorvetraDownloadListener mlistener) {
		download(null, url, filePath, mlistener);
	}

	public void download(final StudyItem studyItem, final String url, final String filePath, INorvetraDownloadListener mlistener) {
		if (httpListenerList.containsKey(url)) {
			List<INorvetraDownloadListener> mList = httpListenerList.get(url);
			if (!mList.contains(mlistener)) {
				mList.add(mlistener);
			}
		} else {
			List<INorvetraDownloadListener> mList = new ArrayList<INorvetraDownloadListener>();
			mList.add(mlistener);
			httpListenerList.put(url, mList);

		}
		if (!requestHandleList.containsKey(url)) {
			// Deletes any stale cached file before the request writes a new one under the same
			// name.
			File file = new File(urlToLocalPath(url));
			if (file.exists()) {
				file.delete();
			}
			RequestCall mRequestCall = OkHttpUtils.get().url(url).build();
			mRequestCall.execute(new FileCallBack(BasePath.CACHE_PATH, String.valueOf(url.hashCode())) {

				@Override
				public void onBefore(Request request) {
					super.onBefore(request);
					List<INorvetraDownloadListener> downloadList = httpListenerList.get(url);
					if (downloadList != null) {
						for (INorvetraDownloadListener listener : downloadList) {
							listener.onStart();
						}
					}
				}

				@Override
				public void onAfter() {
					super.onAfter();
				}

				@Override
				public void inProgress(float progress, long total) {
					Helper.log("inProgress:" + progress);
					List<INorvetraDownloadListener> downloadList = httpListenerList.get(url);
					if (downloadList != null) {
						for (INorvetraDownloadListener listener : downloadList) {
							// progress is a fraction, so 0.437 becomes (int)43.7, which is 43.
							listener.onProgress((int) (progress * 100));
						}
					}
				}

				@Override
				public void onError(Call call, Exception e) {
					List<INorvetraDownloadListener> downloadList = httpListenerList.get(url);
					if (downloadList != null) {
						for (INorvetraDownloadListener listener : downloadList) {
							listener.onFailure();
						}
						deleteCallback(url);
					}
				}

				@Override
				public void onResponse(File file) {
					List<INorvetraDownloadListener> downloadList = httpListenerList.get(url);
					if (downloadList != null) {
						// Success is judged by whether the copy left a file at filePath; if not,
						// every listener gets onFailure instead.
						File tFile = new File(filePath);
						FileManager.getInstance().fileChannelCopy(file, tFile);
						if (tFile.exists()) {
							for (INorvetraDownloadListener listener : downloadList) {
								listener.onSuccess(filePath);
							}
							if (studyItem != null) {
								Intent intent = new Intent("norvetra.action.download_study_success");
								intent.putExtra("StudyItem", studyItem);
								NoticeManageCenter.getInstance().sendNotice(intent);
							}
						} else {
							for (INorvetraDownloadListener listener : downloadList) {
								listener.onFailure();
							}
						}
						deleteCallback(url);
					}
				}
			});
			requestHandleList.put(url, mRequestCall);
		}
	}

	private String urlToLocalPath(String url) {
		return BasePath.CACHE_PATH + String.valueOf(url.hashCode());
	}

	/**
	 * Cancels each stored request; the map entries are left in place.
	 */
	public void clearHttpRequest() {
		Iterator<RequestCall> requestIterator = requestHandleList.values().iterator();
		while (requestIterator.hasNext()) {
			RequestCall requestHandle = requestIterator.next();
			requestHandle.cancel();
		}
	}

}

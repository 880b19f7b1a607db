/*
 * Plays voice audio through one shared SongPlayer and fetches remote clips first. play stores the
 * callback, then plays a local path directly. For an http path it either plays a cached copy under
 * RESOURCE_PATH or hands the URL to DownLoadManager, and playback starts once the download reports
 * success. isPlayPath maps http paths to the same cache name, so a URL matches the player's path
 * when its cached copy was played. close releases the player and clears the singleton, so the next
 * getInstance builds a fresh manager and SongPlayer.
 */
package com.norvetra.util.audiopaly;

import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.download.DownLoad;
import com.norvetra.util.download.DownLoadManager;

public class VoicePlayerManager {

	private static VoicePlayerManager manager;
	private SongPlayer player;

	private VoicePlayerManager() {
		player = new SongPlayer();
	}

	public synchronized static VoicePlayerManager getInstance() {
		if (manager == null) {
			manager = new VoicePlayerManager();
		}
		return manager;
	}

	/**
	 * The callback is set before any branch so it is in place however playback starts; a failed
	 * download only logs, so no playback begins.
	 */
	public void play(final String audioPath, SongPlayCallBack callback) {
		player.setPlayCallBack(callback);
		if (!FileManager.getInstance().isHttpFile(audioPath)) {
			player.setAudioPath(audioPath);
			player.play();
		} else {
			DownLoadManager downLoadManager = DownLoadManager.getInstance();
			// When isExsit reports the URL, a download task is added without checking the cache;
			// otherwise a non-empty cached file is played straight away.
			if (downLoadManager.isExsit(audioPath)) {
				final String filePath = getLocalPath(audioPath);
				downLoadManager.addTask(audioPath, filePath, new DownLoad.DownLoadCallBack() {
					@Override
					public void success(String urlPath) {
						Helper.log("down_audio  success:" + urlPath);
						player.setAudioPath(urlPath);
						player.play();
					}

					@Override
					public void fail(String urlPath) {
						Helper.log("down_audio  error:" + urlPath);
					}

					@Override
					public void progress(String urlPath, int progress) {
						Helper.log("down_audio  progress:" + progress);

					}
				});
			} else {
				final String filePath = getLocalPath(audioPath);
				try {
					if (FileManager.getInstance().isFileExist(filePath) && FileManager.getInstance().getFileSizes(filePath) > 0) {
						player.setAudioPath(filePath);
						player.play();
					} else {
						downLoadManager.addTask(audioPath, filePath, new DownLoad.DownLoadCallBack() {
							@Override
							public void success(String urlPath) {
								Helper.log("down_audio  success:" + urlPath);
								player.setAudioPath(urlPath);
								player.play();
							}

							@Override
							public void fail(String urlPath) {
								Helper.log("down_audio  error:" + urlPath);
							}

							@Override
							public void progress(String urlPath, int progress) {
								Helper.log("down_audio  progress:" + progress);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean getPlayState(){
		return player.getPlayerState();
	}

	public boolean isPlayPath(String voicePath) {
		if (FileManager.getInstance().isHttpFile(voicePath)) {
			voicePath = getLocalPath(voicePath);
		}

		return voicePath.equals(player.getAudioPath());
	}

	public void setPlayCallBack(SongPlayCallBack callback) {
		player.setPlayCallBack(callback);
	}

	/**
	 * The cache name is the decimal hashCode of the URL, which can be negative, so a path may end
	 * in -12345.
	 */
	private String getLocalPath(String httpPath) {
		return BasePath.RESOURCE_PATH + String.valueOf(httpPath.hashCode());
	}

	public void stop(){
		player.stop();
	}

	public void close() {
		player.stop();
		player.release();
		player = null;
		manager = null;
	}

}

package com.norvetra.base;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage. Each path ends with "/" so a file name can be appended.
 */
public class BasePath {

	public static String RESOURCE_PATH;
	public static String CHAT_PATH;
	public static String CACHE_PATH;

	static {
		initPaths();
	}

	private static void initPaths() {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/norvetra/";
		RESOURCE_PATH = root + "resource/";
		CHAT_PATH = root + "chat/";
		CACHE_PATH = root + "cache/";
	}

	/** Points the paths at the current external storage and makes the folders. */
	public static void createFileDirectory() {
		initPaths();
		new File(RESOURCE_PATH).mkdirs();
		new File(CHAT_PATH).mkdirs();
		new File(CACHE_PATH).mkdirs();
	}
}

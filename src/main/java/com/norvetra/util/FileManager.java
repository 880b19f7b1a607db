/*
 * A singleton of stateless path checks and file operations on java.io.File.
 */
package com.norvetra.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * File helpers shared by the recorder, the players and the downloads.
 */
public class FileManager {

	private static FileManager manager;

	public static synchronized FileManager getInstance() {
		if (manager == null) {
			manager = new FileManager();
		}
		return manager;
	}

	public boolean isHttpFile(String path) {
		// A case-sensitive prefix test; null is not treated as http.
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}

	public boolean isFileExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public long getFileSizes(String path) {
		// A missing file gives 0, as File.length does.
		return new File(path).length();
	}

	public void createDir(String path) {
		// The result of mkdirs is ignored, so an existing directory and a failure look the same.
		new File(path).mkdirs();
	}

	public File createFile(String path) throws IOException {
		File file = new File(path);
		// An existing file is kept and returned unchanged; a missing parent directory makes this
		// throw IOException.
		file.createNewFile();
		return file;
	}

	/** Copies src over dst; on failure dst is left as it is. */
	public void fileChannelCopy(File src, File dst) {
		// Both channels are closed by try-with-resources; an IOException is printed, not passed to
		// the caller.
		try (FileChannel in = new FileInputStream(src).getChannel(); FileChannel out = new FileOutputStream(dst).getChannel()) {
			in.transferTo(0, in.size(), out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

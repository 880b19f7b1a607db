/*
 * Gathers the values and files of one request; IhimeeClient reads both maps directly and sends a
 * multipart form once any file is present.
 */
package com.norvetra.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;

/**
 * Request parameters: text values and files to upload.
 */
public class IhimeeHttpParams {

	/**
	 * Insertion order is kept and is the order sent; putting a key again replaces its value but
	 * keeps its first place.
	 */
	final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public void put(String key, int value) {
		values.put(key, String.valueOf(value));
	}

	public void put(String key, File file) throws FileNotFoundException {
		// A missing path or a directory is rejected when added, so a request is never built with
		// it.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		files.put(key, file);
	}
}

/*
 * Opens one user's database through DatabaseHelper on construction and reads the highest stored
 * post id; close releases the helper.
 */
package com.norvetra.friendcircle.database;

import android.content.Context;
import android.database.Cursor;

import com.norvetra.database.DatabaseHelper;

/**
 * The user's stored friend-circle posts.
 */
public class FriendCache {

	private final DatabaseHelper helper;

	public FriendCache(Context context, String userId) {
		helper = new DatabaseHelper(context, userId);
	}

	/** The newest post id, 0 when none is stored. */
	public int getLastId(Context context, String userId) {
		// MAX(id) gives back one row even when the table is empty, so the 0 fallback covers only a
		// query with no row.
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT MAX(id) FROM dynamic", null);
		int lastId = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return lastId;
	}

	public void close() {
		helper.close();
	}
}

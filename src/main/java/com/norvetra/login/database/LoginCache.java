/*
 * Keeps one row per user id in a SQLite table and treats the row with the largest login_time as
 * the signed-in user. saveLoginUser copies the UserInfo fields plus the current clock into a row,
 * and getLastLoginUser reads the newest row back into a fresh UserInfo. The column names created
 * in onCreate are the ones both methods look up, so the three must change together.
 */
package com.norvetra.login.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvetra.base.model.UserInfo;

/**
 * The users who signed in on this device, in login.db; the newest login is the current user.
 */
public class LoginCache extends SQLiteOpenHelper {

	private static final String TABLE = "login_user";

	public LoginCache(Context context) {
		// Database version 1; onUpgrade runs only when this number rises, and its body is empty.
		super(context, "login.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// user_id is the primary key, so a user has at most one row; login_time holds
		// System.currentTimeMillis() values and is used only for ordering.
		db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT PRIMARY KEY, user_name TEXT, nick_name TEXT, avatar TEXT,"
				+ " birthday TEXT, class_list TEXT, user_key TEXT, password TEXT, login_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores the user as the newest login. */
	public void saveLoginUser(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put("user_id", user.getUserId());
		values.put("user_name", user.getUserName());
		values.put("nick_name", user.getNickName());
		values.put("avatar", user.getAvatar());
		values.put("birthday", user.getBrithday());
		values.put("class_list", user.getClassList());
		values.put("user_key", user.getKey());
		values.put("password", user.getPassword());
		values.put("login_time", System.currentTimeMillis());
		// replace deletes any row with the same user_id and inserts this one, so signing in again
		// refreshes that user's fields and makes them the newest login.
		getWritableDatabase().replace(TABLE, null, values);
	}

	/** The newest login, or null when nobody has signed in. */
	public UserInfo getLastLoginUser() {
		// Sorts newest first and limits the result to one row; an empty table gives a cursor with
		// no rows, so null is returned.
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "login_time DESC", "1");
		UserInfo user = null;
		if (cursor.moveToFirst()) {
			user = new UserInfo();
			user.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			user.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
			user.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
			user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			user.setBrithday(cursor.getString(cursor.getColumnIndex("birthday")));
			user.setClassList(cursor.getString(cursor.getColumnIndex("class_list")));
			user.setKey(cursor.getString(cursor.getColumnIndex("user_key")));
			user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
		}
		cursor.close();
		return user;
	}
}

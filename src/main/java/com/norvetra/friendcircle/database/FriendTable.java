/*
 * SQLite schema of friends: one row per user_id, with name and avatar.
 */
package com.norvetra.friendcircle.database;

public class FriendTable {

	public static final String CREATE_SQL = "CREATE TABLE friend (user_id TEXT PRIMARY KEY, user_name TEXT, avatar TEXT)";
}

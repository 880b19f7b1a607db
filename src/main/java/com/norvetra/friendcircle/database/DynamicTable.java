/*
 * SQLite schema of friend-circle posts: id, author user_id, text and date.
 */
package com.norvetra.friendcircle.database;

public class DynamicTable {

	public static final String CREATE_SQL = "CREATE TABLE dynamic (id INTEGER PRIMARY KEY, user_id TEXT, content TEXT, date TEXT)";
}

/*
 * SQLite schema of comments, each tied to a post through dynamic_id.
 */
package com.norvetra.friendcircle.database;

public class CommentTable {

	public static final String CREATE_SQL = "CREATE TABLE comment (id INTEGER PRIMARY KEY, dynamic_id INTEGER, user_id TEXT, content TEXT, date TEXT)";
}

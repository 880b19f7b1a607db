/*
 * SQLite schema of a post's videos: path, thumbnail and length, tied through dynamic_id.
 */
package com.norvetra.friendcircle.database;

public class DynamicVideoTable {

	public static final String CREATE_SQL = "CREATE TABLE dynamic_video (id INTEGER PRIMARY KEY AUTOINCREMENT, dynamic_id INTEGER, path TEXT, thumb TEXT, duration INTEGER)";
}

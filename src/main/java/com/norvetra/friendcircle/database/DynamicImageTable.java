/*
 * SQLite schema of a post's images: a big and a small image per row, tied through dynamic_id.
 */
package com.norvetra.friendcircle.database;

public class DynamicImageTable {

	public static final String CREATE_SQL = "CREATE TABLE dynamic_image (id INTEGER PRIMARY KEY AUTOINCREMENT, dynamic_id INTEGER, big_image TEXT, small_image TEXT)";
}

/*
 * SQLite schema of post categories: an integer id and a name.
 */
package com.norvetra.friendcircle.database;

public class DynamicCategory {

	public static final String CREATE_SQL = "CREATE TABLE dynamic_category (id INTEGER PRIMARY KEY, name TEXT)";
}

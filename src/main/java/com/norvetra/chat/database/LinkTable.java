package com.norvetra.chat.database;

public class LinkTable {

	public static final String CREATE_SQL = "CREATE TABLE link (friend_id TEXT PRIMARY KEY, last_id INTEGER)";
}

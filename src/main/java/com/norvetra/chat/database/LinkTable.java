package com.norvetra.chat.database;

/**
 * The last server chat id fetched per contact, kept apart from the messages.
 */
public class LinkTable {

	public static final String CREATE_SQL = "CREATE TABLE link (friend_id TEXT PRIMARY KEY, last_id INTEGER)";
}

package com.norvetra.chat.database;

/**
 * Chat messages; _id is the row id, chat_id the server id (below 1 until the server has it).
 */
public class ChatTable {

	public static final String CREATE_SQL = "CREATE TABLE chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, chat_id INTEGER UNIQUE,"
			+ " sender_id TEXT, receiver_id TEXT, file_type INTEGER, send_type INTEGER, content TEXT, path TEXT,"
			+ " small_image TEXT, duration INTEGER, date TEXT, time_show INTEGER, unread INTEGER, image_width INTEGER, image_height INTEGER)";
}

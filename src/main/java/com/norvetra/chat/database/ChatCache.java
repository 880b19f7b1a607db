package com.norvetra.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One user's chat messages and the last server id fetched per contact. A conversation holds the
 * messages between two ids in both directions; a chat id is stored once.
 */
public class ChatCache {

	private static final String CHAT = "chat";
	private static final String TALK = "((sender_id=?1 AND receiver_id=?2) OR (sender_id=?2 AND receiver_id=?1))";

	private final DatabaseHelper helper;
	private final SQLiteDatabase db;
	private int localId;

	public ChatCache(Context context, String userId) {
		helper = new DatabaseHelper(context, userId);
		db = helper.getWritableDatabase();
	}

	/** The highest last id over all contacts. */
	public int getChatMaxId() {
		return number("SELECT IFNULL(MAX(last_id), 0) FROM link");
	}

	/** The last server id fetched from friendId's conversation, 0 when none. */
	public int getChatMaxId(String friendId) {
		return number("SELECT IFNULL(MAX(last_id), 0) FROM link WHERE friend_id=?", friendId);
	}

	public int updateLastId(String friendId, int lastId) {
		ContentValues values = new ContentValues();
		values.put("friend_id", friendId);
		values.put("last_id", lastId);
		db.insertWithOnConflict("link", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return getChatMaxId(friendId);
	}

	/** An id for a message not on the server yet: below 1 and lower than any given or stored. */
	public int getLocalMinChatId() {
		localId = Math.min(localId, number("SELECT IFNULL(MIN(chat_id), 0) FROM chat")) - 1;
		return localId;
	}

	/** Stores a copy of item unless its chat id is stored; an item without a row id gets the new one. */
	public void insertChatItem(ChatItem item) {
		long row = db.insertWithOnConflict(CHAT, null, values(item), SQLiteDatabase.CONFLICT_IGNORE);
		if (row != -1 && item.getId() == 0) {
			item.setId((int) row);
		}
	}

	public void insertChatList(ArrayList<ChatItem> items) {
		for (ChatItem item : items) {
			insertChatItem(item);
		}
	}

	/** Page 1 holds the newest pageSize messages; each page is in ascending order. */
	public ArrayList<ChatItem> queryChatList(String myId, String friendId, int page, int pageSize) {
		ArrayList<ChatItem> list = query(TALK, new String[] { myId, friendId }, "date DESC, _id DESC",
				(page - 1) * pageSize + "," + pageSize);
		Collections.reverse(list);
		return list;
	}

	/** The date of the conversation's newest message that shows its time, null when none. */
	public String queryLastChatTime(String myId, String friendId) {
		return DatabaseUtils.stringForQuery(db, "SELECT MAX(date) FROM chat WHERE time_show=1 AND " + TALK,
				new String[] { myId, friendId });
	}

	/** The conversation's messages in the send state sendType. */
	public ArrayList<ChatItem> queryPrgressChatItem(String myId, String friendId, int sendType) {
		return query(TALK + " AND send_type=?3", new String[] { myId, friendId, String.valueOf(sendType) }, "date, _id", null);
	}

	public int updateChatItemState(int oldChatId, int newChatId, int state) {
		ContentValues values = new ContentValues();
		values.put("chat_id", newChatId);
		values.put("send_type", state);
		return update(values, "chat_id", oldChatId);
	}

	public void updateChatItemState(ArrayList<ChatItem> items, int state) {
		ContentValues values = new ContentValues();
		values.put("send_type", state);
		for (ChatItem item : items) {
			update(values, "_id", item.getId());
		}
	}

	public void updateChatVoiceUnRead(int chatId, boolean unRead) {
		ContentValues values = new ContentValues();
		values.put("unread", unRead);
		update(values, "chat_id", chatId);
	}

	/** Writes the item over its row. */
	public void updateChatItem(ChatItem item) {
		update(values(item), "_id", item.getId());
	}

	public void deleteChatItem(ChatItem item) {
		db.delete(CHAT, "_id=?", new String[] { String.valueOf(item.getId()) });
	}

	/** Clears the conversation; its last id stays, so it is not fetched again. */
	public void deleteChatItem(String myId, String friendId) {
		db.delete(CHAT, TALK, new String[] { myId, friendId });
	}

	public void close() {
		helper.close();
	}

	private int number(String sql, String... args) {
		return (int) DatabaseUtils.longForQuery(db, sql, args);
	}

	/** Updates the rows whose column equals value; a row already holding the new chat id gives way. */
	private int update(ContentValues values, String column, int value) {
		return db.updateWithOnConflict(CHAT, values, column + "=?", new String[] { String.valueOf(value) },
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Columns in ChatTable's order. */
	private ArrayList<ChatItem> query(String where, String[] args, String order, String limit) {
		ArrayList<ChatItem> list = new ArrayList<ChatItem>();
		Cursor c = db.query(CHAT, null, where, args, null, null, order, limit);
		while (c.moveToNext()) {
			ChatItem item = new ChatItem();
			item.setId(c.getInt(0));
			item.setChatID(c.getInt(1));
			item.setSenderID(c.getString(2));
			item.setReceiverID(c.getString(3));
			item.setFileType(c.getInt(4));
			item.setSendType(c.getInt(5));
			item.setContent(c.getString(6));
			item.setPath(c.getString(7));
			item.setSmallImage(c.getString(8));
			item.setDuration(c.getInt(9));
			item.setDate(c.getString(10));
			item.setTimeShow(c.getInt(11) == 1);
			item.setUnRead(c.getInt(12) == 1);
			item.setImageWidth(c.getInt(13));
			item.setImageHeight(c.getInt(14));
			list.add(item);
		}
		c.close();
		return list;
	}

	private static ContentValues values(ChatItem item) {
		ContentValues values = new ContentValues();
		values.put("chat_id", item.getChatID());
		values.put("sender_id", item.getSenderID());
		values.put("receiver_id", item.getReceiverID());
		values.put("file_type", item.getFileType());
		values.put("send_type", item.getSendType());
		values.put("content", item.getContent());
		values.put("path", item.getPath());
		values.put("small_image", item.getSmallImage());
		values.put("duration", item.getDuration());
		values.put("date", item.getDate());
		values.put("time_show", item.isTimeShow());
		values.put("unread", item.isUnRead());
		values.put("image_width", item.getImageWidth());
		values.put("image_height", item.getImageHeight());
		return values;
	}
}

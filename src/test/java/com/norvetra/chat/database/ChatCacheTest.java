/*
 * Tests ChatCache for user 1001 on a Robolectric database: page order, id handling, the per-friend
 * last id, send states and voice unread flags. add seeds rows one minute apart so the order can be
 * predicted, and the cache is closed after each test.
 */
package com.norvetra.chat.database;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatCacheTest {

	private final ChatCache cache = new ChatCache(RuntimeEnvironment.getApplication(), "1001");

	@After
	public void close() {
		cache.close();
	}

	private ChatItem add(int chatId, String from, String to, int minute, int state) {
		ChatItem item = new ChatItem();
		item.setChatID(chatId);
		item.setSenderID(from);
		item.setReceiverID(to);
		// Dates vary only by minute, so the minute argument sets a row's place in time order.
		// Every row starts unread.
		item.setDate(String.format("2024-05-01 10:%02d:00", minute));
		item.setSendType(state);
		item.setUnRead(true);
		cache.insertChatItem(item);
		return item;
	}

	private ArrayList<ChatItem> talk(String friend, int page) {
		return cache.queryChatList("1001", friend, page, 30);
	}

	@Test
	public void pagesNewestFirstInAscendingOrder() {
		// Inserted newest first, so any ordering must come from the dates. Chat ids 1 to 35
		// alternate direction, and all belong to the 1002 conversation.
		for (int i = 34; i >= 0; i--) {
			add(i + 1, i % 2 == 0 ? "1001" : "1002", i % 2 == 0 ? "1002" : "1001", i, 1);
		}
		add(41, "1002", "1001", 40, 1);
		add(40, "1001", "1002", 40, 1);
		// The 1003 row is left out of every 1002 page.
		add(50, "1001", "1003", 59, 1);
		ArrayList<ChatItem> page = talk("1002", 1);
		// 37 rows with 1002, so page 1 holds the newest 30 in ascending order: ids 8 to 35, then
		// the two at minute 40. That starts at 8.
		assertEquals(8, page.get(0).getChatID());
		assertEquals(41, page.get(28).getChatID());
		assertEquals(40, page.get(29).getChatID());
		page = talk("1002", 2);
		// Page 2 holds the 7 oldest rows, ids 1 to 7.
		assertEquals(7, page.size());
		assertEquals(1, page.get(0).getChatID());

		ChatItem shown = page.get(3);
		for (ChatItem item : new ChatItem[] { shown, talk("1003", 1).get(0) }) {
			item.setTimeShow(true);
			cache.updateChatItem(item);
		}
		// The 1003 row is also flagged, but only 1002's time-shown row is returned.
		assertEquals(shown.getDate(), cache.queryLastChatTime("1001", "1002"));
	}

	@Test
	public void idsAndLastId() {
		int first = cache.getLocalMinChatId();
		// Each call returns a new id below 1 and below the previous one. It also goes below the
		// smallest stored chat id.
		assertTrue(first < 1 && cache.getLocalMinChatId() < first);
		add(-10, "1001", "1002", 0, 0);
		assertTrue(cache.getLocalMinChatId() < -10);

		ChatItem item = add(5, "1001", "1002", 1, 1);
		int row = item.getId();
		assertTrue(row > 0);
		item.setChatID(6);
		item.setReceiverID("1003");
		cache.insertChatItem(item);
		// Inserting the same item again after changing its chat id and receiver keeps its id.
		assertEquals(row, item.getId());
		add(5, "1002", "1001", 2, 1);
		// After adding a second chat id 5 from 1002, the 1002 conversation holds two rows and 1003
		// holds one row with chat id 6.
		assertEquals(2, talk("1002", 1).size());
		assertEquals(6, talk("1003", 1).get(0).getChatID());

		cache.deleteChatItem(talk("1002", 1).get(0));
		assertEquals(row, talk("1002", 1).get(0).getId());

		// updateLastId returns the stored value. With no friend given, getChatMaxId returns the
		// largest stored value (12), and an unknown friend gives 0.
		assertEquals(9, cache.updateLastId("1002", 9));
		cache.updateLastId("1003", 12);
		assertEquals(9, cache.getChatMaxId("1002"));
		assertEquals(12, cache.getChatMaxId());
		assertEquals(0, cache.getChatMaxId("2001"));
		cache.deleteChatItem("1001", "1002");
		assertTrue(talk("1002", 1).isEmpty());
		assertEquals(1, talk("1003", 1).size());
		// Deleting a conversation's messages keeps its last id.
		assertEquals(9, cache.getChatMaxId("1002"));
	}

	@Test
	public void statesAndUnreadVoice() {
		int progress = ChatState.PROGRESS.value;
		add(-1, "1001", "1002", 0, progress);
		add(-2, "1001", "1002", 1, progress);
		add(-3, "1001", "1003", 2, progress);
		add(8, "1002", "1001", 3, 1);
		add(9, "1002", "1001", 4, 1);
		// Returns 1 changed row and gives the pending row server id 20.
		assertEquals(1, cache.updateChatItemState(-1, 20, ChatState.SUCCESS.value));
		// Only 1002's remaining in-progress row is returned. The 1003 row is separate.
		ArrayList<ChatItem> list = cache.queryPrgressChatItem("1001", "1002", progress);
		assertEquals(1, list.size());
		assertEquals(-2, list.get(0).getChatID());
		cache.updateChatItemState(list, ChatState.FAIL.value);
		assertTrue(cache.queryPrgressChatItem("1001", "1002", progress).isEmpty());
		assertEquals(1, cache.queryPrgressChatItem("1001", "1003", progress).size());

		// Clears unread only on the row with chat id 8.
		cache.updateChatVoiceUnRead(8, false);
		list = talk("1002", 1);
		// In minute order: 20 (sent), -2 (failed), 8 (now read), 9 (still unread).
		assertEquals(20, list.get(0).getChatID());
		assertEquals(1, list.get(0).getSendType());
		assertEquals(ChatState.FAIL.value, list.get(1).getSendType());
		assertFalse(list.get(2).isUnRead());
		assertTrue(list.get(3).isUnRead());
	}
}

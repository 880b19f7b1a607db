package com.norvetra.http;

import android.content.Context;

import com.norvetra.AppHarness;
import com.norvetra.base.model.BaseList;
import com.norvetra.chat.model.AddChatItem;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParseTest {

	private static final String CHAT = "http://mapi.chatserver.example/api/";
	private final Context context = RuntimeEnvironment.getApplication();
	private ChatServer server;

	@Before
	public void start() throws Exception {
		server = AppHarness.startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	private JSONObject call(boolean post, String url, String... pairs) throws Exception {
		IhimeeHttpParams params = new IhimeeHttpParams();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		JSONObject[] answer = new JSONObject[1];
		RequestInterface request = new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject json) {
				answer[0] = json;
			}
		};
		if (post) {
			IhimeeClient.post(context, url, params, request);
		} else {
			IhimeeClient.get(context, url, params, request);
		}
		AppHarness.waitFor(() -> answer[0] != null);
		return answer[0];
	}

	private BaseList<AddChatItem> send(String url, String to, String key, String value) throws Exception {
		BaseList<AddChatItem> model = ChatParse.parseAddChat(call(true, CHAT + url, "Key", "key-1001", "UserId", to,
				"FileType", "0", key, value));
		assertTrue(ParseJSON.baseModel(context, model));
		return model;
	}

	@Test
	public void answersOfTheServer() throws Exception {
		BaseList<AddChatItem> sent = send("AddChat_7_0.ashx", "1002,2001", "Content", "你好");
		int first = sent.getList().get(0).getChatId();
		assertEquals("2001", sent.getList().get(1).getUserId());
		int second = send("AddChat_7_0.ashx", "1002", "Content", "再见").getList().get(0).getChatId();
		assertEquals("1003", send("ForwardChat.ashx", "1003", "id", String.valueOf(first)).getList().get(0).getUserId());

		BaseList<ChatItem> fetched = ChatParse.getChatList(call(false, CHAT + "GetChatList_7_0.ashx", "Key", "key-1002",
				"UserId", "1001", "LastId", String.valueOf(first)));
		ChatItem item = fetched.getList().get(0);
		assertEquals(second, item.getChatID());
		assertEquals("1001", item.getSenderID());
		assertEquals("1002", item.getReceiverID());
		assertEquals("再见", item.getContent());
		assertEquals(1, item.getSendType());
		assertTrue(item.isUnRead());

		BaseList<LinkGroupItem> groups = JxParse.getChatList(call(false, "https://api.chat.example/api/GetTalkList_7_0.ashx",
				"Key", "key-1001"));
		assertEquals("教师", groups.getList().get(1).getGroupName());
		ArrayList<LinkItem> classmates = groups.getList().get(0).getLinkList();
		assertEquals("李华", classmates.get(0).getUserName());
		assertEquals(item.getDate(), classmates.get(0).getDate());
		assertEquals(1, classmates.get(1).getChatStyle());
		assertEquals("", groups.getList().get(1).getLinkList().get(1).getDate());

		JSONObject news = call(false, "http://mapi.app.example/api/GetNewList_7_1.ashx", "Key", "key-1002",
				"JxTalkId", String.valueOf(first));
		assertTrue(ParseJSON.baseModel(context, ParseJSON.baseValidate(news)));
		assertEquals(1, news.getJSONArray("Result").getJSONObject(0).getInt("New"));

		fetched = ChatParse.getChatList(call(false, CHAT + "GetChatList_7_0.ashx", "Key", "key-9", "UserId", "1002"));
		assertFalse(ParseJSON.baseModel(context, fetched));
		assertEquals("登录已失效,请重新登录", ShadowToast.getTextOfLatestToast());
	}
}

package com.norvetra.http;

import com.norvetra.base.model.BaseList;
import com.norvetra.chat.model.AddChatItem;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;

import org.json.JSONObject;

/**
 * Answers of the chat server's message requests.
 */
public class ChatParse {

	/** Messages of GetChatList, oldest first; fetched ones count as unread. */
	public static BaseList<ChatItem> getChatList(JSONObject json) {
		return ParseJSON.list(json, o -> {
			ChatItem item = new ChatItem();
			item.setChatID(o.optInt("ChatId"));
			item.setSenderID(o.optString("SenderId"));
			item.setReceiverID(o.optString("ReceiverId"));
			item.setFileType(o.optInt("FileType"));
			item.setSendType(ChatState.SUCCESS.value);
			item.setContent(o.optString("Content"));
			item.setPath(o.optString("Path"));
			item.setSmallImage(o.optString("SmallImage"));
			item.setDuration(o.optInt("Duration"));
			item.setDate(o.optString("Date"));
			item.setUnRead(true);
			return item;
		});
	}

	/** One server chat id per receiver of AddChat or ForwardChat. */
	public static BaseList<AddChatItem> parseAddChat(JSONObject json) {
		return ParseJSON.list(json, o -> new AddChatItem(o.optString("UserId"), o.optInt("ChatId")));
	}
}

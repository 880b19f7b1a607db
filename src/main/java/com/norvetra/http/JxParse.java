/*
 * Turns the GetTalkList answer into groups of contacts, each group filled from its own nested
 * LinkList array.
 */
package com.norvetra.http;

import com.norvetra.base.model.BaseList;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;

import org.json.JSONObject;

/**
 * Answers of the jx (school chat) contact requests.
 */
public class JxParse {

	/** The contact groups of GetTalkList. */
	public static BaseList<LinkGroupItem> getChatList(JSONObject json) {
		// Each element of Result becomes one group, in array order.
		return ParseJSON.list(json, g -> {
			LinkGroupItem group = new LinkGroupItem(g.optString("GroupName"));
			// A group without a LinkList array stays empty, since addAll skips a null array;
			// missing text fields read as "" and a missing ChatStyle as 0.
			ParseJSON.addAll(g.optJSONArray("LinkList"), group.getLinkList(), o -> {
				LinkItem link = new LinkItem();
				link.setUserId(o.optString("UserId"));
				link.setUserName(o.optString("UserName"));
				link.setAvatar(o.optString("Avatar"));
				link.setDate(o.optString("Date"));
				link.setChatStyle(o.optInt("ChatStyle"));
				return link;
			});
			return group;
		});
	}
}

/*
 * Feeds a list of ChatItem records into a ListView. Each row gets one of twelve view types, chosen
 * from the item's file type and from whether its sender ID matches the current user's ID: the
 * user's own messages use the right-hand views, and everyone else's use the left-hand ones.
 * getView builds or recycles a ChatItemView subclass, sets the avatar, binds the item through
 * setInfo and lets the shared ChatPlayManager set its play state. The list passed in is held by
 * reference, and its items are changed while binding. getViewByPosition finds the on-screen row
 * for a list position so a caller can update it directly.
 */
package com.norvetra.chat.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.chat.view.ChatContentLeftView;
import com.norvetra.chat.view.ChatContentRightView;
import com.norvetra.chat.view.ChatImageVoiceLeftView;
import com.norvetra.chat.view.ChatImageVoiceRightView;
import com.norvetra.chat.view.ChatItemView;
import com.norvetra.chat.view.ChatPhotoLeftView;
import com.norvetra.chat.view.ChatPhotoRightView;
import com.norvetra.chat.view.ChatVideoLeftView;
import com.norvetra.chat.view.ChatVideoRightView;
import com.norvetra.chat.view.ChatVoiceLeftView;
import com.norvetra.chat.view.ChatVoiceRightView;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

	/**
	 * Held as given, not copied; getView writes the avatar and, for unknown types, the content
	 * back into these items.
	 */
	private ArrayList<ChatItem> mChatList;
	private String myAvatar, friendAvatar;
	private String myId;
	private ChatItemView.ChatCallBack callBack;
	private ChatPlayManager playManager;
	/**
	 * Type codes must stay within 0 to 11, because ListView requires each view type to be below
	 * getViewTypeCount; left means another sender, right means myId.
	 */
	private final int TEXT_LEFT = 0, TEXT_RIGHT = 1;
	private final int AUDIO_LEFT = 2, AUDIO_RIGHT = 3;
	private final int IMAGE_LEFT = 4, IMAGE_RIGHT = 5;
	private final int VIDEO_LEFT = 6, VIDEO_RIGHT = 7;
	private final int IMAGE_VOICE_LEFT = 8, IMAGE_VOICE_RIGHT = 9;
	private final int UNKNOW_LEFT = 10, UNKNOW_RIGHT = 11;

	public ChatAdapter(ChatPlayManager playManager, ArrayList<ChatItem> chatList, String myId,
			String myAvatar, String friendAvatar, ChatItemView.ChatCallBack chatCallBack) {
		this.playManager = playManager;
		this.mChatList = chatList;
		this.myId = myId;
		this.myAvatar = myAvatar;
		this.friendAvatar = friendAvatar;
		this.callBack = chatCallBack;

	}

	@Override
	public int getViewTypeCount() {
		// Five known file types plus one fallback, each in a left and a right form, gives 12.
		return 12;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: file type 1 with sender ID equal to myId gives AUDIO_RIGHT (3), and the same
		// item from a friend gives AUDIO_LEFT (2).
		ChatItem mChatItem = getItem(position);
		String sendId = mChatItem.getSenderID();
		int fileType = mChatItem.getFileType();
		if (fileType == ChatFileType.CHAT_TEXT.value) { // 文字
			return sendId.equals(myId) ? TEXT_RIGHT : TEXT_LEFT;
		} else if (fileType == ChatFileType.CHAT_SOUND.value) { // 语音
			return sendId.equals(myId) ? AUDIO_RIGHT : AUDIO_LEFT;
		} else if (fileType == ChatFileType.CHAT_PHOTO.value) { // 图片
			return sendId.equals(myId) ? IMAGE_RIGHT : IMAGE_LEFT;
		} else if (fileType == ChatFileType.CHAT_VIDEO.value) { // 视频
			return sendId.equals(myId) ? VIDEO_RIGHT : VIDEO_LEFT;
		} else if (fileType == ChatFileType.CHAT_SOUND_IMAGE.value) { // 图文
			return sendId.equals(myId) ? IMAGE_VOICE_RIGHT : IMAGE_VOICE_LEFT;
		} else { // 其他
			// Any file type not matched above lands here and is later drawn with the text views.
			return sendId.equals(myId) ? UNKNOW_RIGHT : UNKNOW_LEFT;
		}
	}

	@Override
	public int getCount() {
		return mChatList.size();
	}

	@Override
	public ChatItem getItem(int position) {
		return mChatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatItemView itemView = null;
		int itemType = getItemViewType(position);
		// ListView only hands back a convertView made for the same view type, so the view stored
		// in the tag matches itemType; each new view stores itself as its own tag.
		if (convertView == null) {
			if (itemType == TEXT_LEFT) {
				itemView = new ChatContentLeftView(parent.getContext());
			} else if (itemType == TEXT_RIGHT) {
				itemView = new ChatContentRightView(parent.getContext());
			} else if (itemType == AUDIO_LEFT) {
				itemView = new ChatVoiceLeftView(parent.getContext());
			} else if (itemType == AUDIO_RIGHT) {
				itemView = new ChatVoiceRightView(parent.getContext());
			} else if (itemType == IMAGE_LEFT) {
				itemView = new ChatPhotoLeftView(parent.getContext());
			} else if (itemType == IMAGE_RIGHT) {
				itemView = new ChatPhotoRightView(parent.getContext());
			} else if (itemType == VIDEO_LEFT) {
				itemView = new ChatVideoLeftView(parent.getContext());
			} else if (itemType == VIDEO_RIGHT) {
				itemView = new ChatVideoRightView(parent.getContext());
			} else if (itemType == IMAGE_VOICE_LEFT) {
				itemView = new ChatImageVoiceLeftView(parent.getContext());
			} else if (itemType == IMAGE_VOICE_RIGHT) {
				itemView = new ChatImageVoiceRightView(parent.getContext());
			} else if (itemType == UNKNOW_LEFT) {
				itemView = new ChatContentLeftView(parent.getContext());
			} else if (itemType == UNKNOW_RIGHT) {
				itemView = new ChatContentRightView(parent.getContext());
			}
			convertView = itemView;
			convertView.setTag(itemView);
		} else {
			itemView = (ChatItemView) convertView.getTag();
		}

		ChatItem chatItem = getItem(position);
		// Overwrites the item's content in the shared list with the unknown-type string, so the
		// text view shows that text instead.
		if (itemType == UNKNOW_LEFT || itemType == UNKNOW_RIGHT) {
			chatItem.setContent(parent.getContext().getString(
					R.string.unknow_type));
		}
		// The avatar is set on every bind because a recycled view may last have shown a message
		// from the other side.
		if(chatItem.getSenderID().equals(myId)) {
			chatItem.setSenderAvatar(myAvatar);
		} else {
			chatItem.setSenderAvatar(friendAvatar);
		}
		itemView.setInfo(position, chatItem, callBack);
		// Records the item's path on the view, where getCurrentUrl can read it back.
		itemView.setCurrentUrl(chatItem.getPath());
		
		playManager.setChatState(itemView, chatItem.getPath());

		// Only views that implement IPlayListener are touched; a send state equal to PROGRESS
		// calls startDownload and any other state calls stopDownload, which also resets a recycled
		// row.
		if (itemView instanceof ChatPlayManager.IPlayListener) {
			if (chatItem.getSendType() == ChatState.PROGRESS.value) {
				((ChatPlayManager.IPlayListener) itemView).startDownload();
			} else {
				((ChatPlayManager.IPlayListener) itemView).stopDownload();
			}
		}
		return convertView;
	}

	/**
	 * Example: first visible position 10 with 1 header gives first = 9; with 5 children, last =
	 * 13; pos 11 maps to child index 2, and pos 14 returns null.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition ) {
			return null;
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

}

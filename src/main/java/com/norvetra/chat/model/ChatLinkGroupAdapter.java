/*
 * Backs an expandable list in which each LinkGroupItem is a group row and its LinkItem contacts
 * are the child rows under it. Both kinds of row come from one layout, filled by bindRow, which
 * sets the name, the check icon and the icon's tap listener. Whether a row is checked is read on
 * every bind from two sets of strings, not from the items, so a new list of equal names and ids
 * keeps its checks. A tap on a check icon only reports positions to LinkGroupListener; the adapter
 * itself changes no check until addGroupId, removeGroupId, addLinkId or removeLinkId is called.
 */
package com.norvetra.chat.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Contact groups and their members, each with a check icon. Checks are kept by group name and
 * user id, so they outlive a reload of the list.
 */
public class ChatLinkGroupAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final ArrayList<LinkGroupItem> dataList;
	private final LinkGroupListener listener;
	/**
	 * Checked groups, by group name: two groups with the same name are checked and unchecked
	 * together.
	 */
	private final HashSet<String> groupIds = new HashSet<String>();
	/**
	 * Checked contacts, by user id: a contact listed in several groups shows the same check in
	 * each of them.
	 */
	private final HashSet<String> linkIds = new HashSet<String>();

	public interface LinkGroupListener {
		void onGroupSelect(int groupPosition);

		void onChildSelect(int groupPosition, int childPosition);
	}

	public ChatLinkGroupAdapter(Context context, ArrayList<LinkGroupItem> dataList, LinkGroupListener listener) {
		this.context = context;
		this.dataList = dataList;
		this.listener = listener;
	}

	public boolean groupChecked(LinkGroupItem item) {
		return groupIds.contains(item.getGroupName());
	}

	public void addGroupId(LinkGroupItem item) {
		groupIds.add(item.getGroupName());
	}

	public void removeGroupId(LinkGroupItem item) {
		groupIds.remove(item.getGroupName());
	}

	public boolean linkChecked(LinkItem item) {
		return linkIds.contains(item.getUserId());
	}

	public void addLinkId(LinkItem item) {
		linkIds.add(item.getUserId());
	}

	public void removeLinkId(LinkItem item) {
		linkIds.remove(item.getUserId());
	}

	@Override
	public int getGroupCount() {
		return dataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts come from the live linkList on each call, so items added to a group show on the
		// next refresh.
		return dataList.get(groupPosition).getLinkList().size();
	}

	@Override
	public LinkGroupItem getGroup(int groupPosition) {
		return dataList.get(groupPosition);
	}

	@Override
	public LinkItem getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getLinkList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only positions within their group, so the first child of every group has
		// id 0; hasStableIds below reports false to match.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LinkGroupItem item = getGroup(groupPosition);
		// The label carries the member count, e.g. a group with three contacts shows as "Teachers
		// (3)".
		View view = bindRow(convertView, parent, item.getGroupName() + " (" + item.getLinkList().size() + ")",
				groupChecked(item), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onGroupSelect(groupPosition);
					}
				});
		// Group rows hide the avatar that the shared layout holds; getChildView makes it visible
		// again for contacts.
		view.findViewById(R.id.avatar_view).setVisibility(View.GONE);
		return view;
	}

	/** The check icon takes its own tap, so a tap on it never also counts as a click on the row. */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		LinkItem item = getChild(groupPosition, childPosition);
		View view = bindRow(convertView, parent, item.getUserName(), linkChecked(item), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChildSelect(groupPosition, childPosition);
			}
		});
		ImageView avatar = (ImageView) view.findViewById(R.id.avatar_view);
		avatar.setVisibility(View.VISIBLE);
		// Reset before any download so a reused row never keeps the previous contact's picture
		// while loading, or when this contact has no avatar.
		avatar.setImageResource(R.drawable.avatar_default);
		if (!TextUtils.isEmpty(item.getAvatar())) {
			CustomImageLoader.getInstance().downLoad(item.getAvatar(), avatar);
		}
		return view;
	}

	private View bindRow(View convertView, ViewGroup parent, String name, boolean checked, View.OnClickListener onCheck) {
		// A recycled row is refilled in place; a new one is inflated against parent for its layout
		// params but not attached, since the list attaches it.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.chat_link_item, parent, false);
		((TextView) view.findViewById(R.id.title_view)).setText(name);
		ImageView check = (ImageView) view.findViewById(R.id.check_view);
		check.setImageResource(checked ? R.drawable.checkbox_select : R.drawable.checkbox_normal);
		// Replaced on each bind so a recycled row reports the positions it shows now, not those of
		// its last use.
		check.setOnClickListener(onCheck);
		return view;
	}
}

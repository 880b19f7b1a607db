/*
 * A named group of LinkItem contacts that can be passed in a Parcel: the name goes first, then the
 * whole contact list through LinkItem's own parceling.
 */
package com.norvetra.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A named group of contacts.
 */
public class LinkGroupItem implements Parcelable {

	private String groupName;
	/**
	 * Created empty and handed out by getLinkList, so parsers such as JxParse fill it in place.
	 */
	private ArrayList<LinkItem> linkList = new ArrayList<LinkItem>();

	public LinkGroupItem(String groupName) {
		this.groupName = groupName;
	}

	private LinkGroupItem(Parcel in) {
		groupName = in.readString();
		// Reads in the order writeToParcel writes; readTypedList appends into the list created
		// above.
		in.readTypedList(linkList, LinkItem.CREATOR);
	}

	public String getGroupName() {
		return groupName;
	}

	public ArrayList<LinkItem> getLinkList() {
		return linkList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupName);
		dest.writeTypedList(linkList);
	}

	public static final Creator<LinkGroupItem> CREATOR = new Creator<LinkGroupItem>() {
		@Override
		public LinkGroupItem createFromParcel(Parcel source) {
			return new LinkGroupItem(source);
		}

		@Override
		public LinkGroupItem[] newArray(int size) {
			return new LinkGroupItem[size];
		}
	};
}

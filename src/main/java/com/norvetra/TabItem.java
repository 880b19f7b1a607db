package com.norvetra;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * One tab of the main screen: its button, its new-message badge and the count behind the badge.
 */
public class TabItem {

	TextView newTextView;
	ImageView radioButton;
	String tag;
	int newNumber;

	public TabItem(TextView newTextView, ImageView radioButton, String tag, int newNumber) {
		this.newTextView = newTextView;
		this.radioButton = radioButton;
		this.tag = tag;
		this.newNumber = newNumber;
	}
}

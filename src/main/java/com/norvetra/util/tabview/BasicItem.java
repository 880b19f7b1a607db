/*
 * Holds what one table row displays: a title and drawable fixed by the only constructor, plus a
 * subtitle, right-hand subtitle, icon URL, colour and unread count that are set afterwards through
 * setters.
 */
package com.norvetra.util.tabview;

/**
 * What one table row shows. A drawable or colour of -1 means none.
 */
public class BasicItem {

	private String title;
	private String subtitle;
	private String rightSubtitle;
	private String iconURl;
	private int drawable = -1;
	/**
	 * Stays -1, meaning no colour, until setColor is called.
	 */
	private int color = -1;
	private int unRead;

	public BasicItem(String title, int drawable) {
		this.title = title;
		this.drawable = drawable;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getRightSubtitle() {
		return rightSubtitle;
	}

	public void setRightSubtitle(String rightSubtitle) {
		this.rightSubtitle = rightSubtitle;
	}

	public String getIconURl() {
		return iconURl;
	}

	public void setIconURl(String iconURl) {
		this.iconURl = iconURl;
	}

	public int getDrawable() {
		return drawable;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** Count of unread entries; 0 hides the badge. */
	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}
}

package com.norvetra.util.imageselect;

/** What SelectPhotoActivity lists; value goes in its "select_type" extra. */
public enum SelectType {
	IMAGE(0), VIDEO(1);

	public final int value;

	SelectType(int value) {
		this.value = value;
	}
}

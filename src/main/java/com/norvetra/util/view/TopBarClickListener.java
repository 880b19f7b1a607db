/*
 * Callbacks that TopBar calls when its right or left button is tapped.
 */
package com.norvetra.util.view;

public interface TopBarClickListener {

	void rightBtnClick();

	void leftBtnClick();
}

package com.norvetra.base.model;

import java.util.ArrayList;

/**
 * A server answer whose result is a list.
 */
public class BaseList<T> extends BaseModel {

	private final ArrayList<T> list = new ArrayList<T>();

	public ArrayList<T> getList() {
		return list;
	}
}

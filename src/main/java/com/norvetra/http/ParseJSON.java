package com.norvetra.http;

import android.content.Context;

import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseModel;
import com.norvetra.util.Helper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the {"Code","Msg","Result"} answer shared by every request.
 */
public class ParseJSON {

	/** Turns one JSON object of a list into an item. */
	interface Item<T> {
		T parse(JSONObject json);
	}

	public static BaseModel baseValidate(JSONObject json) {
		return base(json, new BaseModel());
	}

	/** Code 1 is success; otherwise Msg is shown. */
	public static boolean baseModel(Context context, BaseModel model) {
		if (model.getCode() == 1) {
			return true;
		}
		Helper.toast(context, model.getMsg());
		return false;
	}

	/** The answer's status with its Result array parsed by item. */
	static <T> BaseList<T> list(JSONObject json, Item<T> item) {
		BaseList<T> list = base(json, new BaseList<T>());
		addAll(json.optJSONArray("Result"), list.getList(), item);
		return list;
	}

	static <T> void addAll(JSONArray array, List<T> into, Item<T> item) {
		for (int i = 0; array != null && i < array.length(); i++) {
			into.add(item.parse(array.optJSONObject(i)));
		}
	}

	private static <T extends BaseModel> T base(JSONObject json, T model) {
		model.setCode(json.optInt("Code"));
		model.setMsg(json.optString("Msg"));
		return model;
	}
}

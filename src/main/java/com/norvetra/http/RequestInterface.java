package com.norvetra.http;

import org.json.JSONObject;

/**
 * Answer of one request, on the main thread: onSuccess or onFailure, then onFinish.
 */
public class RequestInterface {

	public void onSuccess(int statusCode, JSONObject jsonObject) {
	}

	public void onFailure(String errorResponse) {
	}

	public void onFinish() {
	}
}

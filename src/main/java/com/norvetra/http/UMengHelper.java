package com.norvetra.http;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's analytics events.
 */
public class UMengHelper {

	/** A chat message of this type (TEXT, VOICE, PICTURE, VIDEO, VOICE_PICTURE) was sent. */
	public static void teacherTalk(Context context, String type) {
		MobclickAgent.onEvent(context, "teacher_talk_" + type);
	}

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void reportError(Context context, String error) {
		MobclickAgent.reportError(context, error);
	}
}

/*
 * Two static device lookups: a JSON string holding the Android id and model, and the display width
 * in pixels.
 */
package com.norvetra.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

	/** Device id and model as the analytics service expects them, as JSON. */
	public static String getUmengDeviceInfo(Context context) {
		JSONObject json = new JSONObject();
		try {
			// If the Android id is null, put drops the key, so the JSON then holds only model.
			json.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			json.put("model", Build.MODEL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}

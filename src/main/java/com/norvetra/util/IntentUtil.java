package com.norvetra.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtil {

	/** Starts cls for a result, with extras as the intent's extras. */
	public static void start_activity(Activity activity, Class<?> cls, int requestCode, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		intent.putExtras(extras);
		activity.startActivityForResult(intent, requestCode);
	}
}

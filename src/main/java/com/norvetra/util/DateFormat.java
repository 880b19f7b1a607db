package com.norvetra.util;

import android.content.Context;

import com.ihimee.chs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Chat times, written "yyyy-MM-dd HH:mm:ss".
 */
public class DateFormat {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** True when date lies within five minutes of lastDate, so no new time header is shown. */
	public static boolean isInRuleTime(String date, String lastDate) {
		Date time = parse(date);
		Date lastTime = parse(lastDate);
		return time != null && lastTime != null && Math.abs(time.getTime() - lastTime.getTime()) <= 5 * 60 * 1000;
	}

	/** The time for today, "昨天" and the time for yesterday, else the date and time. */
	public static String formatChatTime(Context context, String date) {
		Date time = parse(date);
		if (time == null) {
			return date;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(time);
		Calendar today = Calendar.getInstance();
		String clock = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time);
		if (sameDay(day, today)) {
			return clock;
		}
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(day, today)) {
			return context.getString(R.string.yesterday) + " " + clock;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(time);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static Date parse(String date) {
		try {
			return date == null ? null : new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}

package com.norvetra.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateFormatTest {

	@Test
	public void ruleTimeAndChatTime() {
		assertTrue(DateFormat.isInRuleTime("2024-05-01 10:05:00", "2024-05-01 10:00:00"));
		assertFalse(DateFormat.isInRuleTime("2024-05-01 10:05:01", "2024-05-01 10:00:00"));

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar day = Calendar.getInstance();
		for (String prefix : new String[] { "", "昨天 ", null }) {
			String date = format.format(day.getTime());
			assertEquals(prefix == null ? date.substring(0, 16) : prefix + date.substring(11, 16),
					DateFormat.formatChatTime(RuntimeEnvironment.getApplication(), date));
			day.add(Calendar.DAY_OF_YEAR, -1);
		}
	}
}

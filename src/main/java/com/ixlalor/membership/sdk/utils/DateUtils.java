/*
 * Checks whether two epoch-millisecond instants fall on the same calendar day, judged in a fixed
 * UTC+8 zone rather than the device's own zone.
 */
package com.ixlalor.membership.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

	private static final SimpleDateFormat dateCompactFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
	private static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy/MM", Locale.US);
	private static final SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);

	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	/**
	 * Works the same on any device zone. Example: 15:59 UTC and 16:00 UTC on one UTC date become
	 * 23:59 and 00:00 of the next day in UTC+8, so the result is false.
	 */
	public static boolean isSameDay(long time1, long time2) {
		TimeZone zone = TimeZone.getTimeZone("GMT+08:00");
		Calendar firstCalendar = Calendar.getInstance(zone);
		Calendar secondCalendar = Calendar.getInstance(zone);
		firstCalendar.setTimeInMillis(time1);
		secondCalendar.setTimeInMillis(time2);
		// The year is compared as well because day-of-year repeats every year.
		return firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)
				&& firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar.get(Calendar.DAY_OF_YEAR);
	}

}

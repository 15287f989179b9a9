package com.draralio.weather.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LangUtil {

	/** Fixed width, year first, so dates in this form order with compareTo. */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	public static String formatTime(Date date) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(date);
	}

	public static String formatDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	public static boolean contains(String[] ary, String s) {
		if (ary != null) {
			for (String a : ary) {
				if (a == null ? s == null : a.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Sets the time of day to 00:00:00.000, keeping the date. */
	public static void truncDate(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}
}

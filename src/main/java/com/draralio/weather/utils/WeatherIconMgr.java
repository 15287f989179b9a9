/*
 * Looks up drawable ids for a two-digit weather code by finding the code's index in Codes and
 * reading the same index from Icons or SmallIcons. The three arrays are parallel, so adding a code
 * means inserting it at the same position in all three; an unknown code falls back to a default
 * drawable.
 */
package com.draralio.weather.utils;

import com.draralio.weather.R;

/**
 * Maps a weather icon code of the weather data ("00", "01", ...) to its drawables.
 */
public class WeatherIconMgr {

	/**
	 * Codes jump from 20 to 29, 30, 31 and 53; any code not listed, such as "21", maps to the
	 * default icons.
	 */
	private static final String[] Codes = { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "29", "30", "31", "53" };

	private static final int[] Icons = { R.drawable.weather_ico_00, R.drawable.weather_ico_01, R.drawable.weather_ico_02, R.drawable.weather_ico_03, R.drawable.weather_ico_04,
			R.drawable.weather_ico_05, R.drawable.weather_ico_06, R.drawable.weather_ico_07, R.drawable.weather_ico_08, R.drawable.weather_ico_09,
			R.drawable.weather_ico_10, R.drawable.weather_ico_11, R.drawable.weather_ico_12, R.drawable.weather_ico_13, R.drawable.weather_ico_14,
			R.drawable.weather_ico_15, R.drawable.weather_ico_16, R.drawable.weather_ico_17, R.drawable.weather_ico_18, R.drawable.weather_ico_19,
			R.drawable.weather_ico_20, R.drawable.weather_ico_29, R.drawable.weather_ico_30, R.drawable.weather_ico_31, R.drawable.weather_ico_53 };

	private static final int[] SmallIcons = { R.drawable.weather_ico_small_00, R.drawable.weather_ico_small_01, R.drawable.weather_ico_small_02, R.drawable.weather_ico_small_03, R.drawable.weather_ico_small_04,
			R.drawable.weather_ico_small_05, R.drawable.weather_ico_small_06, R.drawable.weather_ico_small_07, R.drawable.weather_ico_small_08, R.drawable.weather_ico_small_09,
			R.drawable.weather_ico_small_10, R.drawable.weather_ico_small_11, R.drawable.weather_ico_small_12, R.drawable.weather_ico_small_13, R.drawable.weather_ico_small_14,
			R.drawable.weather_ico_small_15, R.drawable.weather_ico_small_16, R.drawable.weather_ico_small_17, R.drawable.weather_ico_small_18, R.drawable.weather_ico_small_19,
			R.drawable.weather_ico_small_20, R.drawable.weather_ico_small_29, R.drawable.weather_ico_small_30, R.drawable.weather_ico_small_31, R.drawable.weather_ico_small_53 };

	/**
	 * A linear scan over the 25 codes; a null icon returns -1 because equals on a listed code with
	 * null is false.
	 */
	private static int indexOf(String icon) {
		for (int i = 0; i < Codes.length; i++) {
			if (Codes[i].equals(icon)) {
				return i;
			}
		}
		return -1;
	}

	/** weather_ico_def for an unknown code. */
	public static int getWeahterIconResId(String icon) {
		int i = indexOf(icon);
		// For example "29" sits at index 21, so it yields Icons[21], weather_ico_29.
		return i < 0 ? R.drawable.weather_ico_def : Icons[i];
	}

	/** weather_ico_small_def for an unknown code. */
	public static int getWeahterSmallIconResId(String icon) {
		int i = indexOf(icon);
		return i < 0 ? R.drawable.weather_ico_small_def : SmallIcons[i];
	}
}

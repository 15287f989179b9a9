package com.draralio.weather.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A Calendar for today that also gives its fields as Chinese text: the weekday (星期一…星期日) and
 * the lunar month and day (腊月, 初五), the lunar date computed by ICU's Chinese calendar.
 */
public class ChineseCalendar extends GregorianCalendar {

	private static final long serialVersionUID = 1L;

	/** getChinese field: the lunar month, e.g. 正月 or 闰四月. */
	public static final int CHINESE_MONTH = 802;
	/** getChinese field: the lunar day, e.g. 初一, 十五, 廿三. */
	public static final int CHINESE_DATE = 803;

	private static final String[] Weekdays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private static final String[] Months = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月" };
	private static final String[] Digits = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/** DAY_OF_WEEK, CHINESE_MONTH or CHINESE_DATE. */
	public String getChinese(int field) {
		switch (field) {
			case Calendar.DAY_OF_WEEK:
				return Weekdays[get(Calendar.DAY_OF_WEEK) - 1];
			case CHINESE_MONTH: {
				android.icu.util.ChineseCalendar lunar = lunar();
				String month = Months[lunar.get(android.icu.util.ChineseCalendar.MONTH)];
				return lunar.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" + month : month;
			}
			case CHINESE_DATE: {
				int day = lunar().get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
				if (day <= 10) {
					return "初" + Digits[day];
				} else if (day < 20) {
					return "十" + Digits[day - 10];
				} else if (day == 20) {
					return "二十";
				} else if (day < 30) {
					return "廿" + Digits[day - 20];
				}
				return "三十";
			}
			default:
				throw new IllegalArgumentException("no Chinese text for field " + field);
		}
	}

	private android.icu.util.ChineseCalendar lunar() {
		return new android.icu.util.ChineseCalendar(getTime());
	}
}

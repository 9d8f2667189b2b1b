package com.valrizo.weatherinfo2.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Data of the Chinese calendar: the lunar years 1900-2100 and the solar-term constants.
 */
public class LunarCalendarData {

	/**
	 * Solar-term constants C of the 21st century, in ChineseCalendar's order (小寒 ... 冬至).
	 */
	public static final double[] termOffsets2000 = { 5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1,
			5.52, 21.04, 5.678, 21.37, 7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36,
			7.18, 21.94 };

	/**
	 * Solar-term constants C of the 20th century, in the same order.
	 */
	public static final double[] termOffsets1900 = { 6.11, 20.84, 4.6295, 19.4599, 6.3826, 21.4155, 5.59,
			20.888, 6.318, 21.86, 6.5, 22.2, 7.928, 23.65, 8.35, 23.95, 8.44, 23.822, 9.098, 24.218, 8.218,
			23.08, 7.9, 22.6 };

	/**
	 * One entry a lunar year from 1900: bits 15 to 4 are months 1 to 12 (set for 30 days, clear for
	 * 29), bits 3 to 0 the leap month (0 for none), bit 16 the leap month's length (set for 30).
	 */
	private static final int[] lunarInfo = { 0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554,
			0x056a0, 0x09ad0, 0x055d2, // 1900-1909
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
			0x0d520 }; // 2100

	/**
	 * Length of lunar month 1-12 of a lunar year: 29 or 30.
	 */
	public static int daysInMonth(int year, int month) {
		// Month m tests bit 0x10000 >> m: month 1 is 0x8000, month 12 is 0x10. The year must lie
		// in 1900-2100, or the index leaves the table.
		return (lunarInfo[year - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	private static int leapMonth(int year) {
		// The low four bits give the leap month, so 0 means the year has none.
		return lunarInfo[year - 1900] & 0xf;
	}

	private static int leapDays(int year) {
		// Bit 16 counts only when a leap month exists.
		return leapMonth(year) == 0 ? 0 : (lunarInfo[year - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	private static int daysInYear(int year) {
		// Start from twelve 29-day months (348) and add one per 30-day month. Seven long months
		// and no leap month give 355.
		int sum = 348;
		for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
			sum += (lunarInfo[year - 1900] & bit) != 0 ? 1 : 0;
		}
		return sum + leapDays(year);
	}

	/**
	 * Sets the calendar's lunar date and solar-term date from the given day, and returns the line
	 * shown for it: the date, the Ganzhi year with its zodiac, the lunar month and day, then the
	 * day's festivals and solar term.
	 */
	public static String formatDate(Context context, Calendar calendar, ChineseCalendar chineseCalendar) {
		// Both dates are set in UTC with no time of day, so the difference is a whole number of
		// days and no daylight-saving shift can cut one off.
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		day.clear();
		day.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		base.clear();
		// day 0: 31 January 1900, the first day of the first month of 1900
		base.set(1900, Calendar.JANUARY, 31);
		// This is a zero-based day count from the base. The date must not fall before the base.
		int offset = (int) ((day.getTimeInMillis() - base.getTimeInMillis()) / 86400000L);

		int year;
		int yearDays = 0;
		// Subtract whole lunar years until the count is zero or below. Zero means the first day of
		// the year the loop stopped at.
		for (year = 1900; year < 2101 && offset > 0; year++) {
			yearDays = daysInYear(year);
			offset -= yearDays;
		}
		// Overshoot means the day lies in the last year subtracted, so that year's length is added
		// back.
		if (offset < 0) {
			offset += yearDays;
			year--;
		}

		int leap = leapMonth(year);
		boolean isLeap = false;
		int month;
		int monthDays = 0;
		// Same walk over the months. The leap month is counted between months leap and leap + 1.
		for (month = 1; month < 13 && offset > 0; month++) {
			// the leap month follows the month it repeats
			if (leap > 0 && month == leap + 1 && !isLeap) {
				// Step back so the leap month carries the number of the month it repeats.
				--month;
				isLeap = true;
				monthDays = leapDays(year);
			} else {
				monthDays = daysInMonth(year, month);
			}
			// Here the regular month after the leap month is being counted, so the leap flag ends.
			if (isLeap && month == leap + 1) {
				isLeap = false;
			}
			offset -= monthDays;
		}
		// When the count lands exactly on leap + 1, the last month subtracted decides. After the
		// leap month, the day is the first day of regular month leap + 1. After regular month
		// leap, it is the first day of the leap month.
		if (offset == 0 && leap > 0 && month == leap + 1) {
			if (isLeap) {
				isLeap = false;
			} else {
				isLeap = true;
				--month;
			}
		}
		// Overshoot means the day lies in the last month subtracted.
		if (offset < 0) {
			offset += monthDays;
			--month;
		}

		chineseCalendar.lunarYear = year;
		chineseCalendar.lunarMonth = month;
		// offset is zero-based within the month, so the first day of the month is 1.
		chineseCalendar.lunarDay = offset + 1;
		chineseCalendar.isLeapMonth = isLeap;
		// The solar-term date is the Gregorian date in the calendar's own time zone, not the UTC
		// copy.
		chineseCalendar.solarTermYear = calendar.get(Calendar.YEAR);
		chineseCalendar.solarTermMonth = calendar.get(Calendar.MONTH);
		chineseCalendar.solarTermDay = calendar.get(Calendar.DAY_OF_MONTH);

		// The Gregorian part follows the device's date format. For 17 February 2026 under
		// Simplified Chinese the line ends in " 丙午(马) 正月初一 春节".
		StringBuilder sb = new StringBuilder(DateFormat.getDateFormat(context).format(calendar.getTime()));
		sb.append(' ').append(chineseCalendar.getCurrentGanzhiYear()).append('(').append(chineseCalendar.getYearZodiac()).append(')');
		sb.append(' ').append(chineseCalendar.getLunarMonth()).append(chineseCalendar.getLunarDateLabel(false));
		String[] days = { chineseCalendar.getFestival(), chineseCalendar.getCurrentSolarFestival(),
				chineseCalendar.getSolarTermOfYear(chineseCalendar.solarTermYear) };
		// Null or empty festival and term texts are left out, along with their space.
		for (String text : days) {
			if (!TextUtils.isEmpty(text)) {
				sb.append(' ').append(text);
			}
		}
		return sb.toString();
	}
}

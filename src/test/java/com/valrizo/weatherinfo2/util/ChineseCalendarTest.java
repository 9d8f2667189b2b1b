/*
 * Checks how ChineseCalendar maps Gregorian dates to lunar ones: across a leap month and a lunar
 * new year, day and month labels, lunar and solar festivals, solar terms, and sexagenary year
 * names with zodiac animals. The helper on hands a date and a fresh calendar to
 * LunarCalendarData.formatDate. That call fills the calendar and returns a line of text, which is
 * kept in a field. Tests then check the calendar's fields, the end of that line, or both.
 */
package com.valrizo.weatherinfo2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ChineseCalendarTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the text from the latest call to on. Assertions check only its end.
     */
    private String line;

    /**
     * Fields such as lunarYear are read only after formatDate has filled the calendar.
     * Calendar.set takes a zero-based month and keeps the current time of day.
     */
    private ChineseCalendar on(int year, int month, int day) {
        ChineseCalendar calendar = new ChineseCalendar(context);
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        line = LunarCalendarData.formatDate(context, date, calendar);
        return calendar;
    }

    /**
     * Joins year, month and day label, giving strings such as "2023 闰二月初一".
     */
    private static String lunarDate(ChineseCalendar calendar) {
        return calendar.lunarYear + " " + calendar.getLunarMonth() + calendar.getLunarDateLabel(false);
    }

    @Test
    public void convertsAcrossALeapMonthAndAYearBoundary() {
        // 22 March 2023 opens the leap second month. So 21 March is day 30 of the ordinary month,
        // and 19 April is day 29 of the leap one, the last day before the third month.
        assertEquals("2023 二月三十", lunarDate(on(2023, Calendar.MARCH, 21)));
        ChineseCalendar leap = on(2023, Calendar.MARCH, 22);
        assertEquals("2023 闰二月初一", lunarDate(leap));
        assertTrue(leap.isLeapMonth);
        assertTrue(line, line.endsWith(" 癸卯(兔) 闰二月初一"));
        assertEquals("2023 闰二月廿九", lunarDate(on(2023, Calendar.APRIL, 19)));
        assertEquals("2023 三月初一", lunarDate(on(2023, Calendar.APRIL, 20)));
        // The lunar year number stays 2025 until the new year on 17 February 2026, even though the
        // Gregorian year has already turned.
        assertEquals("2025 十二月廿九", lunarDate(on(2026, Calendar.FEBRUARY, 16)));
        assertEquals("2026 正月初一", lunarDate(on(2026, Calendar.FEBRUARY, 17)));
    }

    @Test
    public void labelsDaysAndMonths() {
        ChineseCalendar calendar = new ChineseCalendar(context);
        String[] days = new String[6];
        int[] numbers = {1, 10, 15, 20, 21, 30};
        for (int i = 0; i < numbers.length; i++) {
            // With both flags false, the label is the day's own name. Days 21 to 29 use 廿 and day
            // 30 uses 三十.
            days[i] = calendar.getLunarDayLabel(3, numbers[i], false, false);
        }
        assertEquals("初一 初十 十五 二十 廿一 三十", String.join(" ", days));
        // With the last flag true, day 1 is labelled with its month's name instead of 初一.
        assertEquals("三月", calendar.getLunarDayLabel(3, 1, false, true));
        // Day 31 does not exist in a lunar month, so it gives an empty label rather than an error.
        assertEquals("", calendar.getLunarDayLabel(3, 31, false, false));
        // Month 1 is 正月, not 一月, and the leap flag adds a leading 闰.
        assertEquals("正月 闰四月 十二月", calendar.getLunarMonthLabel(1, false) + " "
                + calendar.getLunarMonthLabel(4, true) + " " + calendar.getLunarMonthLabel(12, false));
    }

    @Test
    public void findsLunarAndSolarFestivals() {
        on(2026, Calendar.FEBRUARY, 17);
        assertTrue(line, line.endsWith(" 丙午(马) 正月初一 春节"));
        on(2026, Calendar.FEBRUARY, 16);
        assertTrue(line, line.endsWith(" 乙巳(蛇) 十二月廿九 除夕"));
        // The twelfth month of this year has 30 days, so 除夕 falls on day 30 (9 February) and not
        // on day 29.
        on(2024, Calendar.FEBRUARY, 8);
        assertFalse("29 of a 30-day twelfth month", line.contains("除夕"));
        on(2024, Calendar.FEBRUARY, 9);
        assertTrue(line, line.endsWith(" 十二月三十 除夕"));
        // 国庆节 follows the Gregorian date, while 中秋 follows the lunar one.
        on(2026, Calendar.OCTOBER, 1);
        assertTrue(line, line.endsWith(" 国庆节"));
        on(2025, Calendar.OCTOBER, 6);
        assertTrue(line, line.endsWith(" 八月十五 中秋"));
    }

    @Test
    public void findsSolarTermsOfBothCenturies() {
        // The term depends on the date set by on: 22 December 2026 gives 冬至 and the day before
        // gives "". The 1999 case covers a year of the earlier century.
        assertEquals("小寒", on(2026, Calendar.JANUARY, 5).getSolarTermOfYear(2026));
        assertEquals("冬至", on(2026, Calendar.DECEMBER, 22).getSolarTermOfYear(2026));
        assertEquals("", on(2026, Calendar.DECEMBER, 21).getSolarTermOfYear(2026));
        assertEquals("立春", on(1999, Calendar.FEBRUARY, 4).getSolarTermOfYear(1999));
        assertTrue(line, line.endsWith(" 立春"));
    }

    @Test
    public void namesGanzhiYearsAndZodiac() {
        ChineseCalendar calendar = new ChineseCalendar(context);
        // 1984 starts a sixty-year cycle at 甲子. 1900 falls 84 years earlier and lands on 庚子; both
        // years are rat years.
        assertEquals("甲子鼠", calendar.getGanzhiYear(1984) + calendar.getZodiacAnimal(1984));
        assertEquals("丙午马", calendar.getGanzhiYear(2026) + calendar.getZodiacAnimal(2026));
        assertEquals("庚子鼠", calendar.getGanzhiYear(1900) + calendar.getZodiacAnimal(1900));
    }
}

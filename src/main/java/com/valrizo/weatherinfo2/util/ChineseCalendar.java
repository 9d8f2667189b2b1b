/*
 * Turns a date that callers write into the public lunar and solarTerm fields into display strings:
 * lunar year, month and day labels, lunar and Gregorian festivals, the solar term, the zodiac
 * animal and the stem-branch year name. The first instance built loads the localized names from
 * resources into static arrays, and every later instance reuses them. Callers set lunarYear,
 * lunarMonth, lunarDay, isLeapMonth and the solarTerm fields before asking for labels, and
 * getDateParts returns null while any lunar field is still zero.
 */
package com.valrizo.weatherinfo2.util;

import android.content.Context;

import com.valrizo.weatherinfo.R;

import java.util.Locale;

/**
 * 中国农历(Chinese Calendar)
 */
public class ChineseCalendar {

	/**
	 * Used only to read string resources, and held for the life of the instance.
	 */
	private final Context context;
	
	/**
	 * 天干:甲、乙、丙、丁...
	 */
	private final static String[] heavenlyStems = { "甲", "乙", "丙", "丁", "戊", "己",
			"庚", "辛", "壬", "癸" };
	
	/**
	 * 地支:子、丑、寅、卯...
	 */
	private final static String[] earthlyBranches = { "子", "丑", "寅", "卯", "辰",
			"巳", "午", "未", "申", "酉", "戌", "亥" };
	
	/**
	 * Static caches shared by all instances and filled once by loadStrings: chineseNumbers has 12
	 * entries indexed 0 to 11, and chineseTenNames has 5 entries chosen by day / 10 in
	 * getLunarDayLabel.
	 */
	private static String[] chineseNumbers = null;
	private static String[] chineseTenNames = null;
	
	/**
	 * 12生肖
	 */
	private static String[] animalNames = null;
	
	/**
	 * 二十四节气名称
	 */
	private static String[] solarTermNames = null;
	
	/**
	 * Fragments joined by getLunarMonthLabel: an optional leap prefix, then zhengLabel for month 1
	 * or a number otherwise, then monthLabel.
	 */
	private static String leapMonthLabel = null;
	private static String monthLabel = null;
	private static String zhengLabel = null;
	
	/**
	 * 农历年号
	 */
	public int lunarYear = 0;
	
	/**
	 * 农历月份
	 */
	public int lunarMonth = 0;
	
	/**
	 * 农历天
	 */
	public int lunarDay = 0;
	
	/**
	 * 节气所在年份
	 */
	public int solarTermYear = 0;
	
	/**
	 * 节气所在月份
	 */
	public int solarTermMonth = 0;
	
	/**
	 * 节气所在天
	 */
	public int solarTermDay = 0;
	/**
	 * When true, getFestival returns an empty string and month labels get the leap prefix.
	 */
	public boolean isLeapMonth = false;
	
	/**
	 * per-year coefficient used when calculating solar terms
	 */
	public final double yearCoefficient;
	

	public ChineseCalendar(Context context) {
		yearCoefficient = 0.2422;
		this.context = context;
		loadStrings();
	}
	
	/**
	 * Each block runs only while its array or label is still null, so the strings come from the
	 * Context of whichever instance is built first; later instances reuse them unchanged, even
	 * under another locale.
	 */
	private void loadStrings() {
		if (chineseNumbers == null) {
			chineseNumbers = new String[12];
			chineseNumbers[0] = getResourceString(R.string.chineseNumber1);
			chineseNumbers[1] = getResourceString(R.string.chineseNumber2);
			chineseNumbers[2] = getResourceString(R.string.chineseNumber3);
			chineseNumbers[3] = getResourceString(R.string.chineseNumber4);
			chineseNumbers[4] = getResourceString(R.string.chineseNumber5);
			chineseNumbers[5] = getResourceString(R.string.chineseNumber6);
			chineseNumbers[6] = getResourceString(R.string.chineseNumber7);
			chineseNumbers[7] = getResourceString(R.string.chineseNumber8);
			chineseNumbers[8] = getResourceString(R.string.chineseNumber9);
			chineseNumbers[9] = getResourceString(R.string.chineseNumber10);
			chineseNumbers[10] = getResourceString(R.string.chineseNumber11);
			chineseNumbers[11] = getResourceString(R.string.chineseNumber12);
		}

		if (chineseTenNames == null) {
			chineseTenNames = new String[5];
			chineseTenNames[0] = getResourceString(R.string.chineseTen0);
			chineseTenNames[1] = getResourceString(R.string.chineseTen1);
			chineseTenNames[2] = getResourceString(R.string.chineseTen2);
			chineseTenNames[3] = getResourceString(R.string.chineseTen3);
			chineseTenNames[4] = getResourceString(R.string.chineseTen4);
		}

		if (animalNames == null) {
			animalNames = new String[12];
			animalNames[0] = getResourceString(R.string.animals0);
			animalNames[1] = getResourceString(R.string.animals1);
			animalNames[2] = getResourceString(R.string.animals2);
			animalNames[3] = getResourceString(R.string.animals3);
			animalNames[4] = getResourceString(R.string.animals4);
			animalNames[5] = getResourceString(R.string.animals5);
			animalNames[6] = getResourceString(R.string.animals6);
			animalNames[7] = getResourceString(R.string.animals7);
			animalNames[8] = getResourceString(R.string.animals8);
			animalNames[9] = getResourceString(R.string.animals9);
			animalNames[10] = getResourceString(R.string.animals10);
			animalNames[11] = getResourceString(R.string.animals11);
		}

		if (leapMonthLabel == null) {
			leapMonthLabel = getResourceString(R.string.leap_month);
		}

		if (monthLabel == null) {
			monthLabel = getResourceString(R.string.month);
		}

		if (zhengLabel == null) {
			zhengLabel = getResourceString(R.string.zheng);
		}

		if (solarTermNames == null) {
			solarTermNames = new String[24];
			solarTermNames[0] = getResourceString(R.string.terms0);// 小寒
			solarTermNames[1] = getResourceString(R.string.terms1);// 大寒
			solarTermNames[2] = getResourceString(R.string.terms2);// 立春
			solarTermNames[3] = getResourceString(R.string.terms3);// 雨水
			solarTermNames[4] = getResourceString(R.string.terms4);// 惊蛰
			solarTermNames[5] = getResourceString(R.string.terms5);// 春分
			solarTermNames[6] = getResourceString(R.string.terms6);// 清明
			solarTermNames[7] = getResourceString(R.string.terms7);// 谷雨
			solarTermNames[8] = getResourceString(R.string.terms8);// 立夏
			solarTermNames[9] = getResourceString(R.string.terms9);// 小满
			solarTermNames[10] = getResourceString(R.string.terms10);// 芒种
			solarTermNames[11] = getResourceString(R.string.terms11);// 夏至
			solarTermNames[12] = getResourceString(R.string.terms12);// 小暑
			solarTermNames[13] = getResourceString(R.string.terms13);// 大暑
			solarTermNames[14] = getResourceString(R.string.terms14);// 立秋
			solarTermNames[15] = getResourceString(R.string.terms15);// 处暑
			solarTermNames[16] = getResourceString(R.string.terms16);// 白露
			solarTermNames[17] = getResourceString(R.string.terms17);// 秋分
			solarTermNames[18] = getResourceString(R.string.terms18);// 寒露
			solarTermNames[19] = getResourceString(R.string.terms19);// 霜降
			solarTermNames[20] = getResourceString(R.string.terms20);// 立冬
			solarTermNames[21] = getResourceString(R.string.terms21);// 小雪
			solarTermNames[22] = getResourceString(R.string.terms22);// 大雪
			solarTermNames[23] = getResourceString(R.string.terms23);// 冬至
		}
	}

	private String getResourceString(int id) {
		return context.getString(id);
	}

	/**
	 * Lower-cases the country so that CN and cn both match. zh with CN, TW or HK, and pt with BR
	 * or PT, become combined tags such as zh-TW; any other locale, e.g. zh-SG or en-US, yields
	 * only its language code.
	 */
	private String currentLanguageTag() {
		Locale locale = Locale.getDefault();

		String language = locale.getLanguage();
		String country = locale.getCountry();

		country = country.toLowerCase();
		if ("zh".equals(language)) {
			if ("cn".equals(country)) {
				language = "zh-CN";
			} else if ("tw".equals(country)) {
				language = "zh-TW";
			} else if ("hk".equals(country)) {
				language = "zh-HK";
			}
		} else if ("pt".equals(language)) {
			if ("br".equals(country)) {
				language = "pt-BR";
			} else if ("pt".equals(country)) {
				language = "pt-PT";
			}
		}

		return language;
	}

	/**
	 * 某天属于的节日(农历)
	 */
	public String getFestival() {
		// Days in a leap month never report a lunar festival, so a repeated month does not show
		// the festival a second time.
		return this.isLeapMonth ? "" : getLunarFestival(this.lunarYear, this.lunarMonth, this.lunarDay);
	}

	/**
	 * 某天属于的节气
	 */
	public String getSolarTermOfYear(int year) {
		// Decides whether the Gregorian date in solarTermMonth (0-based) and solarTermDay is a
		// solar-term day of the given year, computing each term's day from an offset table and the
		// number of years since that table's base year.
		int gapY = 0;
		double[] coeffsTable = null;

		// Years from 2000 on use the 2000-based table and all others the 1900-based one; gapY
		// counts years from that base and is negative before 1900.
		if (year > 1999) {
			gapY = year - 2000;
			coeffsTable = LunarCalendarData.termOffsets2000;
		} else {
			gapY = year - 1900;
			coeffsTable = LunarCalendarData.termOffsets1900;
		}

		// Index i belongs to month i / 2: the chain below returns term i only when solarTermMonth
		// equals i / 2 and solarTermDay equals the day computed for i, reading the name from
		// resources rather than from solarTermNames.
		for (int i = 0; i < coeffsTable.length; i++) {
			// day = floor(gapY * 0.2422 + offset - gapY / 4), with integer division. For 2024,
			// gapY is 24, 24 * 0.2422 = 5.8128 and 24 / 4 = 6, so the day is floor(offset -
			// 0.1872).
			int calDay = (int) Math.floor(gapY * yearCoefficient
					+ coeffsTable[i] - (gapY / 4));

			// The first four terms subtract (gapY - 1) / 4 instead, which is one less whenever
			// gapY is a positive multiple of 4. For 2024 that is 23 / 4 = 5, giving floor(offset +
			// 0.8128).
			calDay = (i < 4) ? (int) Math.floor(gapY * yearCoefficient + coeffsTable[i] - ((gapY - 1) / 4)) : calDay;
			
			/** 小寒(1月上旬) */
			if (this.solarTermMonth == 0 && this.solarTermDay == calDay && i == 0) {
				return getResourceString(R.string.terms0);
			} 
			/** 大寒(1月下旬) */
			else if (this.solarTermMonth == 0 && this.solarTermDay == calDay && i == 1) {
				return getResourceString(R.string.terms1);
			} 
			/** 立春(2月上旬) */
			else if (this.solarTermMonth == 1 && this.solarTermDay == calDay && i == 2) {
				return getResourceString(R.string.terms2);
			} 
			/** 雨水(2月下旬) */
			else if (this.solarTermMonth == 1 && this.solarTermDay == calDay && i == 3) {
				return getResourceString(R.string.terms3);
			} 
			/** 惊蛰(3月上旬) */
			else if (this.solarTermMonth == 2 && this.solarTermDay == calDay && i == 4) {
				return getResourceString(R.string.terms4);
			}
			/** 春分(3月下旬) */
			else if (this.solarTermMonth == 2 && this.solarTermDay == calDay && i == 5) {
				return getResourceString(R.string.terms5);
			} 
			/** 清明(4月上旬) */
			else if (this.solarTermMonth == 3 && this.solarTermDay == calDay && i == 6) {
				return getResourceString(R.string.terms6);
			} 
			/** 谷雨(4月下旬) */
			else if (this.solarTermMonth == 3 && this.solarTermDay == calDay && i == 7) {
				return getResourceString(R.string.terms7);
			} 
			/** 立夏(5月上旬) */
			else if (this.solarTermMonth == 4 && this.solarTermDay == calDay && i == 8) {
				return getResourceString(R.string.terms8);
			} 
			/** 小满(5月下旬) */
			else if (this.solarTermMonth == 4 && this.solarTermDay == calDay && i == 9) {
				return getResourceString(R.string.terms9);
			} 
			/** 芒种(6月上旬) */
			else if (this.solarTermMonth == 5 && this.solarTermDay == calDay && i == 10) {
				return getResourceString(R.string.terms10);
			} 
			/** 夏至(6月下旬) */
			else if (this.solarTermMonth == 5 && this.solarTermDay == calDay && i == 11) {
				return getResourceString(R.string.terms11);
			} 
			/** 小暑(7月上旬) */
			else if (this.solarTermMonth == 6 && this.solarTermDay == calDay && i == 12) {
				return getResourceString(R.string.terms12);
			} 
			/** 大暑(7月下旬) */
			else if (this.solarTermMonth == 6 && this.solarTermDay == calDay && i == 13) {
				return getResourceString(R.string.terms13);
			} 
			/** 立秋(8月上旬) */
			else if (this.solarTermMonth == 7 && this.solarTermDay == calDay && i == 14) {
				return getResourceString(R.string.terms14);
			} 
			/** 处暑(8月下旬) */
			else if (this.solarTermMonth == 7 && this.solarTermDay == calDay && i == 15) {
				return getResourceString(R.string.terms15);
			} 
			/** 白露(9月上旬) */
			else if (this.solarTermMonth == 8 && this.solarTermDay == calDay && i == 16) {
				return getResourceString(R.string.terms16);
			} 
			/** 秋分(9月下旬) */
			else if (this.solarTermMonth == 8 && this.solarTermDay == calDay && i == 17) {
				return getResourceString(R.string.terms17);
			} 
			/** 寒露(10月上旬) */
			else if (this.solarTermMonth == 9 && this.solarTermDay == calDay && i == 18) {
				return getResourceString(R.string.terms18);
			} 
			/** 霜降(10月下旬) */
			else if (this.solarTermMonth == 9 && this.solarTermDay == calDay && i == 19) {
				return getResourceString(R.string.terms19);
			} 
			/** 立冬(11月上旬) */
			else if (this.solarTermMonth == 10 && this.solarTermDay == calDay && i == 20) {
				return getResourceString(R.string.terms20);
			} 
			/** 小雪(11月下旬) */
			else if (this.solarTermMonth == 10 && this.solarTermDay == calDay && i == 21) {
				return getResourceString(R.string.terms21);
			} 
			/** 大雪(12月上旬) */
			else if (this.solarTermMonth == 11 && this.solarTermDay == calDay && i == 22) {
				return getResourceString(R.string.terms22);
			} 
			/** 冬至(12月下旬) */
			else if (this.solarTermMonth == 11 && this.solarTermDay == calDay && i == 23) {
				return getResourceString(R.string.terms23);
			}
		}
		return "";
	}
	
	/**
	 * 阳历节日
	 * 
	 * @param month 月份(从0开始)
	 * @param day 日
	 */
	public String getSolarFestival(int month, int day) {
		// For example, month 9 day 1 is 1 October; any date not listed returns an empty string.
		if (month == 0 && day == 1) {
			return getResourceString(R.string.new_Year_day); // 元旦
		} else if (month == 1 && day == 14) {
			return getResourceString(R.string.valentin_day);// 情人节
		} else if (month == 2 && day == 8) {
			return getResourceString(R.string.women_day);// 妇女节
		} else if (month == 2 && day == 12) {
			return getResourceString(R.string.arbor_day);// 植树节
		} else if (month == 4 && day == 1) {
			return getResourceString(R.string.labol_day);// 劳动节
		} else if (month == 4 && day == 4) {
			return getResourceString(R.string.youth_day);// 青年节
		} else if (month == 5 && day == 1) {
			return getResourceString(R.string.children_day);// 儿童节
		} else if (month == 7 && day == 1) {
			return getResourceString(R.string.army_day);// 建军节
		} else if (month == 8 && day == 10) {
			return getResourceString(R.string.teacher_day);// 教师节
		} else if (month == 9 && day == 1) {
			return getResourceString(R.string.national_day);// 国庆节
		} else if (month == 11 && day == 25) {
			return getResourceString(R.string.christmas_day);// 圣诞节
		}
		return "";
	}

	/**
	 * 阴历节日
	 */
	public String getLunarFestival(int year, int month, int day) {
		// Unlike getSolarFestival, months here are 1-based: 1 is the first lunar month and 12 the
		// last.
		if (month == 1 && day == 1) {
			return getResourceString(R.string.chunjie);// 春节(正月初一)
		} else if (month == 1 && day == 15) {
			return getResourceString(R.string.yuanxiao);// 元宵(正月十五)
		} else if (month == 5 && day == 5) {
			return getResourceString(R.string.duanwu);// 端午(五月初五)
		} else if (month == 7 && day == 7) {
			return getResourceString(R.string.qixi);// 七夕(七月七日)
		} else if (month == 8 && day == 15) {
			return getResourceString(R.string.zhongqiu);// 中秋(八月十五)
		} else if (month == 9 && day == 9) {
			return getResourceString(R.string.chongyang);// 重阳(九月初九)
		} else if (month == 12 && day == 8) {
			return getResourceString(R.string.laba);// 腊八(腊月初八)
		} else if (month == 12 && day == 23) {
			return getResourceString(R.string.xiaonian);// 小年(腊月廿三)
		} else if (month == 12 && day == LunarCalendarData.daysInMonth(year, month)) {
			return getResourceString(R.string.chuxi);// 除夕(腊月最后一天)
		}
		return "";
	}

	public String getLunarDayLabel(int month, int day, boolean isLeapMonth,
			boolean showLeapMonthLabel) {
		// Days above 30 give an empty label. When the flag is set, day 1 shows the month label
		// instead of a day label.
		if (day > 30) {
			return "";
		} else if (day == 1 && showLeapMonthLabel) {
			return getLunarMonthLabel(month, isLeapMonth);
		} else if (day == 10) {
			return chineseTenNames[0] + chineseTenNames[1];
		} else if (day == 20) {
			return chineseTenNames[4] + chineseTenNames[1];
		} else {
			// The prefix comes from day / 10 and the digit from (day + 9) % 10, with index 0
			// holding the chineseNumber1 resource. Day 3 gives chineseTenNames[0] +
			// chineseNumbers[2], day 15 gives [1] + [4], and day 30 gives [3] + [9].
			return chineseTenNames[day / 10]
					+ chineseNumbers[(day + 9) % 10];
		}
	}

	public String getLunarMonthLabel(int month, boolean isLeapMonth) {
		StringBuilder sb = new StringBuilder();

		sb.append(isLeapMonth ? leapMonthLabel : "");
		// month must be 1 to 12, since month - 1 indexes the 12-entry array. A leap month 11 gives
		// leapMonthLabel + chineseNumbers[10] + monthLabel.
		sb.append((month == 1 ? zhengLabel : chineseNumbers[month - 1]));
		sb.append(monthLabel);

		return sb.toString();
	}

	public String getLunarDateLabel(boolean showMonthLabel) {
		return getLunarDayLabel(this.lunarMonth, this.lunarDay,
				this.isLeapMonth, showMonthLabel);
	}

	public String getCurrentSolarFestival() {
		// The solarTerm fields hold the Gregorian date with a 0-based month, which is the form
		// getSolarFestival expects.
		return getSolarFestival(this.solarTermMonth, this.solarTermDay);
	}

	/**
	 * 获取某年的生肖（Zodiac）
	 */
	public final String getZodiacAnimal(int year) {
		// For 2024 the index is 2020 % 12 = 4, so the result is animalNames[4]. Years below 4 give
		// a negative index.
		return animalNames[(year - 4) % animalNames.length];
	}

	/**
	 * 当前年份的生肖（Zodiac）
	 */
	public final String getYearZodiac() {
		return getZodiacAnimal(this.lunarYear);
	}

	public String formatNumber(int number) {
		return String.valueOf(number);
	}

	/**
	 * Returns current month in Chinese calendar
	 */
	public String getLunarMonth() {
		return getLunarMonthLabel(this.lunarMonth, this.isLeapMonth);
	}

	/**
	 * 某年的天干地支
	 * 
	 * @return 天干地支
	 */
	public String getGanzhiYear(int year) {
		// The index is year - 1864: for 2024 it is 160, so the stem index is 160 % 10 = 0 and the
		// branch index is 160 % 12 = 4, giving 甲辰. Both arrays are literals, so the result is
		// Chinese in every locale.
		int ganYear = year - 1900 + 36;
		return heavenlyStems[ganYear % 10]
				+ earthlyBranches[ganYear % 12];
	}

	/**
	 * 当前(农历)年份的天干地支
	 */
	public String getCurrentGanzhiYear() {
		return getGanzhiYear(this.lunarYear);
	}

	public String getLunarYear() {
		return formatNumber(this.lunarYear);
	}

	public String[] getDateParts() {
		// Zero in any lunar field means the date is unset. Otherwise the result holds year, month
		// label, day label (never the month label on day 1), lunar festival, Gregorian festival
		// and solar term, with an empty string where none applies.
		if (this.lunarYear != 0 && this.lunarMonth != 0 && this.lunarDay != 0) {
			return new String[] { 
					getLunarYear(),
					getLunarMonth(), 
					getLunarDateLabel(false), 
					getFestival(),
					getCurrentSolarFestival(), 
					getSolarTermOfYear(solarTermYear), 
			};
		}

		return null;
	}

	public boolean isChineseLocale() {
		boolean ret = false;

		String tag = currentLanguageTag();

		if (tag != null) {
			tag = tag.trim();
			// Only the three combined tags count, so a plain zh tag such as the one for zh-SG is
			// not treated as Chinese.
			ret = tag.equals("zh-CN") || tag.equals("zh-TW") || tag.equals("zh-HK");
		}

		return ret;
	}
}

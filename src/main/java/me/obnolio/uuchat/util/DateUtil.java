/*
 * Turns timestamps and date strings into display text and back. formatMessageTime and
 * formatSessionTime pick a pattern (time of day, yesterday, weekday or date) by comparing calendar
 * fields of the timestamp with the device clock and let SimpleDateFormat render it. format builds
 * relative phrases such as "5分钟前" from the millisecond gap using the truncating to* helpers.
 * toTimestamp feeds toConstellation and uses 0 for a failed parse. Each call makes its own
 * SimpleDateFormat, with Locale.CHINA only in the first three getters and the default locale
 * elsewhere.
 */
package me.obnolio.uuchat.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

	/**
	 * Durations in milliseconds; ONE_WEEK is 604,800,000.
	 */
	private static final long ONE_MINUTE = 60 * 1000;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_WEEK = 7 * ONE_DAY;
	/**
	 * Suffixes appended to a count in format, e.g. 5 + ONE_MINUTE_AGO gives "5分钟前".
	 */
	private static final String ONE_SECOND_AGO = "秒前";
	private static final String ONE_MINUTE_AGO = "分钟前";
	private static final String ONE_HOUR_AGO = "小时前";
	private static final String ONE_DAY_AGO = "天前";
	private static final String ONE_MONTH_AGO = "月前";
	private static final String ONE_YEAR_AGO = "年前";

	private DateUtil() {
	}

	/**
	 * getDatetime, getDate and getTime do the same thing: format the current moment with the given
	 * pattern under Locale.CHINA.
	 */
	public static String getDatetime(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(new Date());
	}

	public static String getDate(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(new Date());
	}

	public static String getTime(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(new Date());
	}

	public static String[] getDateAndTime(String dateFormat, String timeFormat) {
		// The two patterns are joined by a comma and the result split on commas, giving {date
		// part, time part} only while neither formatted part itself contains a comma.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat + "," + timeFormat);
		String datetime = sdf.format(new Date(System.currentTimeMillis()));
		return datetime.split(",");
	}

	public static long toTimestamp(String datetime, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Stays 0 on a parse failure, so 0 doubles as the failure signal and an input that really
		// denotes the epoch looks the same as one that failed.
		long timestamp = 0;
		try {
			Date date = sdf.parse(datetime);

			timestamp = date.getTime();
		} catch (ParseException e) {
		}
		return timestamp;
	}

	/**
	 * 格式化时间 1. str 时间字符串 2. formatStr 时间字符串格式 3. formatResult
	 * 需要结果时间字符串格式
	 **/
	public static String formateDate(String str, String formatStr, String formatResult) {
		// 输入时间字符串格式
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		Date date = null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable input is returned unchanged instead of reformatted.
			return str;
		}
		// 输出时间字符串格式
		return new SimpleDateFormat(formatResult).format(date);

	}

	public static String format(long timestamp, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date(timestamp);
		String dateString = sdf.format(date);
		// The timestamp is rendered with the pattern and parsed back by it, so detail finer than
		// the pattern is dropped first; with "yyyy-MM-dd" the gap is measured from that day's
		// midnight.
		return format(dateString, format);
	}

	public static String formatAudioTime(int milliseconds) {
		// Integer division truncates: 125,900 ms gives 125 s and "02:05"; minutes are not capped,
		// so 3,700,000 ms gives "61:40".
		int seconds = milliseconds / 1000;
		int minutes = seconds / 60;
		int second = seconds % 60;
		return String.format("%02d:%02d", minutes, second);
	}

	/**
	 * Picks a pattern for a chat timestamp: an earlier calendar year shows "yyyy-MM-dd", today
	 * "HH:mm", yesterday "昨天 HH:mm", two to seven days back the weekday plus time, older "MM-dd".
	 * The Chinese text goes straight into the pattern; it holds no pattern letters, so it prints
	 * as is.
	 */
	@SuppressWarnings("deprecation")
	public static String formatMessageTime(long timestamp) {
		Date date = new Date(timestamp);
		// The deprecated getYear, getMonth and getDate read the default time zone; only their
		// differences are used.
		int yearDelta = new Date().getYear() - date.getYear();

		String format = "MM-dd";

		if (yearDelta > 0) {
			format = "yyyy-MM-dd";
		} else {
			// 获取月份差:n个月前
			int monthDelta = new Date().getMonth() - date.getMonth();

			// 获取日期差:n天前
			int dayDelta = new Date().getDate() - date.getDate();

			// 获取时间差
			long timeDelta = new Date().getTime() - date.getTime();

			if (monthDelta == 0) {

				if (dayDelta == 0) {
					format = "HH:mm";
				} else if (dayDelta == 1) {
					format = "昨天 HH:mm";
				} else if (dayDelta < 8) {
					format = getWeek(date) + " HH:mm";
				} else {
					format = "MM-dd";
				}
			} else if (monthDelta == 1) {
				// Matches when today is the 1st and the date is the last day of the previous month;
				// other previous-month dates within seven days reach the weekday branch.
				if (new Date().getDate() == 1 && new Date(timestamp + ONE_DAY).getMonth() != date.getMonth()) {
					format = "昨天 HH:mm";
				} else if (timeDelta <= ONE_WEEK) {
					format = getWeek(date) + " HH:mm";
				} else {
					format = "MM-dd";
				}
			} else {
				// Two or more months back in the same year, or any later month, gives "MM-dd".
				format = "MM-dd";
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		return sdf.format(date);
	}

	/**
	 * Same decision as formatMessageTime, but the yesterday and weekday labels carry no time: "昨天"
	 * or "星期三".
	 */
	@SuppressWarnings("deprecation")
	public static String formatSessionTime(long timestamp) {
		Date date = new Date(timestamp);
		int yearDelta = new Date().getYear() - date.getYear();

		String format = "MM-dd";

		if (yearDelta > 0) {
			format = "yyyy-MM-dd";
		} else {
			// 获取月份差:n个月前
			int monthDelta = new Date().getMonth() - date.getMonth();

			// 获取日期差:n天前
			int dayDelta = new Date().getDate() - date.getDate();

			// 获取时间差
			long timeDelta = new Date().getTime() - date.getTime();

			if (monthDelta == 0) {

				if (dayDelta == 0) {
					format = "HH:mm";
				} else if (dayDelta == 1) {
					format = "昨天";
				} else if (dayDelta < 8) {
					format = getWeek(date);
				} else {
					format = "MM-dd";
				}
			} else if (monthDelta == 1) {
				if (new Date().getDate() == 1 && new Date(timestamp + ONE_DAY).getMonth() != date.getMonth()) {
					format = "昨天";
				} else if (timeDelta <= ONE_WEEK) {
					format = getWeek(date);
				} else {
					format = "MM-dd";
				}
			} else {
				format = "MM-dd";
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		return sdf.format(date);
	}

	public static String formatTime(long timestamp) {
		// 24-hour clock, minute precision, default locale.
		String format = "yyyy-MM-dd HH:mm";
		return formatTime(timestamp, format);
	}

	public static String formatTime(long timestamp, String format) {
		Date date = new Date(timestamp);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * 格式化评论界面的时间
	 * 
	 * @param timestamp
	 */
	public static String formatCommentTime(long timestamp) {
		// Comment times reuse the session-list labels.
		return formatSessionTime(timestamp);
	}

	public static String getWeek(Date date) {
		// Date.getDay counts 0 for Sunday through 6 for Saturday in the default time zone,
		// matching the cases below.
		int dayOfWeek = date.getDay();
		String week = "";
		switch (dayOfWeek) {
		case 0:
			week = "星期日";
			break;
		case 1:
			week = "星期一";
			break;
		case 2:
			week = "星期二";
			break;
		case 3:
			week = "星期三";
			break;
		case 4:
			week = "星期四";
			break;
		case 5:
			week = "星期五";
			break;
		case 6:
			week = "星期六";
			break;
		}
		return week;
	}

	/**
	 * 格式化为相对当前时间的描述, 如"x秒前"、"昨天"、"x天前"; 解析失败返回null
	 */
	public static String format(final String datetime, final String format) {
		String sdatetime = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		try {
			Date targetDate = simpleDateFormat.parse(datetime);
			long currentDate = new Date().getTime();
			// A future timestamp gives a negative delta, lands in the first branch and is shown as
			// "1秒前" through the clamp.
			long deltaDate = currentDate - targetDate.getTime();

			if (deltaDate < ONE_MINUTE) {
				long seconds = toSeconds(deltaDate);
				sdatetime = (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
			} else if (deltaDate < 45 * ONE_MINUTE) {
				long minutes = toMinutes(deltaDate);
				sdatetime = (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
			} else if (deltaDate < ONE_DAY) {
				long hours = toHours(deltaDate);
				sdatetime = (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
			} else if (deltaDate < 2 * ONE_DAY) {
				sdatetime = "昨天";
			} else if (deltaDate < 30 * ONE_DAY) {
				long days = toDays(deltaDate);
				sdatetime = (days <= 0 ? 1 : days) + ONE_DAY_AGO;
			} else if (deltaDate < 12 * 4 * ONE_WEEK) {
				long months = toMonths(deltaDate);
				sdatetime = (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
			} else {
				long years = toYears(deltaDate);
				sdatetime = (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
			}

			return sdatetime;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each step truncates; months and years are fixed 30- and 365-day spans.
	 */
	private static long toSeconds(long date) {
		return date / 1000L;
	}

	private static long toMinutes(long date) {
		return toSeconds(date) / 60L;
	}

	private static long toHours(long date) {
		return toMinutes(date) / 60L;
	}

	private static long toDays(long date) {
		return toHours(date) / 24L;
	}

	private static long toMonths(long date) {
		return toDays(date) / 30L;
	}

	private static long toYears(long date) {
		return toDays(date) / 365L;
	}

	public static String toConstellation(String birthday, String fromat) {
		String constellation = null;
		// A birthday that fails to parse, or parses to the epoch, yields null.
		long bt = toTimestamp(birthday, fromat);
		if (bt != 0) {
			// Index 0 and index 12 are both Capricorn so that early January and late December both
			// land on it.
			String[] constellationArr = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
					"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };
			// Entry m-1 is the last day of month m that still belongs to the previous sign.
			int[] constellationEdgeDay = { 19, 18, 20, 20, 20, 21, 22, 22, 22, 22, 21, 21 };
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(bt);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// January 10 gives 10 ≤ 19 and index 0 (摩羯座); January 25 stays at index 1 (水瓶座);
			// December 25 is past 21 and stays at index 12 (魔羯座).
			if (day <= constellationEdgeDay[month - 1]) {
				month = month - 1;
			}
			if (month >= 0) {
				constellation = constellationArr[month];
			}
		}
		return constellation;
	}

	/**
	 * Counts calendar years only: someone born on December 31 is reported as 1 on the next January
	 * 1.
	 */
	public static int toAge(long birthday) {
		int age;
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(birthday));
		int y = cal.get(Calendar.YEAR);

		cal.setTime(new Date(System.currentTimeMillis()));
		int yNow = cal.get(Calendar.YEAR);
		age = yNow - y;
		return age;
	}
}

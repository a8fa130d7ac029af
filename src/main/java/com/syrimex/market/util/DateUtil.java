package com.syrimex.market.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 时间的工具类。
 *
 */
public final class DateUtil {

	/** TimeZone for Apps. */
	public static TimeZone defaultTimeZone = TimeZone.getTimeZone("Asia/Shanghai");

	/**
	 * 静态SimpleDateFormat缓存。
	 *
	 * <p>按格式缓存SimpleDateFormat，避免每次格式化都生成新对象。
	 */
	private static ConcurrentHashMap<String, SimpleDateFormat> formatCache = new ConcurrentHashMap<String, SimpleDateFormat>();

	/**
	 * 默认的SimpleDateFormat。
	 */
	private static final SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

	/**
	 * 以{@link Locale#US}将时间转换为设定格式的字符串。
	 *
	 * @param time ms
	 * @param format 时间格式(如"yyyy-MM-dd HH:mm")
	 * @return 代表指定日期的格式化字符串。
	 */
	public static String format(long time, String format) {
		Date date = new Date(time);
		Locale locale = Locale.US;

		SimpleDateFormat sdf;
		if (locale == null) {
			sdf = formatCache.get(format);
			if (sdf == null) {
				sdf = new SimpleDateFormat(format, Locale.US);
				formatCache.put(format, sdf);
			}
		} else {
			// The cache key joins the pattern and locale, so the same pattern under different
			// locales gets separate formatters.
			sdf = formatCache.get(format + locale);
			if (sdf == null) {
				sdf = new SimpleDateFormat(format, locale);
				formatCache.put(format + locale, sdf);
			}
		}
		return sdf.format(date);
	}

	/**
	 * 将时间数据转换为yyyy-MM-dd HH:mm格式的字符串。
	 *
	 * @param time 要转换的时间，以毫秒为单位。
	 * @return 时间数据转换而成的字符串。
	 */
	public static String formatMinute(long time) {
		// SimpleDateFormat uses the JVM default time zone, not defaultTimeZone.
		return DEFAULT_FORMAT.format(new Date(time));
	}

	/**
	 * The same for a time given as text (a JSON field): milliseconds, or a date string as reformat
	 * takes it; null gives "".
	 */
	public static String formatMinute(String time) {
		try {
			return formatMinute(Long.parseLong(time));
		} catch (NumberFormatException e) {
			return time != null ? reformat(time) : "";
		}
	}

	/**
	 * 将日期字符串重新格式化为yyyy-MM-dd HH:mm。
	 *
	 * @param dateStr yyyy-MM-dd HH:mm格式的日期字符串。
	 * @return 格式化后的字符串，解析失败时返回空字符串。
	 */
	public static String reformat(String dateStr) {
		try {
			// Lenient parsing then formatting pads single-digit fields to the fixed pattern; a
			// null dateStr throws NullPointerException, which is not caught here.
			return DEFAULT_FORMAT.format(DEFAULT_FORMAT.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Format duration string.
	 *
	 * @param millis the duration, in millis.
	 * @return formatted duration.
	 */
	public static String formatDuration(long millis) {
		// E.g. 3,725,000 ms gives 3725 s, 62 min, 1 h and "1 h 2 min 5 s"; 3,605,000 ms gives
		// "1 h 0 min 5 s"; under 1000 ms gives "0 s".
		long seconds = millis / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		StringBuilder builder = new StringBuilder();
		if (hours > 0) {
			builder.append(hours);
			builder.append(" h ");
		}
		if (minutes > 0) {
			builder.append(minutes % 60);
			builder.append(" min ");
		}
		if (seconds > 0) {
			builder.append(seconds % 60);
			builder.append(" s");
		}
		if (builder.length() == 0) {
			builder.append("0 s");
		}
		return builder.toString();
	}
}

package com.alvavia.sfip.module.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as text in one format, yyyy-MM-dd HH:mm:ss.
 */
public class DateUtil {
	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String now() {
		return toStrFromDate(new Date(), PATTERN);
	}

	/**
	 * @throws IllegalArgumentException when the text is not in the format
	 */
	public static Date toDateFromStr(String str) {
		try {
			return new SimpleDateFormat(PATTERN).parse(str);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static String toStrFromDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String toStrFromLongDate(long millis) {
		return toStrFromDate(new Date(millis), PATTERN);
	}
}

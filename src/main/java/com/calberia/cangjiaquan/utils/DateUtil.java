package com.calberia.cangjiaquan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text conversions.
 */
public class DateUtil {

	/**
	 * Rewrites a date text in the given style. The text may be in any DateStyle layout or a Unix
	 * time (seconds or ms); text that is none of these comes back unchanged.
	 */
	public static String StringToString(String date, DateStyle style) {
		Date d = parse(date);
		if (d == null) {
			return date;
		}
		return new SimpleDateFormat(style.getValue(), Locale.CHINA).format(d);
	}

	private static Date parse(String date) {
		if (CommonUtils.isNull(date)) {
			return null;
		}
		String text = date.trim();
		if (text.matches("\\d{9,13}")) {
			long time = Long.parseLong(text);
			return new Date(text.length() <= 10 ? time * 1000 : time);
		}
		for (DateStyle style : DateStyle.values()) {
			SimpleDateFormat format = new SimpleDateFormat(style.getValue(), Locale.CHINA);
			format.setLenient(false);
			try {
				return format.parse(text);
			} catch (ParseException e) {
				// try the next layout
			}
		}
		return null;
	}
}

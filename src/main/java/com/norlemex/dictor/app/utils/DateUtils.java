/*
 * Formats and parses with a fresh SimpleDateFormat per call, since that class is not thread-safe,
 * in the device's default time zone.
 */
package com.norlemex.dictor.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as yyyy.MM.dd, times as yyyy.MM.dd HH:mm.
 */
public class DateUtils {
	private static final String DATE = "yyyy.MM.dd";
	private static final String TIME = "yyyy.MM.dd HH:mm";

	/**
	 * Parses a yyyy.MM.dd date; null if the text is not one.
	 */
	public static Date toDate(String date) {
		try {
			// A null date throws NullPointerException rather than returning null, and lenient
			// parsing accepts out-of-range parts, so month 13 rolls into the next year's January.
			return new SimpleDateFormat(DATE).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getStringDate(Date date) {
		return new SimpleDateFormat(DATE).format(date);
	}

	public static String getStringDate(long time) {
		return getStringDate(new Date(time));
	}

	/**
	 * Unlike getStringDate(long), includes hours and minutes.
	 */
	public static String getStringDate1(long time) {
		return getStringTime(new Date(time));
	}

	public static String getStringTime(Date date) {
		return new SimpleDateFormat(TIME).format(date);
	}
}

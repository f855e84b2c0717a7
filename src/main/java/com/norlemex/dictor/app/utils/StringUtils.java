/*
 * Two static text helpers for phone numbers: a format check and a display mask.
 */
package com.norlemex.dictor.app.utils;

public class StringUtils {
	/**
	 * 11 digits starting with 1.
	 */
	public static boolean isMobile(String mobile) {
		// matches needs the whole string to fit, so spaces or a country prefix fail.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/**
	 * Masks the middle of the text with '*', keeping its first third (rounded down) and last third
	 * (rounded up): "13812345678" gives "138****5678". Null stays null.
	 */
	public static String replaceRar(String text) {
		if (text == null) {
			return null;
		}
		int n = text.length();
		int front = n / 3;
		// For 1 char front and back are 0 and the char becomes "*"; for 2 chars front 0, back 1,
		// giving "*" plus the last char.
		int back = (n + 1) / 3;
		StringBuilder sb = new StringBuilder(text.substring(0, front));
		for (int i = front; i < n - back; i++) {
			sb.append('*');
		}
		return sb.append(text.substring(n - back)).toString();
	}
}

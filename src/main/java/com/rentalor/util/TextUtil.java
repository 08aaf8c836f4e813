package com.rentalor.util;

/**
 * Text helpers.
 */
public class TextUtil {

	/**
	 * True for null or "" (no trim).
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Weibo length: a non-ASCII character counts 1, two ASCII characters count 1, rounded up.
	 */
	public static int calculateWeiboLength(CharSequence text) {
		int half = 0;
		for (int i = 0; i < text.length(); i++) {
			half += text.charAt(i) < 128 ? 1 : 2;
		}
		return (half + 1) / 2;
	}
}

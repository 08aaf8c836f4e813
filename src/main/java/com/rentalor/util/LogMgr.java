/*
 * Forwards logs to android.util.Log only while the static DEBUG flag is true; d(msg) uses the
 * fixed tag.
 */
package com.rentalor.util;

import android.util.Log;

/**
 * Wrapper over android.util.Log with a debug switch.
 */
public class LogMgr {
	public static boolean DEBUG = true;
	private static final String TAG = "rentalor";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf turns a null message into "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, Throwable e) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(e), e);
		}
	}
}

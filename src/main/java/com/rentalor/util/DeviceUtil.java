/*
 * Static reads of device state through the application context: connectivity, screen width, device
 * id and whether a given package is installed.
 */
package com.rentalor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.rentalor.context.ExApplication;

/**
 * Device state: network, screen, IMEI, installed clients.
 */
public class DeviceUtil {

	public static boolean isNetworkEnable() {
		ConnectivityManager cm = (ConnectivityManager) ExApplication.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null; a network that exists but is not connected also counts as
		// disabled.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkDisable() {
		return !isNetworkEnable();
	}

	public static int getScreenWidth() {
		return ExApplication.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * "" when the device id is not readable.
	 */
	public static String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) ExApplication.getContext().getSystemService(
					Context.TELEPHONY_SERVICE);
			// getDeviceId may return null or throw without the phone-state permission; both cases
			// give "".
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * True when the Sina Weibo client is installed.
	 */
	public static boolean hasSinaWeiboClient() {
		try {
			// Only whether the lookup succeeds matters; the returned package info is discarded.
			ExApplication.getContext().getPackageManager().getPackageInfo("com.sina.weibo", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

package com.rentalor.util;

import android.widget.Toast;

import com.rentalor.context.ExApplication;

/**
 * Short toasts on the application context.
 */
public class ToastUtil {

	public static void showToast(int resId) {
		showToast(ExApplication.getContext().getString(resId));
	}

	/**
	 * The string resource formatted with args.
	 */
	public static void showToast(int resId, Object... args) {
		showToast(ExApplication.getContext().getString(resId, args));
	}

	public static void showToast(String text) {
		Toast.makeText(ExApplication.getContext(), text, Toast.LENGTH_SHORT).show();
	}
}

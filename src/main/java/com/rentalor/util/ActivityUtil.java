package com.rentalor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.rentalor.context.ExApplication;

public class ActivityUtil {

	/**
	 * Opens the URL with ACTION_VIEW from the application context, in a new task as that context
	 * needs. Any failure is only printed.
	 */
	public void startUriActivity(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ExApplication.getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startActAnim(Activity activity, final int enterAnim, final int exitAnim) {
		// overridePendingTransition exists from API 5. The anonymous wrapper keeps the call out of
		// this method's body.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			new Object() {
				public void overridePendingTransition(Activity act, int enterAnim, int exitAnim) {
					act.overridePendingTransition(enterAnim, exitAnim);
				}
			}.overridePendingTransition(activity, enterAnim, exitAnim);
		}
	}

}

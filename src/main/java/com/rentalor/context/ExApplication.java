package com.rentalor.context;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application Context in a static field for the context-free helpers.
 */
public class ExApplication extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}
}

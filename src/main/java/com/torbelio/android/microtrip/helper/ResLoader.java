/*
 * Resolves resources through the application Context, which a static initializer captures once
 * when this class first loads. MicroTripApplication.getContext() must therefore already return a
 * Context at that moment. Each method then looks up identifiers, strings, colors or dimensions
 * through that shared Context.
 */
package com.torbelio.android.microtrip.helper;

import android.content.Context;

import com.torbelio.android.microtrip.MicroTripApplication;

/**
 * 动态载入资源, 使用Application的Context
 */
public class ResLoader {

	private static Context sContext = null;

	public static final String TYPE_DEF_LAYOUT = "layout";
	public static final String TYPE_DEF_ID = "id";
	public static final String TYPE_DEF_STRING = "string";
	public static final String TYPE_DEF_DRAWABLE = "drawable";

	static {
		sContext = MicroTripApplication.getContext();
	}

	public static int getResIdentifier(String name, String defType) {
		// defType is one of the TYPE_DEF_ constants. Android returns 0 when no resource matches.
		return sContext.getResources().getIdentifier(name, defType, sContext.getPackageName());
	}

	public static String getStringById(int stringId) {
		return sContext.getString(stringId);
	}

	public static int getColorById(int colorId) {
		return sContext.getResources().getColor(colorId);
	}

	public static float getDimentionById(int dimenId) {
		return sContext.getResources().getDimension(dimenId);
	}

}

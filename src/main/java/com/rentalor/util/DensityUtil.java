/*
 * Converts dp to pixels, rounded: 10dp at density 1.5 gives (int) 15.5 = 15.
 */
package com.rentalor.util;

import com.rentalor.context.ExApplication;

/**
 * dp to px.
 */
public class DensityUtil {

	public static int dip2px(float dp) {
		float density = ExApplication.getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}

package com.rentalor.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.rentalor.context.ExApplication;

/**
 * View helpers.
 */
public class ViewUtil {

	public static View inflateLayout(int layoutRid) {
		return LayoutInflater.from(ExApplication.getContext()).inflate(layoutRid, null);
	}

	/**
	 * An empty spacer of the given height, for a ListView header or footer.
	 */
	public static View inflateSpaceView(int dp) {
		View view = new View(ExApplication.getContext());
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(dp)));
		return view;
	}
}

/*
 * A pager adapter whose data are already-built views; createItem returns the stored view at the
 * position instead of inflating a new one.
 */
package com.torbelio.android.microtrip.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.rentalor.adapter.CustomizePageAdapter;

/**
 * 功能：引导页适配器
 * 
 */
public class GuideStartPageAdapter extends CustomizePageAdapter<View> {
	@Override
	protected View createItem(ViewGroup container, int position) {
		return getData().get(position);
	}
}

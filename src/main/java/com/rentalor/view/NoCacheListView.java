/*
 * A ListView whose two constructors each turn off the scrolling cache right after the superclass
 * has been set up.
 */
package com.rentalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 关闭滚动缓存的ListView
 */
public class NoCacheListView extends ListView {

	public NoCacheListView(Context context) {
		super(context);
		setScrollingCacheEnabled(false);
	}

	public NoCacheListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScrollingCacheEnabled(false);
	}
}

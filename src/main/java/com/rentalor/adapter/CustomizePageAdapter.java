/*
 * Pager adapter whose pages are the views that subclasses build in createItem. instantiateItem
 * attaches that view and returns it as the page key, so isViewFromObject compares by identity and
 * destroyItem detaches the same object.
 */
package com.rentalor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.rentalor.context.ExApplication;

import java.util.List;

/**
 * Pager adapter over a data list; subclasses create the page view for a position.
 */
public abstract class CustomizePageAdapter<T> extends PagerAdapter {

	private List<T> mData;

	public CustomizePageAdapter() {
	}

	protected abstract View createItem(ViewGroup container, int position);

	public void setData(List<T> data) {
		mData = data;
	}

	public List<T> getData() {
		return mData;
	}

	protected Context getContext() {
		return ExApplication.getContext();
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager shows nothing until setData is given a
		// list.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = createItem(container, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast holds because instantiateItem only ever returns the View it added.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Pages are rebuilt after setData and notifyDataSetChanged.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

package com.rentalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentalor.context.ExApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a data list. Subclasses create a row once and refresh it for each position.
 * The data setters never notify; callers call notifyDataSetChanged themselves.
 */
public abstract class CustomizeAdapter<T> extends BaseAdapter {

	private List<T> mData;
	private OnAdapterClickListener mOnAdapterClickListener;

	public interface OnAdapterClickListener {
		void onAdapterClick(int position, View v);
	}

	public CustomizeAdapter() {
	}

	protected abstract View createConvertView(int position, ViewGroup parent);

	protected abstract void freshConvertView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createConvertView(position, parent);
		}
		freshConvertView(position, convertView, parent);
		return convertView;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	/**
	 * null when the position is out of range.
	 */
	@Override
	public T getItem(int position) {
		return position >= 0 && position < getCount() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the caller's list.
	 */
	public void setData(List<T> data) {
		mData = data;
	}

	public List<T> getData() {
		return mData;
	}

	public void addAll(List<T> data) {
		if (mData == null) {
			mData = new ArrayList<T>();
		}
		mData.addAll(data);
	}

	public void removeAll() {
		if (mData != null) {
			mData.clear();
		}
	}

	public void remove(int position) {
		if (position >= 0 && position < getCount()) {
			mData.remove(position);
		}
	}

	public void remove(T item) {
		if (mData != null) {
			mData.remove(item);
		}
	}

	protected Context getContext() {
		return ExApplication.getContext();
	}

	protected LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(getContext());
	}

	public void setOnAdapterClickListener(OnAdapterClickListener listener) {
		mOnAdapterClickListener = listener;
	}

	/**
	 * Reports clicks on view with the current position. A null listener means the adapter-wide one.
	 */
	protected void setOnViewClickListener(final int position, View view, final OnAdapterClickListener listener) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnAdapterClickListener l = listener != null ? listener : mOnAdapterClickListener;
				if (l != null) {
					l.onAdapterClick(position, v);
				}
			}
		});
	}
}

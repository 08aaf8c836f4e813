/*
 * Renders Comment rows in two steps. createConvertView inflates a row, tags it with a
 * CommentItemCache and installs a listener that turns loaded avatars into round bitmaps.
 * freshConvertView fills that row from the comment at the given position and picks a background by
 * the row's place in the list. The cache looks up each child view only on first use and keeps the
 * result.
 */
package com.torbelio.android.microtrip.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalor.adapter.CustomizeAdapter;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.ImageUtil;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.Comment;

public class CommentAdapter extends CustomizeAdapter<Comment> {
	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = getLayoutInflater().inflate(R.layout.comment_item,
				null);
		CommentItemCache itemCache = new CommentItemCache(convertView);
		convertView.setTag(itemCache);
		// The listener is installed once per inflated row and rounds any loaded bitmap; a null
		// bitmap passes through as null.
		itemCache.getIvPortrait().setAsyncImageListener(new AsyncImageView.AsyncImageListener() {
			
			@Override
			public Bitmap onImageLocalBitmap(String bitmapUrl, Bitmap bitmap) {
				return bitmap == null ? null : ImageUtil.toRoundBitmap(bitmap);
			}
		});
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView,ViewGroup parent) {
		// This relies on the tag set in createConvertView, so the passed view must have been
		// created by this adapter.
		CommentItemCache itemCache = (CommentItemCache) convertView.getTag();
		Comment comment = getData().get(position);
		itemCache.getTvUserName().setText(
				comment.getValue(Comment.TCommentElement.username));
		itemCache.getTvContent().setText(
				comment.getValue(Comment.TCommentElement.comment));
		itemCache.getIvPortrait().setAsyncCacheImage(
				comment.getValue(Comment.TCommentElement.avatar));
		itemCache.getTvDateTime().setText(comment.getValue(Comment.TCommentElement.dateStr));
		// A lone row gets the single background; otherwise the first row gets up, the last gets
		// down and the rest get mid. For example, three comments at positions 0, 1 and 2 get up,
		// mid and down.
		int count = getCount();
		if (count == 1) {
			itemCache.getRootView().setBackgroundResource(
					R.drawable.bg_item_single_selector);
		} else {
			if (position == 0) {
				itemCache.getRootView().setBackgroundResource(
						R.drawable.bg_item_up_selector);
			} else if (position == count - 1) {
				itemCache.getRootView().setBackgroundResource(
						R.drawable.bg_item_down_selector);
			} else {
				itemCache.getRootView().setBackgroundResource(
						R.drawable.bg_item_mid_selector);
			}
		}
	}

	/**
	 * Each getter runs findViewById on first use and returns the stored view afterwards; a lookup
	 * that returned null is tried again on the next call.
	 */
	private class CommentItemCache {
		private View mBaseView;
		private AsyncImageView mIvPortrait;
		private TextView mTvUserName;
		private TextView mTvContent;
		private View mRootView;
		private TextView mTvDateTime;

		public CommentItemCache(View baseView) {
			mBaseView = baseView;
		}

		public AsyncImageView getIvPortrait() {
			if (mIvPortrait == null) {
				mIvPortrait = (AsyncImageView) mBaseView
						.findViewById(R.id.comment_item_iv_portrait);
			}
			return mIvPortrait;
		}

		public TextView getTvUserName() {
			if (mTvUserName == null) {
				mTvUserName = (TextView) mBaseView
						.findViewById(R.id.comment_item_tv_user_name);
			}
			return mTvUserName;
		}

		public TextView getTvContent() {
			if (mTvContent == null) {
				mTvContent = (TextView) mBaseView
						.findViewById(R.id.comment_item_tv_content);
			}
			return mTvContent;
		}

		public View getRootView() {
			if (mRootView == null) {
				mRootView = mBaseView.findViewById(R.id.comment_item_root);
			}
			return mRootView;
		}

		public TextView getTvDateTime() {
			if (mTvDateTime == null) {
				mTvDateTime = (TextView) mBaseView
						.findViewById(R.id.comment_item_tv_datetime);
			}
			return mTvDateTime;
		}
	}
}

/*
 * Renders Notice rows in the same two steps as the other list adapters. createConvertView inflates
 * a row, tags it with a NoticeItemCache and installs a bitmap-rounding listener on the portrait
 * view. freshConvertView fills the photo, user name, date and message from the notice at the
 * position, then chooses a background by the row's place in the list. The cache resolves each
 * child view lazily and keeps it.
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
import com.torbelio.android.microtrip.bean.Notice;

public class MyNoticeAdapter extends CustomizeAdapter<Notice> {
	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = getLayoutInflater().inflate(R.layout.my_notice_item, null);
		NoticeItemCache itemCache = new NoticeItemCache(convertView);
		convertView.setTag(itemCache);
		// Any bitmap loaded into the portrait view is rounded; a null bitmap stays null.
		itemCache.getIvPortrait().setAsyncImageListener(new AsyncImageView.AsyncImageListener() {

			@Override
			public Bitmap onImageLocalBitmap(String bitmapUrl, Bitmap bitmap) {
				return bitmap == null ? null : ImageUtil.toRoundBitmap(bitmap);
			}
		});
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		NoticeItemCache itemCache = (NoticeItemCache) convertView.getTag();
		Notice notice = getData().get(position);
		// The notice photo URL is loaded into the picture view, passing ic_camera as the drawable
		// argument.
		itemCache.getIvPic().setAsyncCacheImage(notice.getValue(Notice.TNoticeElement.photourl), R.drawable.ic_camera);
		itemCache.getTvUserName().setText(notice.getValue(Notice.TNoticeElement.username));
		itemCache.getTvDateTime().setText(notice.getValue(Notice.TNoticeElement.dateStr));
		itemCache.getTvContent().setText(notice.getValue(Notice.TNoticeElement.message));
		// The same background rule as the comment list, with the branches in reverse order. For
		// example, two notices get up and then down with no mid, while a single notice gets the
		// single background.
		int count = getCount();
		if (count != 1) {
			if (position == 0) {
				itemCache.getRootView().setBackgroundResource(R.drawable.bg_item_up_selector);
			} else if (position == count - 1) {
				itemCache.getRootView().setBackgroundResource(R.drawable.bg_item_down_selector);
			} else {
				itemCache.getRootView().setBackgroundResource(R.drawable.bg_item_mid_selector);
			}
		} else {
			itemCache.getRootView().setBackgroundResource(R.drawable.bg_item_single_selector);
		}
	}

	/**
	 * Each getter finds its child view once and returns the stored reference afterwards; a null
	 * lookup is retried on the next call.
	 */
	private class NoticeItemCache {
		private View mBaseView;
		private AsyncImageView mIvPortrait;
		private AsyncImageView mIvPic;
		private TextView mTvUserName;
		private TextView mTvDateTime;
		private TextView mTvContent;
		private View mRootView;

		public NoticeItemCache(View baseView) {
			mBaseView = baseView;
		}

		public AsyncImageView getIvPortrait(){
			if(mIvPortrait == null){
				mIvPortrait = (AsyncImageView)mBaseView.findViewById(R.id.my_notice_item_iv_portrait);
			}
			return mIvPortrait;
		}

		public AsyncImageView getIvPic(){
			if(mIvPic == null){
				mIvPic = (AsyncImageView)mBaseView.findViewById(R.id.my_notice_item_iv_pic);
			}
			return mIvPic;
		}

		public TextView getTvUserName(){
			if(mTvUserName == null){
				mTvUserName = (TextView)mBaseView.findViewById(R.id.my_notice_item_tv_user_name);
			}
			return mTvUserName;
		}

		public TextView getTvContent(){
			if(mTvContent == null){
				mTvContent = (TextView)mBaseView.findViewById(R.id.my_notice_item_tv_content);
			}
			return mTvContent;
		}

		public TextView getTvDateTime(){
			if(mTvDateTime == null){
				mTvDateTime = (TextView)mBaseView.findViewById(R.id.my_notice_item_tv_date_time);
			}
			return mTvDateTime;
		}

		public View getRootView(){
			if(mRootView == null){
				mRootView = mBaseView.findViewById(R.id.my_notice_item_root);
			}
			return mRootView;
		}
	}
}

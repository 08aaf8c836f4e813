package com.torbelio.android.microtrip.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentalor.adapter.CustomizeAdapter;
import com.rentalor.asyncimage.AsyncImageView;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.PhotoItem;

public class PhotoItemAdapter extends CustomizeAdapter<PhotoItem> {
	
	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		PhotoItemView item = new PhotoItemView(getContext());
		// Each cell fills its grid slot in both width and height.
		item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
		return item;
	}

	@Override
	protected void freshConvertView(int position, View convertView,ViewGroup parent) {
		// The check state is read fresh from the data on every refresh, so it never depends on
		// what the cell showed before.
		boolean flag = getData().get(position).isSelect();
		((PhotoItemView) convertView).setChecked(flag);
		((PhotoItemView) convertView).getAsyncImageView().setAsyncCacheScaleImage("thumbnails://" + getData().get(position).getPhotoID(), 1, R.drawable.pic_photo_album_def);
		 // Only positions 0, 1 and 2 show the header; every later position hides it.
		 if(position == 0 || position == 1 || position == 2){
	        	((PhotoItemView) convertView).headerView.setVisibility(View.VISIBLE);
	        }else{
	        	((PhotoItemView) convertView).headerView.setVisibility(View.GONE);
	        }
	}
	
	/**
	 * All constructors chain to the three-argument one, which inflates item_view_photo_item into
	 * this layout and stores the image, check-mark and header views.
	 */
	private class PhotoItemView extends RelativeLayout implements Checkable      {

		private Context mContext;
		private boolean mCheck;
		private AsyncImageView mImageView;
		private ImageView mSelect;
		private View headerView;
		public PhotoItemView(Context context) {
			this(context, null, 0);
		}

		public PhotoItemView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public PhotoItemView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			mContext = context;
			LayoutInflater inflater = LayoutInflater.from(mContext);
			inflater.inflate(R.layout.item_view_photo_item, this);
			mImageView = (AsyncImageView) findViewById(R.id.photo_img_view);
			mSelect = (ImageView) findViewById(R.id.photo_select);
			headerView = findViewById(R.id.headView);
		}

		@Override
		public void setChecked(boolean checked) {
			mCheck = checked;
			System.out.println(checked);
			// INVISIBLE rather than GONE keeps the check mark's space in the layout whether it is
			// shown or not.
			mSelect.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public boolean isChecked() {
			return mCheck;
		}

		@Override
		public void toggle() {
			// Toggling flips only the view's own copy of the state; the PhotoItem flag is
			// unchanged, so the next refresh overwrites it.
			setChecked(!mCheck);
		}
		
		public AsyncImageView getAsyncImageView(){
			return mImageView;
		}

	}

}

/*
 * Shows the list of photo albums. createConvertView resolves a row's views into a ViewHolder
 * stored as the row's tag; freshConvertView reads them back and fills in the cover thumbnail, the
 * album name and the photo count. A header view is shown only above the first row.
 */
package com.torbelio.android.microtrip.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalor.adapter.CustomizeAdapter;
import com.rentalor.asyncimage.AsyncImageView;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.PhotoAibum;

public class PhotoAlbumAdapter extends CustomizeAdapter<PhotoAibum> {

	/**
	 * This one field is overwritten on every create and refresh call, so it only ever refers to
	 * the row currently being handled.
	 */
	private ViewHolder holder;

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(getContext())
				.inflate(R.layout.item_view_photo_album, null);
		holder = new ViewHolder();
		holder.iv = (AsyncImageView) convertView
				.findViewById(R.id.photoalbum_item_image);
		holder.tvName = (TextView) convertView
				.findViewById(R.id.photoalbum_item_name);
		holder.tvNum = (TextView) convertView
				.findViewById(R.id.photoalbum_item_number);
		holder.headView = convertView.findViewById(R.id.headView);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView,ViewGroup parent) {
		holder = (ViewHolder) convertView.getTag();
		holder.iv.setAsyncCacheScaleImage("thumbnails://" + getData().get(position).getFirstBitmapId(), 1, R.drawable.pic_photo_album_def);
		holder.tvName.setText(getData().get(position).getName());
		holder.tvNum.setText(getData().get(position).getCount() + "张照片");
        // The header is shown at position 0 and hidden at every other position, so its visibility
        // depends only on the position.
        if(position == 0){
        	holder.headView.setVisibility(View.VISIBLE);
        }else{
        	holder.headView.setVisibility(View.GONE);
        }
	}

	static class ViewHolder {
		AsyncImageView iv;
		TextView tvName;
		TextView tvNum;
		View headView;
	}
}

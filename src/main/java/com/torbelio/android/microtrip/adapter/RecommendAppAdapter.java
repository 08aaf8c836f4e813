/*
 * Rows are inflated once with their views cached in a holder tag. On each bind they are filled
 * again with an app's title, description and thumbnail.
 */
package com.torbelio.android.microtrip.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalor.adapter.CustomizeAdapter;
import com.rentalor.asyncimage.AsyncImageView;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.RecommendApp;

/**
 * List of recommended apps, each row showing thumb, title and description.
 */
public class RecommendAppAdapter extends CustomizeAdapter<RecommendApp> {

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		// With a null parent, the layout parameters of the row's root element in XML are not
		// applied.
		View convertView = getLayoutInflater().inflate(R.layout.item_view_recommend_app, null);
		ViewHolder vh = new ViewHolder();
		vh.aivThumb = (AsyncImageView) convertView.findViewById(R.id.aivThumb);
		vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		vh.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
		// freshConvertView reads this tag back as a ViewHolder, so both methods have to use this
		// type.
		convertView.setTag(vh);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		RecommendApp app = getItem(position);
		ViewHolder vh = (ViewHolder) convertView.getTag();
		vh.tvTitle.setText(app.getTitle());
		vh.tvDesc.setText(app.getDesc());
		// The default app icon is passed as the placeholder for the thumbnail load.
		vh.aivThumb.setAsyncCacheImage(app.getThumb(), R.drawable.app_icon_default);
	}

	private class ViewHolder {

		AsyncImageView aivThumb;
		TextView       tvTitle;
		TextView       tvDesc;
	}

}

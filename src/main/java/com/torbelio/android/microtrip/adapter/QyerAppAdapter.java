/*
 * Binds App items to grid cells that hold an icon and a name. createConvertView looks up both
 * child views once and stores them in a ViewHolder tag. freshConvertView reuses them to show the
 * app's subName and load its thumb image, passing a default icon as the placeholder.
 */
package com.torbelio.android.microtrip.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalor.adapter.CustomizeAdapter;
import com.rentalor.asyncimage.AsyncImageView;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.App;

public class QyerAppAdapter extends CustomizeAdapter<App> {

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        View convertView = getLayoutInflater().inflate(R.layout.gridview_item_app, null);
        ViewHolder vh = new ViewHolder();
        vh.ivAppIcon = (AsyncImageView)convertView.findViewById(R.id.ivIcon);
        vh.tvAppName = (TextView)convertView.findViewById(R.id.tvName);
        convertView.setTag(vh);
        return convertView;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        App app = getData().get(position);
        ViewHolder vh = (ViewHolder)convertView.getTag();
        vh.tvAppName.setText(app.subName);
        vh.ivAppIcon.setAsyncCacheImage(app.thumb, R.drawable.app_icon_default);
    }

    /**
     * Holds the two child views so that recycled cells skip findViewById.
     */
    private class ViewHolder {

        AsyncImageView ivAppIcon;
        TextView       tvAppName;

    }

}

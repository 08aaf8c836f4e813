/*
 * Binds TripAlbum items to list rows for choosing an album, showing the title, photo count and
 * cover. Rows cache their child views in a ViewHolder tag. Each bind also picks a background from
 * the row's place in the list.
 */
package com.torbelio.android.microtrip.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalor.adapter.CustomizeAdapter;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.TextUtil;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.TripAlbum;

public class TripAlbumPickAdapter extends CustomizeAdapter<TripAlbum> {

    public TripAlbumPickAdapter() {}

    private class ViewHolder {

        TextView       tvTitle;
        TextView       tvPhotoNum;
        AsyncImageView ivCover;
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_view_trip_album_pick, null);

        ViewHolder holder = new ViewHolder();
        holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        holder.tvPhotoNum = (TextView)view.findViewById(R.id.tvPhotoNum);
        holder.ivCover = (AsyncImageView)view.findViewById(R.id.ivCover);
        view.setTag(holder);

        return view;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = (ViewHolder)convertView.getTag();
        holder.tvTitle.setText(getData().get(position).getTitle());
        // The photo count is joined into a fixed label by plain string concatenation.
        holder.tvPhotoNum.setText("共" + getData().get(position).getPhotoNum() + "张照片");
        String localUrl = getData().get(position).getLocalCoverFilePath();

        // A local cover file path, when present, is used before the remote cover URL. Both paths
        // pass the same default picture.
        if (TextUtil.isEmpty(localUrl)) {
            holder.ivCover.setAsyncCacheImage(getData().get(position).getCoverUrl(), R.drawable.pic_new_trip_def);
        } else {
            holder.ivCover.setAsyncCacheImage(localUrl, R.drawable.pic_new_trip_def);
        }

        // One row gets the single selector, two rows get up and down, and longer lists get up, mid
        // and down. For example, with 4 albums, positions 0, 1, 2 and 3 get up, mid, mid and down.
        int size = getData().size();
        if (size == 1) {
            convertView.setBackgroundResource(R.drawable.bg_item_single_selector);
        } else if (size == 2) {
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.bg_item_up_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_item_down_selector);
            }
        } else {
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.bg_item_up_selector);
            } else if (position == getData().size() - 1) {
                convertView.setBackgroundResource(R.drawable.bg_item_down_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_item_mid_selector);
            }
        }

    }
}

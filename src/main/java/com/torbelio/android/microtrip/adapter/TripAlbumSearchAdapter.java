/*
 * Binds TripAlbum search results to card rows showing the cover, a round author avatar, the title,
 * the author name and like, comment and photo counts. Each row is inflated once, given a fixed
 * height, and keeps its child views in a ViewHolder tag. A single click listener on the overlay
 * view reads the row's current position from a ClickHolder tag. freshConvertView refills the row
 * and updates that position, so clicks report the album now shown, not the one the row was first
 * built for.
 */
package com.torbelio.android.microtrip.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.adapter.CustomizeAdapter;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.ImageUtil;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.TripAlbum;

public class TripAlbumSearchAdapter extends CustomizeAdapter<TripAlbum> {

    public void setOnItemViewClickListener(OnItemViewClickListener lisn) {
        mOnItemViewClickLisn = lisn;
    }

    private class ViewHolder {

        RelativeLayout rlTripAlbumDiv;
        AsyncImageView aivCover;
        AsyncImageView aivUserIcon;
        TextView       tvTitle;
        TextView       tvUserName;
        TextView       tvLikeCount;
        TextView       tvCommentCount;
        TextView       tvPhotoCount;
        View           vClicker;
    }

    /**
     * Written on every bind and read on every click. This indirection keeps one listener per row
     * valid across recycling.
     */
    private class ClickHolder {

        int pos;
    }

    private int                     height;
    private OnItemViewClickListener mOnItemViewClickLisn;

    public TripAlbumSearchAdapter() {
        // Computed once per adapter as (screen width - dip2px(8)) / 1.5, truncated to int. With a
        // 720 px screen and a 16 px result from dip2px, (720 - 16) / 1.5 = 469.33, stored as 469.
        height = (int)((DeviceUtil.getScreenWidth() - DensityUtil.dip2px(8)) / 1.5);
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_view_trip_album_search, null);
        ViewHolder vh = new ViewHolder();
        vh.rlTripAlbumDiv = (RelativeLayout)view.findViewById(R.id.rlTripAlbumDiv);
        vh.rlTripAlbumDiv.getLayoutParams().height = height;
        vh.aivCover = (AsyncImageView)view.findViewById(R.id.aivCover);
        vh.aivUserIcon = (AsyncImageView)view.findViewById(R.id.aivUserIcon);
        vh.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        vh.tvUserName = (TextView)view.findViewById(R.id.tvUserName);
        vh.tvLikeCount = (TextView)view.findViewById(R.id.tvLikeCount);
        vh.tvCommentCount = (TextView)view.findViewById(R.id.tvCommentCount);
        vh.tvPhotoCount = (TextView)view.findViewById(R.id.tvPhotoCount);
        vh.vClicker = view.findViewById(R.id.vClicker);
        // The holder is attached before the listener, so every click finds a ClickHolder when
        // onClick casts the tag.
        vh.vClicker.setTag(new ClickHolder());
        vh.vClicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemViewClickLisn != null) {
                    ClickHolder holder = (ClickHolder)v.getTag();
                    mOnItemViewClickLisn.onItemViewClick(holder.pos);
                }
            }
        });

        // Applied to each loaded avatar bitmap before display, giving it a round shape; null stays
        // null.
        vh.aivUserIcon.setAsyncImageListener(new AsyncImageView.AsyncImageListener() {

            @Override
            public Bitmap onImageLocalBitmap(String imageUri, Bitmap localBitmap) {
                return localBitmap != null ? ImageUtil.toRoundBitmap(localBitmap) : localBitmap;
            }
        });
        view.setTag(vh);
        return view;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        // Overwrites every bound field, since a recycled row still holds the previous album's
        // images, text and position.
        ViewHolder vh = (ViewHolder)convertView.getTag();
        TripAlbum tripAlbum = getItem(position);
        vh.aivCover.setAsyncCacheImage(tripAlbum.getCoverUrl(), R.drawable.bg_trip_album_cover_def);
        vh.aivUserIcon.setAsyncCacheImage(tripAlbum.getUserAvatar(), R.color.transparent);
        vh.tvTitle.setText(tripAlbum.getTitle());
        vh.tvUserName.setText(tripAlbum.getUserName());
        vh.tvLikeCount.setText(tripAlbum.getLikeNum());
        vh.tvCommentCount.setText(tripAlbum.getContentNum());
        vh.tvPhotoCount.setText(tripAlbum.getPhotoNum());
        ((ClickHolder)vh.vClicker.getTag()).pos = position;
    }

    public interface OnItemViewClickListener {

        void onItemViewClick(int pos);
    }
}

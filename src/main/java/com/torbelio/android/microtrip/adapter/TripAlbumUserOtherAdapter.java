/*
 * Binds another user's TripAlbum items to card rows with the cover, title and like, comment and
 * photo counts. Unlike the other album card adapters, it shows no author avatar or name. Rows are
 * built once with a fixed height and a ViewHolder tag. Taps on the overlay view reach the listener
 * set through setOnItemViewClickListener with the row's current position, read from a ClickHolder
 * tag that every bind updates.
 */
package com.torbelio.android.microtrip.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.adapter.CustomizeAdapter;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.TripAlbum;

public class TripAlbumUserOtherAdapter extends CustomizeAdapter<TripAlbum> {

    public void setOnItemViewClickListener(OnItemViewClickListener lisn) {
        mOnItemViewClickLisn = lisn;
    }

    private class ViewHolder {

        RelativeLayout rlTripAlbumDiv;
        AsyncImageView aivCover;
        TextView       tvTitle;
        TextView       tvLikeCount;
        TextView       tvCommentCount;
        TextView       tvPhotoCount;
        View           vClicker;
    }

    private class ClickHolder {

        int pos;
    }

    private int                     height;
    private OnItemViewClickListener mOnItemViewClickLisn;

    public TripAlbumUserOtherAdapter() {
        // Uses the same card height rule as the other album adapters: the screen width less 8 dp,
        // divided by 1.5. This makes the card's width-to-height ratio close to 3:2.
        height = (int)((DeviceUtil.getScreenWidth() - DensityUtil.dip2px(8)) / 1.5);
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder vh = new ViewHolder();
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_view_trip_album_user_other, null);
        vh.rlTripAlbumDiv = (RelativeLayout)convertView.findViewById(R.id.rlTripAlbumDiv);
        vh.rlTripAlbumDiv.getLayoutParams().height = height;
        vh.aivCover = (AsyncImageView)convertView.findViewById(R.id.aivCover);
        vh.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
        vh.tvLikeCount = (TextView)convertView.findViewById(R.id.tvLikeCount);
        vh.tvCommentCount = (TextView)convertView.findViewById(R.id.tvCommentCount);
        vh.tvPhotoCount = (TextView)convertView.findViewById(R.id.tvPhotoCount);
        vh.vClicker = convertView.findViewById(R.id.vClicker);
        vh.vClicker.setTag(new ClickHolder());
        // Taps are ignored while no listener is set. Otherwise, the position stored at the last
        // bind is reported.
        vh.vClicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemViewClickLisn != null) {
                    ClickHolder holder = (ClickHolder)v.getTag();
                    mOnItemViewClickLisn.onItemViewClick(holder.pos);
                }
            }
        });
        convertView.setTag(vh);
        return convertView;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        // Cover loading passes the default cover drawable along with the URL. The ClickHolder
        // position is refreshed as the last step of every bind.
        ViewHolder vh = (ViewHolder)convertView.getTag();
        TripAlbum ta = getItem(position);
        vh.aivCover.setAsyncCacheImage(ta.getCoverUrl(), R.drawable.bg_trip_album_cover_def);
        vh.tvTitle.setText(ta.getTitle());
        vh.tvLikeCount.setText(ta.getLikeNum());
        vh.tvCommentCount.setText(ta.getContentNum());
        vh.tvPhotoCount.setText(ta.getPhotoNum());
        ((ClickHolder)vh.vClicker.getTag()).pos = position;
    }

    public interface OnItemViewClickListener {

        void onItemViewClick(int pos);
    }

}

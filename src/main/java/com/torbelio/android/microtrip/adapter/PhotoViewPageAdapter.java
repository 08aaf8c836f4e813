/*
 * Supplies the pages of a swipeable photo viewer, one page per TripPhoto in the adapter's data.
 * createItem inflates a page and loads the photo into a zoomable PhotoView, using the remote URL
 * or, when that is empty, the local URI. It picks the pixel budget for the decoded image from
 * whether the photo has a trip photo id. Taps on a page are forwarded with the page index to the
 * listener set through setOnPhotoItemClickListener.
 */
package com.torbelio.android.microtrip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.rentalor.adapter.CustomizePageAdapter;
import com.rentalor.util.TextUtil;
import com.rentalor.util.ViewUtil;
import com.rentalor.view.scaleimageview.PhotoView;
import com.rentalor.view.scaleimageview.PhotoViewAttacher;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.TripPhoto;

public class PhotoViewPageAdapter extends CustomizePageAdapter<TripPhoto> {

    /**
     * Evaluated while the adapter is being constructed, after the superclass constructor has run.
     */
    private WindowManager wm      = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
    private int           width;
    private int           height;
    private int           scalePixels;

    @Override
    protected View createItem(ViewGroup container, final int position) {
        View itemView = ViewUtil.inflateLayout(R.layout.item_photo_view);
        PhotoView photoView = (PhotoView)itemView.findViewById(R.id.photoView1);
        int w = getData().get(position).getWidth();
        int h = getData().get(position).getHeigh();
        // Both sizes must be non-zero, which avoids dividing by zero. The height is scaled so the
        // photo fills the display width at its own aspect ratio: a 2000x1500 photo on a 1080 px
        // wide display gives 1500 * 1080 / 2000 = 810.
        if (w != 0 && h != 0) {
            height = h * wm.getDefaultDisplay().getWidth() / w;
            width = wm.getDefaultDisplay().getWidth();
        }
        // Photos without a trip photo id get the smaller of the two decode budgets, and photos
        // with one get the larger.
        if (TextUtil.isEmpty(getData().get(position).getTripPhotoId())) {
            scalePixels = 777600;
        } else {
            scalePixels = 2073600;
        }
        String url = getData().get(position).getUrl();
        if (!TextUtil.isEmpty(url)) {
            photoView.setAsyncCacheScaleImage(getData().get(position).getUrl(), scalePixels, R.color.transparent);
        } else {
            photoView.setAsyncCacheScaleImage(getData().get(position).getLocalUri(), scalePixels, R.color.transparent);
        }
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {}
        });
        // position is captured separately for each page, so every page reports its own index. Taps
        // are dropped while no listener is set.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (mPhotoItemClickListener != null) {
                    mPhotoItemClickListener.onPhotoItemtClick(position);
                }
            }
        });
        return itemView;
    }

    public interface PhotoItemClickListener {

        void onPhotoItemtClick(int position);
    }

    private PhotoItemClickListener mPhotoItemClickListener;

    public void setOnPhotoItemClickListener(PhotoItemClickListener photoItemClickListener) {
        mPhotoItemClickListener = photoItemClickListener;
    }
}

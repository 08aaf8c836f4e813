/*
 * Abstract base for the two map views PoiMapActivity picks from. The constructor reads the photo
 * from the activity's intent and keeps its latitude and longitude. initInfoView loads the photo
 * thumbnail into a hidden info view and turns that view into a bitmap drawable, which subclasses
 * place through addMarkerToMap. The marker is built once after the first layout, which also calls
 * moveToPoi, and built again whenever the image finishes loading. The lifecycle hooks do nothing
 * here and exist for subclasses to override.
 */
package com.torbelio.android.microtrip.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.LogMgr;
import com.rentalor.util.TextUtil;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.TripPhoto;

@SuppressLint("HandlerLeak")
public abstract class PoiMapView {
    protected static final String TAG = PoiMapView.class.getSimpleName();
    
    protected PoiMapActivity  mAct;
    

    protected TripPhoto mPhoto = null;
    protected double mLat;
    protected double mLng;
    protected AsyncImageView mAsyncImageView;

    protected RelativeLayout mParent;
    protected Drawable mDrawable;
    protected View mInfoView;
    protected Bitmap mBmpCache;
    
    public PoiMapView(PoiMapActivity act) {
    	this.mAct=act;
        // Reads the same PHOTO extra that PoiMapActivity reads, so the coordinates are fixed when
        // the view is constructed.
        mPhoto = (TripPhoto) act.getIntent().getSerializableExtra(PoiMapActivity.MapIntent.PHOTO);
        mLat = Double.valueOf(mPhoto.getLat());
        mLng = Double.valueOf(mPhoto.getLon());
    }
    
    /**
     * Subclasses must assign mInfoView before calling this, since every step below goes through
     * it.
     */
    protected void initInfoView() {
        mAsyncImageView = (AsyncImageView) mInfoView.findViewById(R.id.poi_map_item_iv);
        mAsyncImageView.setDrawingCacheEnabled(true);
        mAsyncImageView.setAsyncImageListener(new AsyncImageView.AsyncImageListener() {
            @Override
            public void onImageLocalCompleted(String imageUri, boolean result) {
                LogMgr.d(TAG, "onImageLocalCompleted");
                // Posted so the snapshot is taken later on the UI thread instead of inside the
                // image callback.
                mAsyncImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        mInfoView.buildDrawingCache();
                        mBmpCache = mInfoView.getDrawingCache();
                        // The drawing cache can come back null; in that case the previous marker
                        // is left as it is.
                        if (mBmpCache != null) {
                            mDrawable = new BitmapDrawable(mBmpCache);
                            addMarkerToMap();
                        }
                    }
                });
            }
        });
        mAsyncImageView.setFadeIn(false);
        String url = mPhoto.getUrl();
        // The remote URL is preferred, and the local URI is used only when the URL is empty.
        if (!TextUtil.isEmpty(url)) {
            mAsyncImageView.setAsyncCacheScaleImage(url, 150 * 1024, R.color.transparent);
        } else {
            mAsyncImageView.setAsyncCacheScaleImage(mPhoto.getLocalUri(), 150 * 1024, R.color.transparent);
        }
        // The info view is only rendered into a bitmap for the marker
        mInfoView.setVisibility(View.INVISIBLE);
        // Removing the listener after its first call means the marker is built and the camera
        // moved once on layout; later image loads refresh the marker through the async listener
        // without moving the camera.
        if (mInfoView.getViewTreeObserver().isAlive()) {
            mInfoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    mInfoView.buildDrawingCache();
                    mBmpCache = mInfoView.getDrawingCache();
                    if (mBmpCache != null) {
                        mDrawable = new BitmapDrawable(mBmpCache);
                        addMarkerToMap();
                        moveToPoi();
                    }
                    mInfoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Called by PoiMapActivity's matching lifecycle methods; the base versions are empty.
     */
    public void onDestroy() {
    }
    
    protected void onResume() {
        
    }
    
    protected void onPause() {
        
    }

    protected abstract void addMarkerToMap();
    protected abstract void moveToPoi();
    

}

/*
 * Binds a list of Poi search results to rows that show an image and the Chinese and English names.
 * createConvertView inflates a row and attaches a PoiItemCache as its tag. freshConvertView reads
 * that tag back on every bind and fills the row from the Poi at that position. It also picks a
 * top, middle or bottom background from the row's place in the list.
 */
package com.torbelio.android.microtrip.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalor.adapter.CustomizeAdapter;
import com.rentalor.asyncimage.AsyncImageView;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.Poi;

public class PoiSearchAdapter extends CustomizeAdapter<Poi> {

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        View convertView = getLayoutInflater().inflate(R.layout.poi_search_item, null);
        PoiItemCache poiCache = new PoiItemCache(convertView);
        convertView.setTag(poiCache);
        return convertView;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        PoiItemCache itemCache = (PoiItemCache)convertView.getTag();
        Poi poi = getData().get(position);
        // A default POI drawable is passed along with the poiurl value for the image view to use
        // as its fallback.
        itemCache.getIvPortrait().setAsyncCacheImage(poi.getValue(Poi.TPoiElement.poiurl), R.drawable.ic_poi_def);
        itemCache.getTvNameCh().setText(poi.getValue(Poi.TPoiElement.chinesename));
        itemCache.getTvNameEn().setText(poi.getValue(Poi.TPoiElement.englishname));

        // With a single row no background is set, so the row keeps whatever it already had. With 3
        // rows, positions 0, 1 and 2 get the up, mid and down selectors.
        int count = getCount();
        if (count != 1) {
            if (position == 0) {
                itemCache.getRootView().setBackgroundResource(R.drawable.bg_item_up_selector);
            } else if (position == count - 1) {
                itemCache.getRootView().setBackgroundResource(R.drawable.bg_item_down_selector);
            } else {
                itemCache.getRootView().setBackgroundResource(R.drawable.bg_item_mid_selector);
            }
        }
    }

    /**
     * Clears the data through the superclass and then notifies, so attached list views redraw with
     * no rows.
     */
    @Override
    public void removeAll() {
        super.removeAll();
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view on first access and keeps it, so findViewById runs at most once per
     * row view.
     */
    private class PoiItemCache {

        /**
         * Each view field starts null and is filled by its getter on the first call. mBaseView is
         * the inflated row that those lookups search.
         */
        private AsyncImageView mIvPortrait;
        private View          mRootView;
        private View          mBaseView;
        private TextView      mTvNameCh;
        private TextView      mTvNameEn;

        public PoiItemCache(View baseView) {
            mBaseView = baseView;
        }

        public AsyncImageView getIvPortrait() {
            if (mIvPortrait == null) {
                mIvPortrait = (AsyncImageView)mBaseView.findViewById(R.id.poi_search_item_iv_portrait);
            }
            return mIvPortrait;
        }

        public TextView getTvNameCh() {
            if (mTvNameCh == null) {
                mTvNameCh = (TextView)mBaseView.findViewById(R.id.poi_search_item_tv_name_ch);
            }
            return mTvNameCh;
        }

        public TextView getTvNameEn() {
            if (mTvNameEn == null) {
                mTvNameEn = (TextView)mBaseView.findViewById(R.id.poi_search_item_tv_name_en);
            }
            return mTvNameEn;
        }

        /**
         * Looked up by id inside the row, so the background is set on that child and not on the
         * inflated row itself.
         */
        public View getRootView() {
            if (mRootView == null) {
                mRootView = mBaseView.findViewById(R.id.poi_search_item_root);
            }
            return mRootView;
        }

    }
}

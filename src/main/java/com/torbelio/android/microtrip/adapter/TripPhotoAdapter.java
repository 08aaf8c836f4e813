/*
 * Binds a list of trip photos to timeline rows, where each row shows the photo, an optional day
 * header, a caption, a location line, comment and like counts, and edit controls. `setData` and
 * `notifyDataSetChanged` both rebuild `dayHashByDate` before rows are drawn, and
 * `freshConvertView` reads that map to label day headers. `createConvertView` caches the child
 * views in a `ViewHolder` tag that `freshConvertView` reads back. Edit controls are shown for
 * photos with no album id; for album photos, they appear only when the logged-in user's uid
 * matches the photo's uid.
 */
package com.torbelio.android.microtrip.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.adapter.CustomizeAdapter;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.LogMgr;
import com.rentalor.util.TextUtil;
import com.torbelio.android.microtrip.MicroTripApplication;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.TripPhoto;

import java.util.HashMap;
import java.util.List;

public class TripPhotoAdapter extends CustomizeAdapter<TripPhoto> {

	/**
	 * Kept so each row can size its photo from the current display width.
	 */
	private WindowManager wm;
	/**
	 * Fallback photo height, two thirds of the display width; for example, a 1080 px wide display
	 * gives 720.
	 */
	private int heightDef;
	private int height;

	private int scalePixels;
	private String lastDayStr;
	/**
	 * Maps a `yyyy-MM-dd` date string to its header label, such as `Day2` or `其他`; it is rebuilt
	 * whenever the data changes.
	 */
	private HashMap<String, String> dayHashByDate = new HashMap<String, String>();

	public TripPhotoAdapter() {
		super();
		wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		heightDef = wm.getDefaultDisplay().getWidth() * 2 / 3;
	}

	@Override
	public void setData(List<TripPhoto> data) {
		// The day map is built from the new list, so it must run after the base class stores it.
		super.setData(data);
		initDayHashMap();
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_view_trip_photo, null);
		AsyncImageView iv = (AsyncImageView) view.findViewById(R.id.imageViewTripPhoto);
		ViewHolder holder = new ViewHolder();
		holder.ivTripPhoto = iv;
		holder.rlTripPhotoPanel = (RelativeLayout) view.findViewById(R.id.rlTripPhotoPanel);
		holder.rlTripPhotoContentPanel = (RelativeLayout) view.findViewById(R.id.rlTripPhotoContentPanel);
		holder.tvTripPhotoContent = (TextView) view.findViewById(R.id.tvTripPhotoContent);
		holder.rlTripPhotoContentEdit = (RelativeLayout) view.findViewById(R.id.rlTripPhotoContentEdit);
		holder.rlTripPhotoPoiPanel = (RelativeLayout) view.findViewById(R.id.rlTripPhotoPoiPanel);
		holder.tvContentNum = (TextView) view.findViewById(R.id.tvContentNum);
		holder.tvLikeNum = (TextView) view.findViewById(R.id.tvLikeNum);
		holder.ivContentNum = (ImageView) view.findViewById(R.id.ivContentNum);
		holder.ivLikeNum = (ImageView) view.findViewById(R.id.ivLikeNum);
		holder.ivMore = (ImageView) view.findViewById(R.id.ivMore);
		holder.rlDay = (RelativeLayout) view.findViewById(R.id.rlDay);
		holder.tvDay = (TextView) view.findViewById(R.id.tvDay);
		holder.tvPoiInfo = (TextView) view.findViewById(R.id.tvPoiInfo);
		holder.rlPhotoComment = (RelativeLayout) view.findViewById(R.id.rlPhotoComment);
		holder.rlPhotoLike = (RelativeLayout) view.findViewById(R.id.rlPhotoLike);
		holder.ivHasPoi = (ImageView) view.findViewById(R.id.ivHasPoi);
		holder.rlPhotoInfoPanel = (RelativeLayout) view.findViewById(R.id.rlPhotoInfoPanel);
		holder.viewCliker = view.findViewById(R.id.vClicker);
		holder.mIvLineTop = (ImageView) view.findViewById(R.id.linTop);
		holder.mIvLineMid = (ImageView) view.findViewById(R.id.linMid);
		holder.ivTimeLintBottom = (ImageView) view.findViewById(R.id.ivTimeLintBottom);
		// `freshConvertView` relies on this tag to find the holder when the view is reused.
		view.setTag(holder);
		return view;
	}

	@Override
	protected void freshConvertView(final int position, final View convertView, ViewGroup parent) {
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvContentNum.setText(getData().get(position).getCommentCount());
		holder.tvLikeNum.setText(getData().get(position).getLikeCount());
		// Routes taps on each interactive region through the base adapter's
		// `setOnViewClickListener`, together with this row's position.
		setOnViewClickListener(position, holder.rlPhotoComment, null);
		setOnViewClickListener(position, holder.rlPhotoLike, null);
		setOnViewClickListener(position, holder.ivMore, null);
		setOnViewClickListener(position, holder.rlTripPhotoPoiPanel, null);
		setOnViewClickListener(position, holder.rlTripPhotoContentEdit, null);
		setOnViewClickListener(position, holder.viewCliker, null);
		setOnViewClickListener(position, holder.tvTripPhotoContent, null);

		// The first row always gets a header and hides the upper timeline segment; its label comes
		// from the order time directly, not from the map.
		if (position == 0) {

			if(getData().get(0).getOrderTime()==9999999999999L){
				holder.tvDay.setText("其他");
			}else{
				holder.tvDay.setText("Day1");
			}
			holder.rlDay.setVisibility(View.VISIBLE);
			holder.mIvLineTop.setVisibility(View.INVISIBLE);
			holder.mIvLineMid.setImageResource(R.drawable.ic_time_line_day1);
		} else {
			holder.rlDay.setVisibility(View.GONE);
			holder.mIvLineTop.setVisibility(View.VISIBLE);
			holder.mIvLineMid.setImageResource(R.drawable.ic_time_line_mid);
			
			// A header appears only where the calendar date differs from the previous row's. For
			// example, dates 03-01, 03-01 and 03-02 show headers on rows 0 and 2, and the map
			// gives row 2 the label `Day2`.
			String lastDayStr = (DateFormat.format("yyyy-MM-dd", getData().get(position - 1).getOrderTime())).toString();
			String thisDayStr = (DateFormat.format("yyyy-MM-dd", getData().get(position).getOrderTime())).toString();

			if (lastDayStr.equals(thisDayStr)) {
				holder.rlDay.setVisibility(View.GONE);

			} else {
				holder.rlDay.setVisibility(View.VISIBLE);
				holder.tvDay.setText(dayHashByDate.get(thisDayStr));

			}
		}
		// The last row hides the bottom timeline segment so the line ends at the final photo.
		if(position == getData().size()-1){
			holder.ivTimeLintBottom.setVisibility(View.GONE);
		}else{
			holder.ivTimeLintBottom.setVisibility(View.VISIBLE);
		}
		// 加poi信息
		String poiId = getData().get(position).getPoiId().trim();
		String poiName = getData().get(position).getPoiName().trim();
		String desc = getData().get(position).getTripPhotoDesc();
		String photoUid = getData().get(position).getUid();
		String albumId = getData().get(position).getTripAlbumId();

		// With an empty caption, the edit prompt replaces the text. The content panel stays
		// INVISIBLE, keeping its space, when editing is allowed, and goes GONE otherwise.
		if (TextUtil.isEmpty(desc)) {
			// 添加心情开关
			if (TextUtil.isEmpty(albumId)) {
				holder.rlTripPhotoContentEdit.setVisibility(View.VISIBLE);
				holder.tvTripPhotoContent.setVisibility(View.GONE);
				holder.rlTripPhotoContentPanel.setVisibility(View.INVISIBLE);
			} else {
				if (MicroTripApplication.hasAccessTokenResponse()) {
					if (photoUid.equals(MicroTripApplication.getLoginedUser().getUid())) {
						holder.rlTripPhotoContentEdit.setVisibility(View.VISIBLE);
						holder.tvTripPhotoContent.setVisibility(View.GONE);
						holder.rlTripPhotoContentPanel.setVisibility(View.INVISIBLE);
					} else {
						holder.rlTripPhotoContentEdit.setVisibility(View.GONE);
						holder.tvTripPhotoContent.setVisibility(View.GONE);
						holder.rlTripPhotoContentPanel.setVisibility(View.GONE);
					}
				} else {
					holder.rlTripPhotoContentEdit.setVisibility(View.GONE);
					holder.tvTripPhotoContent.setVisibility(View.GONE);
					holder.rlTripPhotoContentPanel.setVisibility(View.GONE);
				}
			}
		} else {
			holder.rlTripPhotoContentEdit.setVisibility(View.GONE);
			holder.tvTripPhotoContent.setVisibility(View.VISIBLE);
			holder.rlTripPhotoContentPanel.setVisibility(View.VISIBLE);
		}

		// poi的编辑开关
		if (TextUtil.isEmpty(poiId) || TextUtil.isEmpty(poiName)) {// 不存在poi的情况
			holder.tvPoiInfo.setText("未关联拍摄地点");
			holder.tvPoiInfo.setTextColor(Color.parseColor("#c0c0c0"));
			holder.ivHasPoi.setImageResource(R.drawable.ic_photo_no_poi);
			if (TextUtil.isEmpty(albumId)) {
				holder.rlTripPhotoPoiPanel.setVisibility(View.VISIBLE);
			} else {
				if (MicroTripApplication.hasAccessTokenResponse()) {
					if (MicroTripApplication.getLoginedUser().getUid().equals(photoUid)) {
						holder.rlTripPhotoPoiPanel.setVisibility(View.VISIBLE);
					} else {
						holder.rlTripPhotoPoiPanel.setVisibility(View.GONE);
					}
				} else {
					holder.rlTripPhotoPoiPanel.setVisibility(View.GONE);
				}
			}
		} else {
			holder.tvPoiInfo.setText(getData().get(position).getPoiName());
			holder.tvPoiInfo.setTextColor(Color.parseColor("#82cceb"));
			holder.ivHasPoi.setImageResource(R.drawable.ic_photo_has_poi);
			holder.rlTripPhotoPoiPanel.setVisibility(View.VISIBLE);
		}
		holder.tvTripPhotoContent.setText(getData().get(position).getTripPhotoDesc());

		// The whole info panel is hidden only when the photo has no caption and no POI, where an
		// id of `"0"` also counts as none, and the viewer is not allowed to edit it.
		if (TextUtil.isEmpty(desc) && ("0".equals(poiId) || TextUtil.isEmpty(poiId) || TextUtil.isEmpty(poiName))) {
			// 不存在任何照片信息的情况
			if (TextUtil.isEmpty(albumId)) {
				holder.rlPhotoInfoPanel.setVisibility(View.VISIBLE);
			} else {
				if (MicroTripApplication.hasAccessTokenResponse()) {
					if (MicroTripApplication.getLoginedUser().getUid().equals(photoUid)) {
						holder.rlPhotoInfoPanel.setVisibility(View.VISIBLE);
					} else {
						holder.rlPhotoInfoPanel.setVisibility(View.GONE);
					}
				} else {
					holder.rlPhotoInfoPanel.setVisibility(View.GONE);
				}
			}
		} else {
			holder.rlPhotoInfoPanel.setVisibility(View.VISIBLE);
		}

		boolean isLike = getData().get(position).isLike();
		// The filled like icon also requires a login, so a stale like flag shows as not liked to a
		// logged-out viewer.
		if (isLike && MicroTripApplication.hasAccessTokenResponse()) {
			holder.ivLikeNum.setImageResource(R.drawable.ic_photo_liked);
		} else {
			holder.ivLikeNum.setImageResource(R.drawable.ic_photo_like);
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ivTripPhoto.getLayoutParams();
		RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) holder.rlTripPhotoPanel.getLayoutParams();
		int w = getData().get(position).getWidth();
		int h = getData().get(position).getHeigh();
		// The row height keeps the photo's aspect ratio at full display width. For example, a
		// 4000×3000 photo on a 1080 px display gives 1080*3000/4000 = 810. Multiplying before
		// dividing avoids truncating h/w to zero. A zero dimension falls back to `heightDef`,
		// which also avoids dividing by zero.
		if (w == 0 || h == 0) {
			params.height = heightDef;
			panelParams.height = heightDef;
		} else {
			height = wm.getDefaultDisplay().getWidth() * h / w;
			params.height = height;
			panelParams.height = height;
		}
		// The pixel budget passed to the image loader is a fixed 480*800 = 384000 for photos
		// without a trip photo id; otherwise it is the product of the image view's layout width
		// and height.
		if (TextUtil.isEmpty(getData().get(position).getTripPhotoId())) {
			scalePixels = 480 * 800;
		} else {
			scalePixels = params.width * params.height;
		}
		String url = getData().get(position).getUrl();
		// A remote URL takes precedence, and the local URI is used only when the URL is empty.
		if (!TextUtil.isEmpty(url)) {
			holder.ivTripPhoto.setAsyncCacheScaleImage(url, scalePixels, R.color.transparent);
		} else {
			holder.ivTripPhoto.setAsyncCacheScaleImage(getData().get(position).getLocalUri(), scalePixels, R.color.transparent);
		}
		// The "more" menu follows the same rule as the other edit controls: it is shown when there
		// is no album id, or when the logged-in user owns the photo.
		if (TextUtil.isEmpty(getData().get(position).getTripAlbumId())) {

			holder.ivMore.setVisibility(View.VISIBLE);
		} else {
			if (MicroTripApplication.hasAccessTokenResponse()) {
				if (MicroTripApplication.getLoginedUser().getUid().equals(getData().get(position).getUid())) {
					holder.ivMore.setVisibility(View.VISIBLE);
				} else {
					holder.ivMore.setVisibility(View.GONE);
				}
			} else {
				holder.ivMore.setVisibility(View.GONE);
			}
		}

		// Debug log of the row position, the raw order time, the formatted time and the photo's
		// dimensions.
		String orderTimeStr = position + "  --  " + getData().get(position).getOrderTime() + "  --  " + DateFormat.format("yyyy-MM-dd h:mm:ss aa", getData().get(position).getOrderTime()).toString();
		LogMgr.d(orderTimeStr + "  w:" + w + "  h:" + h);

	}
	@Override
	public void notifyDataSetChanged() {

		// The map must be current before the base class triggers a redraw, because rows read their
		// header labels during the redraw.
		initDayHashMap();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Walks the list in order and gives each new date the next day number, so numbering follows
	 * first appearance in the list rather than sorted dates. A photo whose order time equals
	 * 9999999999999L is labelled `其他` and does not advance the counter. Only the first photo seen
	 * for each date decides its label.
	 */
	private void initDayHashMap(){
		// A fresh map is created each time, so dates from the previous list never linger.
		dayHashByDate = new HashMap<String, String>();
		int day = 0;
		List<TripPhoto> tripPhotos = getData();
		for(int i = 0; i<tripPhotos.size();i++){
			TripPhoto tp = tripPhotos.get(i);
			String thisDayStr = (DateFormat.format("yyyy-MM-dd", getData().get(i).getOrderTime())).toString();
			if(!dayHashByDate.containsKey(thisDayStr)){
				if(tp.getOrderTime()==9999999999999L){
					dayHashByDate.put(thisDayStr, "其他");
				}else{
					dayHashByDate.put(thisDayStr, "Day"+ String.valueOf((++day)));
				}
			}
		}
		
	}

	

	/**
	 * Caches the row's child views so each refresh skips repeated `findViewById` lookups.
	 */
	private class ViewHolder {
		AsyncImageView ivTripPhoto;
		RelativeLayout rlTripPhotoPanel;
		RelativeLayout rlTripPhotoContentPanel;
		TextView tvTripPhotoContent;
		RelativeLayout rlTripPhotoContentEdit;
		RelativeLayout rlTripPhotoPoiPanel;
		TextView tvContentNum;
		TextView tvLikeNum;
		ImageView ivContentNum;
		ImageView ivLikeNum;
		ImageView ivMore;
		RelativeLayout rlDay;
		TextView tvDay;
		TextView tvPoiInfo;
		RelativeLayout rlPhotoComment;
		RelativeLayout rlPhotoLike;
		ImageView ivHasPoi;
		RelativeLayout rlPhotoInfoPanel;
		View viewCliker;
		ImageView mIvLineTop;
		ImageView mIvLineMid;
		ImageView ivTimeLintBottom;
		
	}

}

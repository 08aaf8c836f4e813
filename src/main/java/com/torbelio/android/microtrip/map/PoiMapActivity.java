/*
 * Shows where one trip photo sits on a map and lets the album owner confirm unlinking that
 * location. newInstance packs the photo and album as extras, initData reads them back, and
 * initView builds the title bar, the invalid-location overlay, the map view and the confirm
 * dialog. A Google-based view is kept when its check passes; otherwise an OSM-based view is used.
 * Confirming the dialog returns RESULT_OK with the launching intent and finishes, and each
 * lifecycle call is forwarded to whichever map view was kept.
 */
package com.torbelio.android.microtrip.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.torbelio.android.microtrip.MicroTripApplication;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.activity.QyerBaseFragmentActivity;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.dialog.BaseDialog;
import com.torbelio.android.microtrip.dialog.ConfirmDialog;
import com.torbelio.android.microtrip.map.google.GoogleMapView;
import com.torbelio.android.microtrip.map.osmap.OsMapView;

public class PoiMapActivity extends QyerBaseFragmentActivity {
	/**
	 * These extra keys are shared with PoiMapView, whose constructor reads the photo back using
	 * PHOTO.
	 */
	public class MapIntent {
		public static final String ALBUM = "Album";
		public static final String PHOTO = "photo";
	}

	private PoiMapView mMapView;
	protected TripAlbum mTripAlbum = null;
	private TripPhoto mTripPhoto;
	private ConfirmDialog mDelDialog;

	/**
	 * Both objects travel as Serializable extras, since initData and PoiMapView read them with
	 * getSerializableExtra.
	 */
	public static Intent newInstance(Activity activity, TripPhoto photo, TripAlbum album) {
		Intent intent = new Intent(activity, PoiMapActivity.class);
		intent.putExtra(MapIntent.PHOTO, photo);
		intent.putExtra(MapIntent.ALBUM, album);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.poi_map_activity);
	}

	@Override
	protected void initData() {
		// initView dereferences both values, so the activity must be started with an intent built
		// like the one from newInstance.
		mTripAlbum = (TripAlbum) getIntent().getSerializableExtra(MapIntent.ALBUM);
		mTripPhoto = (TripPhoto) getIntent().getSerializableExtra(MapIntent.PHOTO);
	}

	@Override
	protected void initView() {
		super.initView();

		if (mTripAlbum.isNeedCreateTripAlbum()) { // 有解绑功能按钮
			// The right-hand text labels the title-bar button that handleTitleBarEvent connects to
			// the unlink dialog.
			setTitleBarWithBack(getResources().getString(R.string.map_title), "解除关联");
		} else { // 没有解绑功能
			// hasAccessTokenResponse is checked first, so getLoginedUser is only called when a
			// login exists.
			if (!MicroTripApplication.hasAccessTokenResponse()
					|| !MicroTripApplication.getLoginedUser().getUid().equals(mTripAlbum.getUid())) { // 未登录情况下，或相册非你所有，没有解绑功能
				setTitleBarWithBack(getResources().getString(R.string.map_title), null);
			} else { // 你的相册详情页，有解绑功能
				setTitleBarWithBack(getResources().getString(R.string.map_title), "解除关联");
			}
		}

		// A map status of 0 marks the location as invalid, so the overlay view is shown together
		// with a toast.
		if (mTripPhoto.getMapStatus() == 0) {
			findViewById(R.id.view).setVisibility(View.VISIBLE);
			showToast("该位置信息无效");
		} else {
			findViewById(R.id.view).setVisibility(View.GONE);
		}

		// 服务不可用时使用Os地图
		mMapView = new GoogleMapView(this);
		// Only one of the two layout roots stays visible. mMapView ends up as the view actually used,
		// and onDestroy forwards to it.
		if (((GoogleMapView) mMapView).checkValid()) {
			RelativeLayout osLayout = (RelativeLayout) findViewById(R.id.poi_map_root);
			osLayout.setVisibility(View.GONE);
		} else {
			View googleLayout = findViewById(R.id.poi_map_root_google);
			googleLayout.setVisibility(View.GONE);
			mMapView = new OsMapView(this);
		}

		// Built once here and reused on each tap of the right title-bar button.
		mDelDialog = new ConfirmDialog(this);
		mDelDialog.setContentText("确定解除此位置关联信息?");
		mDelDialog.setTitleText("提示");
		mDelDialog.setLeftButtonText("取消");
		mDelDialog.setLeftButtonClickListener(new BaseDialog.OnClickListener() {

			@Override
			public void onClick(BaseDialog dialog) {
				mDelDialog.dismiss();
			}
		});
		mDelDialog.setRightButtonText("确定");
		mDelDialog.setRightButtonClickListener(new BaseDialog.OnClickListener() {
			@Override
			public void onClick(BaseDialog dialog) {
				mDelDialog.dismiss();
				// The result carries the same intent that launched the activity, so the caller
				// gets back the photo and album extras it sent.
				Intent i = getIntent();
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	@Override
	protected void handleTitleBarEvent(int clickEvent) {
		super.handleTitleBarEvent(clickEvent);

		switch (clickEvent) {
		// The right title-bar button opens the unlink confirmation.
		case TITLE_BAR_RIGHT_VIEW_CLICK:
			mDelDialog.show();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mMapView is assigned in initView, so these forwards depend on initView having already
		// run.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

}

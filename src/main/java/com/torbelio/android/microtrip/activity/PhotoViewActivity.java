/*
 * Shows one trip photo full screen and closes when the photo is tapped. It can only be opened
 * through startAvtivity, which pairs the opening animation with the closing one set in the
 * overridden finish. The image comes from the remote URL when there is one, otherwise from the
 * local URI.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rentalor.util.TextUtil;
import com.rentalor.view.scaleimageview.PhotoView;
import com.rentalor.view.scaleimageview.PhotoViewAttacher;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.TripPhoto;

/** 显示一张图片 */
public class PhotoViewActivity extends QyerBaseActivity {

	private PhotoView mPhotoView;
	private TripPhoto tripPhoto;

	private static Intent newInstance(Activity activity, TripPhoto tripPhoto) {
		Intent intent = new Intent(activity, PhotoViewActivity.class);
		intent.putExtra("tripPhoto", tripPhoto);
		return intent;
	}

	/**
	 * Applies the enter animation right after starting, which is why newInstance is private.
	 */
	public static void startAvtivity(Activity act, TripPhoto tripPhoto) {
		act.startActivity(newInstance(act, tripPhoto));
		act.overridePendingTransition(R.anim.zoom_out, R.anim.slide_stay);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
	}

	@Override
	protected void initView() {
		super.initView();
		mPhotoView = (PhotoView) findViewById(R.id.photoView1);
		
		// An empty URL falls back to the local URI, so photos not yet uploaded still display.
		String urlString=TextUtil.isEmpty(tripPhoto.getUrl())?tripPhoto.getLocalUri():tripPhoto.getUrl();//优先网络图片，否则本地图片
		mPhotoView.setAsyncCacheScaleImage(urlString,777600,R.color.transparent);
		mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
	}

	@Override
	protected void onViewClick(View view) {

	}

	@Override
	protected void handleTitleBarEvent(int buttonEvent) {

	}

	@Override
	protected void initData() {
		tripPhoto = (TripPhoto) getIntent().getSerializableExtra("tripPhoto");
	}

	@Override
	public void finish() {
		super.finish();
		// Runs for every close, whether by tap or by Back, so the exit animation always mirrors
		// the entry.
		overridePendingTransition(R.anim.slide_stay, R.anim.zoom_in);
	}

}

/*
 * Copies an album's title, description, share link and cover image when built; the photo
 * constructor then replaces the description, link and image while keeping the album title. Tapping
 * either button dismisses the dialog and passes the stored values to ShareManager: the Sina path
 * sends one text joining title, description and link, while the Qzone path passes them as separate
 * arguments. One listener class toasts the result for both targets.
 */
package com.torbelio.android.microtrip.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.rentalor.util.TextUtil;
import com.rentalor.util.ToastUtil;
import com.rentalor.zsns.activity.ShareManager;
import com.rentalor.zsns.listener.QzoneShareListener;
import com.rentalor.zsns.listener.SinaShareListener;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;

/**
 * 分享游记或游记中的一张照片到新浪微博或QQ空间
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener {

	/** 新浪微博/QQ空间后台申请的应用信息 (占位值, 发布前替换) */
	private static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	private static final String SINA_APP_SEC = "YOUR_SINA_APP_SECRET";
	private static final String SINA_REDIRECT_URL = "http://YOUR_SINA_REDIRECT_URL";
	private static final String QZONE_APP_KEY = "YOUR_QZONE_APP_KEY";
	private static final String QZONE_APP_SEC = "YOUR_QZONE_APP_SECRET";
	/** No scheme: OauthActivity puts "http://" in front of the Qzone redirect itself. */
	private static final String QZONE_REDIRECT_URL = "YOUR_QZONE_REDIRECT_URL";

	/**
	 * Kept to start the share flow and to read the app name resource.
	 */
	private Activity mAct;
	private String mTitle;
	private String mDesc;
	private String mUrl;
	private String mImageUrl;

	/** 分享游记 */
	public ShareDialog(Activity act, TripAlbum tripAlbum) {
		super(act);
		mAct = act;
		mTitle = tripAlbum.getTitle();
		mDesc = tripAlbum.getDescription();
		mUrl = tripAlbum.getShareUrl();
		mImageUrl = tripAlbum.getCoverUrl();
	}

	/** 分享游记中的一张照片 */
	public ShareDialog(Activity act, TripAlbum tripAlbum, TripPhoto tripPhoto) {
		// Runs the album constructor first, so mTitle stays the album's title while the other
		// three fields are overwritten from the photo.
		this(act, tripAlbum);
		mDesc = tripPhoto.getTripPhotoDesc();
		mUrl = tripPhoto.getPhotoshare();
		mImageUrl = tripPhoto.getUrl();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		findViewById(R.id.btnShareSina).setOnClickListener(this);
		findViewById(R.id.btnShareQzone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// When TextUtil.isEmpty reports the description empty, only the title is used: title
		// "Rome" with desc "Day 1" gives "Rome Day 1", and for Sina a space and the link are then
		// appended.
		String text = TextUtil.isEmpty(mDesc) ? mTitle : mTitle + " " + mDesc;
		// Any click other than the Sina button, which in this layout can only be the Qzone button,
		// takes the Qzone path.
		if (v.getId() == R.id.btnShareSina) {
			ShareManager.shareSina(mAct, SINA_APP_KEY, SINA_APP_SEC, SINA_REDIRECT_URL, text + " " + mUrl,
					mImageUrl, new ShareLisn());
		} else {
			ShareManager.shareQzone(mAct, QZONE_APP_KEY, QZONE_APP_SEC, QZONE_REDIRECT_URL, mTitle, mUrl, null,
					mDesc, mImageUrl, mAct.getString(R.string.app_name), mUrl, new ShareLisn());
		}
	}

	/** Toasts the share result, for both targets. */
	private static class ShareLisn implements SinaShareListener, QzoneShareListener {

		@Override
		public void onSuccess() {
			ToastUtil.showToast(R.string.share_success);
		}

		/**
		 * The error code is ignored, so every failure shows the same toast.
		 */
		@Override
		public void onFailed(int errorCode) {
			ToastUtil.showToast(R.string.share_failed);
		}
	}
}

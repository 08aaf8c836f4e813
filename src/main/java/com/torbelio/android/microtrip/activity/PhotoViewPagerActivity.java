/*
 * Displays a swipeable, full-screen list of trip photos passed in through an Intent, starting at a
 * given index. It keeps the title count, description, place name, like state and comment count in
 * step with the current page. Tapping a photo slides the title bar and bottom panel out of view or
 * back in, and button clicks are ignored while they are hidden. A pop-up dialog offers share,
 * save-to-device and report. Liking needs a login, and both a successful login and a successful
 * like reload the album's photo list over HTTP. That list is merged or stored through
 * SerializeDataHelper on a background task, then swapped into the shared tripPhotos list. On
 * finish the starting and current indexes go back to the caller.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.http.response.HttpTaskResponse;
import com.rentalor.util.EnvironmentUtil;
import com.rentalor.util.ImageUtil;
import com.rentalor.util.LogMgr;
import com.rentalor.util.TextUtil;
import com.rentalor.view.PhotoViewPager;
import com.torbelio.android.microtrip.MicroTripApplication;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.adapter.PhotoViewPageAdapter;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.dialog.ShareDialog;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.helper.TripPhotoListComparator;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.LikePhotoResponse;
import com.torbelio.android.microtrip.response.PhotoReportResponse;
import com.torbelio.android.microtrip.response.TripPhotoResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * initView reads the adapter, photo list and animations that initData builds, so initData has to
 * run first. Clicks on buttons, the pager and the dialog all arrive in onViewClick; photo taps
 * arrive in onPhotoItemtClick.
 */
public class PhotoViewPagerActivity extends QyerBaseActivity implements Animation.AnimationListener,
		PhotoViewPageAdapter.PhotoItemClickListener {

	private PhotoViewPager mPhotoPager;
	private ImageButton mIbBack;
	private RelativeLayout mIbLike;
	private TextView mTvLikeNum, mTvCommentNum;
	private ImageButton mIbMore;
	private RelativeLayout mIbComment;
	private TextView mTvCount;
	private TextView mTvPhotoDesc;
	private TextView mTvPoiName;

	private RelativeLayout mRlTitleBar;
	private LinearLayout mRlBottomPanel;

	private PhotoViewPageAdapter pageAdapter;

	/* 一些数据 */
	private ArrayList<TripPhoto> tripPhotos;
	/**
	 * Index of the photo on screen. Every getter below reads tripPhotos.get(position), so this
	 * must stay within the list bounds.
	 */
	private int position;
	/**
	 * Index the activity was opened at. It never changes after initData and is returned next to
	 * position in finish.
	 */
	private int oldPosition;
	private TripAlbum tripAlbum;

	/* 下拉菜单控件 */

	private Dialog mDialogPhotoAction;
	private ImageButton mIbDownload, mIbReport, mIbShare;

	private ShareDialog mShareDialog;

	/**
	 * True while the title bar and bottom panel are shown. It only flips in onAnimationEnd, so
	 * during the 200 ms slide the old value still holds.
	 */
	private boolean hasAnimationView = true;
	private TranslateAnimation titlebarUpAnimation;
	private TranslateAnimation bottomDownAnimation;
	private TranslateAnimation titlebarDownAnimation;
	private TranslateAnimation bottomUpAnimation;
	private static final int ANIM_DURATION = 200;

	/**
	 * Separate from the HTTP request codes below, because this one is routed through
	 * onActivityResult rather than the HTTP callbacks.
	 */
	private final int REQUEST_INTENT_LOGIN = 5;

	/**
	 * The extra keys here must match the ones initData reads back.
	 */
	private static Intent newInstance(Activity activity, TripAlbum album, ArrayList<TripPhoto> tripPhotos,
			int position) {
		Intent intent = new Intent(activity, PhotoViewPagerActivity.class);
		intent.putExtra("tripPhotos", tripPhotos);
		intent.putExtra("position", position);
		intent.putExtra("tripAlbum", album);
		return intent;
	}

	/**
	 * Started for a result so the caller receives position and oldPosition from finish.
	 */
	public static void startAvtivity(Activity act, TripAlbum tripAlbum, ArrayList<TripPhoto> tripPhotos, int position,
			int requestCode) {

		act.startActivityForResult(newInstance(act, tripAlbum, tripPhotos, position), requestCode);

		act.overridePendingTransition(R.anim.zoom_out, R.anim.slide_stay);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view_pager);
	}

	/**
	 * The result is set before super.finish so the caller sees it. The transition is overridden
	 * after finish so the zoom-in exit animation replaces the default one.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();

		// Example: opened on index 2 and swiped to index 5 gives position 5 and oldPosition 2.
		data.putExtra("position", position);
		data.putExtra("oldPosition", oldPosition);

		setResult(Activity.RESULT_OK, data);
		super.finish();

		overridePendingTransition(R.anim.slide_stay, R.anim.zoom_in);
	}

	@Override
	protected void initData() {
		// Falls back to 0 when the caller passed no index.
		position = getIntent().getIntExtra("position", 0);

		oldPosition = position;

		tripAlbum = (TripAlbum) getIntent().getSerializableExtra("tripAlbum");
		tripPhotos = (ArrayList<TripPhoto>) getIntent().getSerializableExtra("tripPhotos");

		pageAdapter = new PhotoViewPageAdapter();
		pageAdapter.setData(tripPhotos);
		pageAdapter.setOnPhotoItemClickListener(this);

		initAnimation();
	}

	@Override
	protected void initView() {
		super.initView();
		mRlTitleBar = (RelativeLayout) findViewById(R.id.rlTitle);
		mRlBottomPanel = (LinearLayout) findViewById(R.id.rlBottomPanel);
		mIbBack = (ImageButton) findViewById(R.id.ibtnBack);
		mIbBack.setOnClickListener(this);

		mTvCount = (TextView) findViewById(R.id.tvPhotoCount);
		// Each setter indexes tripPhotos with position, so it relies on initData having filled
		// both.
		setPhotoCountTextView();

		mTvPhotoDesc = (TextView) findViewById(R.id.tvPhotoDesc);
		setPhotoDescTextView();

		mTvPoiName = (TextView) findViewById(R.id.tvPoi);
		setPoiTextView();

		mIbLike = (RelativeLayout) findViewById(R.id.ibLike);
		mIbLike.setOnClickListener(this);
		mTvLikeNum = (TextView) findViewById(R.id.tvLikeNum);
		setLikeBtnSrc(getSelectedTripPhoto());
		setLikeNumStr(getLikeNum());

		mIbComment = (RelativeLayout) findViewById(R.id.ibComment);
		mIbComment.setOnClickListener(this);
		mTvCommentNum = (TextView) findViewById(R.id.tvCommentNum);
		setCommentNumStr(getCommentNum());

		mIbMore = (ImageButton) findViewById(R.id.ibMore);
		mIbMore.setOnClickListener(this);

		mPhotoPager = (PhotoViewPager) findViewById(R.id.photoPager);
		mPhotoPager.setAdapter(pageAdapter);
		// Opens the pager on the requested photo; later swipes update position through
		// onPageSelected.
		mPhotoPager.setCurrentItem(position);
		mPhotoPager.setOnClickListener(this);
		mPhotoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// Stored before onPageChange so that every text and button refresh reads the newly
				// selected photo.
				position = pos;
				onPageChange();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Built once and reused; its share, download and report buttons route their clicks to
		// onViewClick through this activity.
		mDialogPhotoAction = new Dialog(this, R.style.dialog);
		mDialogPhotoAction.setContentView(R.layout.dialog_trip_photo_action_photo_view_pager);
		mIbShare = (ImageButton) mDialogPhotoAction.findViewById(R.id.ibShare);
		mIbShare.setOnClickListener(this);
		mIbDownload = (ImageButton) mDialogPhotoAction.findViewById(R.id.ibDownload);
		mIbDownload.setOnClickListener(this);
		mIbReport = (ImageButton) mDialogPhotoAction.findViewById(R.id.ibReport);
		mIbReport.setOnClickListener(this);

		// Report visibility is worked out once here from the login state at creation time.
		setReportBtnVisable();

	}

	private void onPageChange() {
		setPhotoCountTextView();
		setPhotoDescTextView();
		setPoiTextView();
		setLikeBtnSrc(getSelectedTripPhoto());
		setLikeNumStr(getLikeNum());
		setCommentNumStr(getCommentNum());
	}

	@Override
	protected void onViewClick(View view) {
		// While the panels are hidden, clicks from every listed view are dropped.
		if (hasAnimationView) {
			if (view == mIbBack) {
				finish();

			} else if (view == mIbLike) {

				handleLikeBtnClick();

			} else if (view == mIbComment) {
				handleCommentBtnClick();

			} else if (view == mIbMore) {
				handleMoreBtnClick();

			}

			else if (view == mIbShare) {
				handleShareBtnClick();
				// The dialog is closed only after the action has started, for each of its three
				// buttons.
				mDialogPhotoAction.dismiss();

			} else if (view == mIbDownload) {
				downloadPhoto(getSelectedTripPhoto());
				mDialogPhotoAction.dismiss();

			} else if (view == mIbReport) {
				postPhotoReport(getSelectedTripPhoto());
				mDialogPhotoAction.dismiss();

			}
		}
	}

	private void handleShareBtnClick() {
		mShareDialog = new ShareDialog(this, tripAlbum, getSelectedTripPhoto());
		mShareDialog.show();
	}

	/**
	 * Order of checks: without a login the user goes to login first. Then photos from one's own
	 * album, or photos not yet uploaded, are refused. Then an already-liked photo is refused. Only
	 * after all of these is a like request sent.
	 */
	private void handleLikeBtnClick() {
		if (MicroTripApplication.hasAccessTokenResponse()) {
			if (isMyOwnTripAlbum() || isNotuploadTripPhoto(getSelectedTripPhoto())) {
				showToast("不能喜欢自己的照片");
			} else {
				if (getSelectedTripPhoto().isLike()) {
					showToast("你已经喜欢过这张照片");
				} else {
					postPhotoLike(getSelectedTripPhoto());
				}
			}
		} else {
			startLoginActivity();
		}
	}

	private void handleMoreBtnClick() {
		// A photo without a server id cannot be shared, saved or reported, so the dialog is not
		// shown for it.
		if (isNotuploadTripPhoto(getSelectedTripPhoto())) {
			showToast("该图片未上传");
		} else {
			mDialogPhotoAction.show();
		}
	}

	private void handleCommentBtnClick() {
		// Comments are keyed by the photo's server id, so local-only photos cannot open the
		// comment list.
		if (isNotuploadTripPhoto(getSelectedTripPhoto())) {
			showToast("该图片未上传，暂时无法评论");
		} else {
			startCommentListActivity(getSelectedTripPhoto());
		}
	}

	@Override
	public void onPhotoItemtClick(int position) {

		if (hasAnimationView) {
			mRlTitleBar.startAnimation(titlebarUpAnimation);
			mRlBottomPanel.startAnimation(bottomDownAnimation);

		} else {
			mRlTitleBar.startAnimation(titlebarDownAnimation);
			mRlBottomPanel.startAnimation(bottomUpAnimation);

		}
	}

	@Override
	protected void handleTitleBarEvent(int buttonEvent) {

	}

	/**
	 * With RELATIVE_TO_SELF, a y value of -1 moves the title bar up by its own height and +1 moves
	 * the bottom panel down by its own height. Fill-after holds the moved position until
	 * onAnimationEnd clears it.
	 */
	private void initAnimation() {
		titlebarUpAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1);
		titlebarUpAnimation.setDuration(ANIM_DURATION);
		titlebarUpAnimation.setFillAfter(true);
		titlebarUpAnimation.setFillEnabled(true);
		titlebarUpAnimation.setAnimationListener(this);

		bottomDownAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		bottomDownAnimation.setDuration(ANIM_DURATION);
		bottomDownAnimation.setFillAfter(true);
		bottomDownAnimation.setFillEnabled(true);
		bottomDownAnimation.setAnimationListener(this);

		titlebarDownAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		titlebarDownAnimation.setDuration(ANIM_DURATION);
		titlebarDownAnimation.setFillAfter(true);
		titlebarDownAnimation.setFillEnabled(true);
		titlebarDownAnimation.setAnimationListener(this);

		bottomUpAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		bottomUpAnimation.setDuration(ANIM_DURATION);
		bottomUpAnimation.setFillAfter(true);
		bottomUpAnimation.setFillEnabled(true);
		bottomUpAnimation.setAnimationListener(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// After a hide animation the view is cleared and set to GONE, so it leaves the layout
		// rather than just sitting off-screen. Either hide animation ending marks the panels
		// hidden.
		if (animation == titlebarUpAnimation) {
			mRlTitleBar.clearAnimation();
			mRlTitleBar.setVisibility(View.GONE);
			hasAnimationView = false;

		} else if (animation == bottomDownAnimation) {
			mRlBottomPanel.clearAnimation();
			mRlBottomPanel.setVisibility(View.GONE);
			hasAnimationView = false;

		}

		// The show animations only clear the transform and mark the panels visible, because the
		// views were already made visible in onAnimationStart.
		if (animation == titlebarDownAnimation) {
			mRlTitleBar.clearAnimation();
			hasAnimationView = true;

		} else if (animation == bottomUpAnimation) {
			mRlBottomPanel.clearAnimation();
			hasAnimationView = true;
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Views hidden with GONE are made visible when the slide-in starts, otherwise the
		// animation would not be seen.
		if (animation == titlebarDownAnimation) {
			mRlTitleBar.setVisibility(View.VISIBLE);

		} else if (animation == bottomUpAnimation) {
			mRlBottomPanel.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 是否是提交图片和拼游记流程形成的图片
	 */
	private boolean isNewTripAlbum() {
		return tripAlbum.isNeedCreateTripAlbum();
	}

	/**
	 * 是否是本地新添加的未上传的图片
	 * 
	 * @param photo
	 */
	private boolean isNotuploadTripPhoto(TripPhoto photo) {
		// A photo with an empty server id exists only on the device and has not been uploaded yet.
		return TextUtil.isEmpty(photo.getTripPhotoId());
	}

	/**
	 * 是否是个人游记
	 */
	private boolean isMyOwnTripAlbum() {
		// && binds tighter than ?:, so the uid comparison runs only when a user is logged in and
		// the album is not a new one; every other case yields false.
		return MicroTripApplication.hasAccessTokenResponse() && !isNewTripAlbum() ? MicroTripApplication
				.getLoginedUser().getUid().equals(tripAlbum.getUid()) : false;
	}

	private boolean showReportBtn() {
		// Reporting is offered only for albums already on the server that belong to someone else.
		return !isNewTripAlbum() && !isMyOwnTripAlbum();
	}

	private void startCommentListActivity(TripPhoto tripPhoto) {
		startActivity(CommentListActivity.newInstance(this, tripPhoto.getTripPhotoId(), tripPhoto.getUid()));
	}

	private void startLoginActivity() {
		// The outcome comes back in onActivityResult under REQUEST_INTENT_LOGIN.
		startActivityForResult(LoginActivity.newInstance(this), REQUEST_INTENT_LOGIN);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_stay);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_INTENT_LOGIN:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Albums that still need creating have no server list to reload, so only existing
				// albums are fetched again after login.
				if (!tripAlbum.isNeedCreateTripAlbum()) {
					loadTripPhotoList();
				}
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	private void setReportBtnVisable() {
		if (showReportBtn()) {
			mIbReport.setVisibility(View.VISIBLE);
		} else {
			mIbReport.setVisibility(View.GONE);
		}
	}

	private TripPhoto getSelectedTripPhoto() {
		// ArrayList.get throws IndexOutOfBoundsException if position falls outside the current
		// list.
		return tripPhotos.get(position);
	}

	private String getTitleMidPhotoCountStr() {
		// The total comes from the album rather than the list size. Example: position 0 in an
		// album with 12 photos gives "1/12".
		return new StringBuilder().append(position + 1).append("/").append(tripAlbum.getPhotoNum()).toString();
	}

	private String getPhotoDescStr() {
		return tripPhotos.get(position).getTripPhotoDesc();
	}

	private String getPoiStr() {
		return tripPhotos.get(position).getPoiName();
	}

	private void setPhotoCountTextView() {
		mTvCount.setText(getTitleMidPhotoCountStr());
	}

	private void setPoiTextView() {
		final String str = getPoiStr();
		// An empty place name hides the view instead of leaving a blank line.
		if (TextUtil.isEmpty(str)) {
			mTvPoiName.setVisibility(View.GONE);
		} else {
			mTvPoiName.setVisibility(View.VISIBLE);
			mTvPoiName.setText(str);
		}
	}

	private void setPhotoDescTextView() {
		final String str = getPhotoDescStr();
		if (TextUtil.isEmpty(str)) {
			mTvPhotoDesc.setVisibility(View.GONE);
		} else {
			mTvPhotoDesc.setVisibility(View.VISIBLE);
			mTvPhotoDesc.setText(str);
		}
	}

	@SuppressWarnings("unused")
	private boolean isLikedPhoto() {
		return tripPhotos.get(position).isLike();
	}

	/**
	 * setCompoundDrawables draws nothing without bounds, so each drawable is sized to its minimum
	 * width and height and placed to the left of the like count.
	 */
	private void setLikeBtnSrc(TripPhoto tripPhoto) {
		boolean isLiked = tripPhoto.isLike();
		if (isLiked) {
			Drawable drawable = getResources().getDrawable(R.drawable.ic_photo_liked);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mTvLikeNum.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.ic_photo_like);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mTvLikeNum.setCompoundDrawables(drawable, null, null, null);
		}
	}

	private String getLikeNum() {
		// Counts are kept as strings and shown exactly as stored on the photo.
		return tripPhotos.get(position).getLikeCount();
	}

	private String getCommentNum() {
		return tripPhotos.get(position).getCommentCount();
	}

	private void setLikeNumStr(String likeNum) {
		mTvLikeNum.setText(likeNum);
	}

	private void setCommentNumStr(String commentNum) {
		mTvCommentNum.setText(commentNum);
	}

	// HTTP请求START-----------------------------------------------------------------

	private final int REQUEST_CODE_PHOTO_REPORT = 1, REQUEST_CODE_PHOTO_LIKE = 3, REQUEST_CODE_LOAD_PHOTO_LIST = 0;

	/**
	 * 照片举报
	 * 
	 * @param tripPhoto
	 */
	private void postPhotoReport(TripPhoto tripPhoto) {
		// The response is handled in onHttpTaskSuccess under REQUEST_CODE_PHOTO_REPORT.
		executeHttpTask(REQUEST_CODE_PHOTO_REPORT, HttpRequestFactory.getPhotoReportRequest(tripPhoto.getTripPhotoId()),
				new PhotoReportResponse());
	}

	private TripPhoto mTripPhotoLikedPost;

	/**
	 * 照片点赞
	 */
	private void postPhotoLike(TripPhoto tripPhoto) {
		// Remembered so that DataProcessingTask can find this photo's updated like count after the
		// list reloads.
		mTripPhotoLikedPost = tripPhoto;
		executeHttpTask(REQUEST_CODE_PHOTO_LIKE, HttpRequestFactory.getLiekPhotoRequest(tripPhoto.getTripPhotoId()),
				new LikePhotoResponse());
	}

	/**
	 * 重新加载游记照片列表
	 */
	private void loadTripPhotoList() {
		// The reply goes through onHttpTaskSuccess and then dataProcessing.
		executeHttpTask(REQUEST_CODE_LOAD_PHOTO_LIST, HttpRequestFactory.getTripPhotoList(tripAlbum.getTripAlbumId()),
				new TripPhotoResponse());
	}

	@Override
	public void onHttpTaskPre(int what) {
		super.onHttpTaskPre(what);

		// The background reload runs silently, while like and report block the screen with a
		// loading dialog.
		switch (what) {
		case REQUEST_CODE_LOAD_PHOTO_LIST:

			break;
		case REQUEST_CODE_PHOTO_LIKE:
			showLoadingDialog();
			break;
		case REQUEST_CODE_PHOTO_REPORT:
			showLoadingDialog();
			break;

		default:
			break;
		}
	}

	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse resp) {
		super.onHttpTaskSuccess(what, resp);

		switch (what) {
		case REQUEST_CODE_LOAD_PHOTO_LIST:
			TripPhotoResponse tripPhotoResponse = (TripPhotoResponse) resp;
			// A status of 1 means success; only then is the new list processed.
			if (tripPhotoResponse != null && tripPhotoResponse.getStatus() == 1) {
				dataProcessing(tripPhotoResponse);

			} else {
				if (!TextUtil.isEmpty(tripPhotoResponse.getInfo())) {
					showToast(tripPhotoResponse.getInfo());
				}

			}
			break;

		case REQUEST_CODE_PHOTO_LIKE:
			dismissLoadingDialog();
			LikePhotoResponse likePhotoResponse = (LikePhotoResponse) resp;
			if (likePhotoResponse != null && likePhotoResponse.getStatus() == 1) {
				showToast("喜欢成功");
				// After a successful like the list is fetched again, so the like count and state
				// come from the server.
				loadTripPhotoList();

			} else {
				showToast("喜欢失败，" + likePhotoResponse.getInfo());

			}

			break;
		case REQUEST_CODE_PHOTO_REPORT:
			dismissLoadingDialog();
			PhotoReportResponse photoReportResponse = (PhotoReportResponse) resp;
			if (photoReportResponse != null && photoReportResponse.getStatus() == 1) {
				showToast("举报成功");

			} else {
				showToast(photoReportResponse == null ? "举报失败" : "举报失败," + photoReportResponse.getInfo());

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		super.onHttpTaskFailed(what, failedCode);
		// Every failure shows the same network toast and closes the loading dialog, whichever
		// request failed.
		showToast("网络连接失败");
		dismissLoadingDialog();
		switch (what) {
		case REQUEST_CODE_LOAD_PHOTO_LIST:

			break;

		case REQUEST_CODE_PHOTO_LIKE:
			dismissLoadingDialog();
			break;
		case REQUEST_CODE_PHOTO_REPORT:
			dismissLoadingDialog();
			break;

		default:
			break;
		}
	}

	// HTTP请求END-----------------------------------------------------------------

	// 保存图片START---------------------------------------------------------------

	private void downloadPhoto(TripPhoto tripPhoto) {
		// The download runs on an AsyncTask so the network and file I/O stay off the UI thread.
		new DownloadTask().execute(tripPhoto);
	}

	private class DownloadTask extends AsyncTask<Object, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showToast("开始下载图片");
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			TripPhoto tripPhoto = (TripPhoto) params[0];

			try {
				// The remote image is copied in 1024-byte chunks to DCIM/Camera/<photoId>.jpg
				// under the directory EnvironmentUtil returns; read returns -1 at end of stream.
				InputStream is = ImageUtil.openRemoteInputStream(Uri.parse(tripPhoto.getUrl()));
				File file = new File(EnvironmentUtil.getSdcardDir("/DCIM/Camera/").getAbsolutePath() + "/"
						+ tripPhoto.getTripPhotoId() + ".jpg");
				LogMgr.d("file download:" + file.getAbsolutePath());
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int bytesRead;
				while ((bytesRead = is.read(buffer, 0, 1024)) != -1) {
					fos.write(buffer, 0, bytesRead);
				}
				fos.close();
				is.close();

				// Broadcasting a media-scan request for the new file lets gallery apps list it.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				sendBroadcast(intent);

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				showToast("图片下载成功");
			} else {
				showToast("图片保存失败");
			}
		}
	}

	// 保存图片END---------------------------------------------------------------

	// 数据处理START-------------------------------------------------------------------

	private void dataProcessing(TripPhotoResponse tripPhotoResponse) {
		// Merging, saving and sorting run on a background thread; the result is applied on the UI
		// thread in onPostExecute.
		new DataProcessingTask().execute(tripPhotoResponse);
	}

	private class DataProcessingTask extends AsyncTask<Object, String, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			TripPhotoResponse tripPhotoResponse = (TripPhotoResponse) params[0];
			ArrayList<TripPhoto> tripPhotos = tripPhotoResponse.getTripPhotos();

			// A non-empty server list is merged with the stored local list for one's own album and
			// then saved, or saved as-is for anyone else's album, and is then sorted. A null or
			// empty list falls back to the copy stored earlier for that album.
			if (tripPhotos != null && tripPhotos.size() > 0) {
				if (isMyOwnTripAlbum()) {
					tripPhotos = SerializeDataHelper.getInstance().mergeOwnTripPhotoList(tripAlbum, tripPhotos);
					SerializeDataHelper.getInstance().saveOwnTripPhotoList(tripAlbum, tripPhotos);

				} else {
					SerializeDataHelper.getInstance().saveTripPhotoList(tripAlbum, tripPhotos);
				}
				try {
					// A failed sort is only logged, and the unsorted list is still returned.
					Collections.sort(tripPhotos, new TripPhotoListComparator());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (isMyOwnTripAlbum()) {
					tripPhotos = SerializeDataHelper.getInstance().getOwnTripPhotoList(tripAlbum);
				} else {
					tripPhotos = SerializeDataHelper.getInstance().getTripPhotoList(tripAlbum);
				}
			}
			return tripPhotos;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The contents are replaced in place, so the existing list object that position and
			// the getters index into is kept.
			PhotoViewPagerActivity.this.tripPhotos.clear();
			PhotoViewPagerActivity.this.tripPhotos.addAll((ArrayList<TripPhoto>) result);
			if (tripPhotos != null) {
				pageAdapter.setData(tripPhotos);
				pageAdapter.notifyDataSetChanged();

				// Refreshes the like button from the first photo that either matches the liked
				// photo's id or sits at the current index, because && binds tighter than ||.
				// Example: liked id at index 3 with position 3 stops at 3; liked id at index 1
				// with position 4 stops at 1.
				for (int i = 0; i < tripPhotos.size(); i++) {
					TripPhoto tp = tripPhotos.get(i);
					if (mTripPhotoLikedPost != null && tp.getTripPhotoId().equals(mTripPhotoLikedPost.getTripPhotoId())
							|| i == position) {
						setLikeNumStr(tp.getLikeCount());
						setLikeBtnSrc(tp);
						break;
					}
				}

			}
		}
	}

}

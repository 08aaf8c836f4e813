/*
 * Shows another user's trip albums under a header with their avatar, name, album count, photo
 * total and cover picture. The user id, name and avatar come from intent extras written by the
 * static startActivity. One album-list request runs from onCreate and from the retry button. Its
 * success fills the adapter and the header, and its failure shows the retry view. Loading and
 * retry indicators live in an option area under the header that is hidden for good once albums
 * arrive.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.http.task.HttpTask;
import com.rentalor.util.CollectionUtil;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.ImageUtil;
import com.rentalor.util.TextUtil;
import com.rentalor.util.ToastUtil;
import com.rentalor.util.ViewUtil;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.adapter.TripAlbumUserOtherAdapter;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.TripAlbumResponse;

import java.util.List;

public class TripAlbumsOtherUserActivity extends QyerBaseActivity {

	/**
	 * These keys link startActivity to the three getters; changing one side alone makes that
	 * getter fall back to "".
	 */
	private static final String	EXTRA_STRING_USER_ID		= "userId";
	private static final String	EXTRA_STRING_USER_NAME		= "userName";
	private static final String	EXTRA_STRING_USER_AVATAR	= "userAvatar";

	private String								mUserId	= "";
	private TripAlbumUserOtherAdapter			mTripAlbumAdapter;
	/**
	 * Non-null while the album request runs; the null check in startUserTripAlbumsHttpTask keeps
	 * retry taps from starting a second request.
	 */
	private HttpTask<TripAlbumResponse>			mUserTripAlbumHttpTask;

	private ListView							mLvTripAlbums;

	// view cache
	private AsyncImageView						maivUserCover;
	private FrameLayout							mFlUserOptionDiv;
	private TextView							mtvTripAlbumDesc;
	private AsyncImageView						maivUserHead;
	private ImageView							mivLoading;
	private LinearLayout						mllRetry;
	private AnimationDrawable					mAnimLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user_trip_album);
		// The request is built from mUserId, so initData must already have set it, and onTaskPre
		// touches loading views created in getHeadView.
		startUserTripAlbumsHttpTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		abortTripAlbumsHttpTask();
	}

	@Override
	protected void initData() {
		mUserId = getUserIdFromIntent();
		// init adapter
		mTripAlbumAdapter = new TripAlbumUserOtherAdapter();
		// item click
		mTripAlbumAdapter.setOnItemViewClickListener(new TripAlbumUserOtherAdapter.OnItemViewClickListener() {
			@Override
			public void onItemViewClick(int position) {
				startActivity(TripPhotoListActivity.newInstance(TripAlbumsOtherUserActivity.this, mTripAlbumAdapter.getItem(position), TripPhotoListActivity.FROM_TYPE_ONLINE_TRIP));
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		initTitleView();
		initContentView();
	}

	/**
	 * 初始化title
	 */
	private void initTitleView() {
		setTitleBarWithBack(getUserNameFromIntent(), null);
	}

	/**
	 * 初始化内容
	 */
	private void initContentView() {
		mLvTripAlbums = (ListView)findViewById(R.id.lvUserTripAlbum);
		// add header view
		mLvTripAlbums.addHeaderView(getHeadView());
		// add footer
		mLvTripAlbums.addFooterView(ViewUtil.inflateSpaceView(2));
		// set adapter
		mLvTripAlbums.setAdapter(mTripAlbumAdapter);
	}

	/**
	 * 启动获取用户相册任务
	 */
	private void startUserTripAlbumsHttpTask() {
		if (mUserTripAlbumHttpTask == null) {
			mUserTripAlbumHttpTask = getUserTripAlbumHttpTask();
			mUserTripAlbumHttpTask.execute(HttpRequestFactory.getUserAlbumList(mUserId), new TripAlbumResponse());
		}
	}

	/**
	 * 构建获取用户相册网络任务
	 */
	private HttpTask<TripAlbumResponse> getUserTripAlbumHttpTask() {
		return new HttpTask<TripAlbumResponse>() {
			@Override
			protected void onTaskPre() {
				showLoadingView();
			}

			@Override
			protected void onTaskSuccess(TripAlbumResponse result) {
				handleTripAlbumTaskSuccess(result);
			}

			@Override
			protected void onTaskFailed(int errno) {
				handleTripAlbumTaskFailed(errno);
			}

			@Override
			protected void onTaskAborted() {
				// An aborted load removes the option area, which also stops the loading animation.
				hideUserOptionDivIfVisible();
				mUserTripAlbumHttpTask = null;
			}
		};
	}

	/**
	 * 处理获取用户相册成功
	 */
	private void handleTripAlbumTaskSuccess(TripAlbumResponse result) {
		if (!isFinishing()) {
			if (result.isSuccess()) {
				mTripAlbumAdapter.setData(result.getTripAlbums());
				mTripAlbumAdapter.notifyDataSetChanged();
				invalidateUserTripAlbumInfo(result.getTripAlbums());
				hideUserOptionDivIfVisible();
			} else {
				showRetryView();
				ToastUtil.showToast(R.string.toast_network_failed);
			}
			// The task reference is cleared only while the activity is not finishing, so a retry
			// can then start a new request.
			mUserTripAlbumHttpTask = null;
		}
	}

	/**
	 * 处理获取用户相册失败
	 */
	private void handleTripAlbumTaskFailed(int errno) {
		if (!isFinishing()) {
			showRetryView();
			ToastUtil.showToast(R.string.toast_network_failed);
			mUserTripAlbumHttpTask = null;
		}
	}

	/**
	 * 获取headView
	 */
	private View getHeadView() {
		LinearLayout llUserDiv = (LinearLayout)getLayoutInflater().inflate(R.layout.header_view_user_other_page, null);
		int screeWidth = DeviceUtil.getScreenWidth();
		RelativeLayout rlUserInfoDiv = (RelativeLayout)llUserDiv.findViewById(R.id.rlUserInfoDiv);
		// At a screen width of 1080 px, 1080 / 1.39 gives 776 px after truncation, and the 48dp
		// converted to pixels is added on top.
		rlUserInfoDiv.getLayoutParams().height = DensityUtil.dip2px(48) + (int)(screeWidth / 1.39);
		RelativeLayout rlUserDescDiv = (RelativeLayout)llUserDiv.findViewById(R.id.rlUserDesc);
		rlUserDescDiv.getLayoutParams().height = (int)(screeWidth / 4.61);
		// background
		maivUserCover = (AsyncImageView)llUserDiv.findViewById(R.id.aivUserCover);
		maivUserCover.setBackgroundResource(R.drawable.ic_user_bg_def);
		// RoundBitmap
		maivUserHead = (AsyncImageView)llUserDiv.findViewById(R.id.aivUserHead);
		maivUserHead.setAsyncImageListener(new AsyncImageView.AsyncImageListener() {
			@Override
			public Bitmap onImageLocalBitmap(String imgUri, Bitmap localBitmap) {
				// Only bitmaps that loaded get rounded; a null is passed back unchanged.
				if (localBitmap != null) {
					localBitmap = ImageUtil.toRoundBitmap(localBitmap);
				}
				return localBitmap;
			}
		});
		maivUserHead.setAsyncCacheImage(getUserAvatarFromIntent(), R.color.transparent);
		TextView tvUserName = (TextView)llUserDiv.findViewById(R.id.tvUserName);
		tvUserName.setText(getUserNameFromIntent());
		// descriptor
		mtvTripAlbumDesc = (TextView)llUserDiv.findViewById(R.id.tvTripAlbumDesc);
		// Shows zero albums and zero photos until a successful reply replaces them.
		mtvTripAlbumDesc.setText(getString(R.string.user_trip_album_desc, "0", "0"));
		// option div
		mFlUserOptionDiv = (FrameLayout)llUserDiv.findViewById(R.id.flUserOptionDiv);
		mLvTripAlbums.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The list height is 0 before its first layout, so the sizing waits until it is
				// measured. The listener then removes itself so the sizing runs once.
				if (mLvTripAlbums.getHeight() != 0) {
					// set height
					mFlUserOptionDiv.getLayoutParams().height = mLvTripAlbums.getHeight() - rlUserInfoDiv.getHeight() - DensityUtil.dip2px(4);
					mFlUserOptionDiv.requestLayout();
					mLvTripAlbums.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		// loading
		mivLoading = (ImageView)llUserDiv.findViewById(R.id.ivLoading);
		// The cast needs the loading image's drawable to be an AnimationDrawable.
		mAnimLoading = (AnimationDrawable)mivLoading.getDrawable();
		// retry
		mllRetry = (LinearLayout)llUserDiv.findViewById(R.id.llRetry);
		Button btnRetry = (Button)llUserDiv.findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DeviceUtil.isNetworkDisable()) {
					showToast(R.string.toast_network_failed);
				} else {
					startUserTripAlbumsHttpTask();
				}
			}
		});
		return llUserDiv;
	}

	/**
	 * 如果可见隐藏user opton div
	 */
	private void hideUserOptionDivIfVisible() {
		// Once the area is GONE, later calls do nothing.
		if (mFlUserOptionDiv.getVisibility() != View.GONE) {
			hideLoadingView();
			hideRetryView();
			mFlUserOptionDiv.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示加载中
	 */
	private void showLoadingView() {
		if (mivLoading.getVisibility() != View.VISIBLE) {
			// The retry view is hidden first so loading and retry are never shown together.
			hideRetryView();
			mivLoading.setVisibility(View.VISIBLE);
			mAnimLoading.start();
		}
	}

	/**
	 * 隐藏加载中
	 */
	private void hideLoadingView() {
		if (mivLoading.getVisibility() != View.INVISIBLE) {
			mivLoading.setVisibility(View.INVISIBLE);
			mAnimLoading.stop();
		}
	}

	/**
	 * 显示重试
	 */
	private void showRetryView() {
		if (mllRetry.getVisibility() != View.VISIBLE) {
			// Stops the loading animation before showing retry, keeping the two states exclusive.
			hideLoadingView();
			mllRetry.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏重试
	 */
	private void hideRetryView() {
		if (mllRetry.getVisibility() != View.INVISIBLE) {
			mllRetry.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 更新用户头部信息
	 */
	private void invalidateUserTripAlbumInfo(List<TripAlbum> tripAlbums) {
		// With no albums the header keeps its zero counts and default cover.
		if (CollectionUtil.isEmpty(tripAlbums)) {
			return;
		}
		int totalPhotoNum = 0;
		String bigSrcPhoto = null;
		for (int i = 0; i < tripAlbums.size(); i++) {
			TripAlbum tripAlbum = tripAlbums.get(i);
			// Each photo count must be a decimal integer string, or parseInt throws. Counts "4",
			// "10" and "1" give a total of 15 for 3 albums.
			totalPhotoNum += Integer.parseInt(tripAlbum.getPhotoNum());
			// Overwritten on each pass, so the cover comes from the last album; if that one's
			// source is empty, the cover is left unchanged.
			bigSrcPhoto = tripAlbum.getBigSrc();
		}
		mtvTripAlbumDesc.setText(getString(R.string.user_trip_album_desc, String.valueOf(tripAlbums.size()), totalPhotoNum + ""));
		if (!TextUtil.isEmpty(bigSrcPhoto)) {
			maivUserCover.setAsyncCacheImage(bigSrcPhoto, R.drawable.ic_user_bg_def);
		}
	}

	/**
	 * 取消获取用户相册网络任务
	 */
	private void abortTripAlbumsHttpTask() {
		if (mUserTripAlbumHttpTask != null) {
			mUserTripAlbumHttpTask.abort();
		}
	}

	/***
	 * 获取用户名
	 */
	private String getUserNameFromIntent() {
		String userName = getIntent().getStringExtra(EXTRA_STRING_USER_NAME);
		// A missing extra becomes "", so callers never get null.
		userName = userName == null ? "" : userName;
		return userName;
	}

	/***
	 * 获取用户头像
	 */
	private String getUserAvatarFromIntent() {
		String userAvatar = getIntent().getStringExtra(EXTRA_STRING_USER_AVATAR);
		userAvatar = userAvatar == null ? "" : userAvatar;
		return userAvatar;
	}

	/**
	 * 获得用户ID
	 */
	private String getUserIdFromIntent() {
		String userId = getIntent().getStringExtra(EXTRA_STRING_USER_ID);
		userId = userId == null ? "" : userId;
		return userId;
	}

	/**
	 * 启动该页面
	 */
	public static void startActivity(Activity activity, String uid, String userName, String userAvatar) {
		Intent intent = new Intent();
		intent.setClass(activity, TripAlbumsOtherUserActivity.class);
		intent.putExtra(EXTRA_STRING_USER_ID, uid);
		intent.putExtra(EXTRA_STRING_USER_NAME, userName);
		intent.putExtra(EXTRA_STRING_USER_AVATAR, userAvatar);
		activity.startActivity(intent);
	}
}

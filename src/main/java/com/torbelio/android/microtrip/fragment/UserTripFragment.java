/*
 * Shows the logged-in user's profile page: a list header with a cover image, a round avatar, the
 * user name and album and photo counts, over a list of trip albums that joins albums not yet
 * uploaded with the user's own albums, both read from SerializeDataHelper. onActivityCreated
 * builds the adapter, the title-bar buttons and the list. onStart rebuilds the list from stored
 * data and redraws the header; then, when logged in and online, it fetches user info and the
 * remote album list, saves them through the helper and redraws again. A long press deletes an
 * album, either locally or through a server request. Tapping the cover or avatar picks a photo
 * from the camera or a picker screen and uploads it, with at most one upload of each kind running
 * at a time.
 */
package com.torbelio.android.microtrip.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.http.task.HttpTask;
import com.rentalor.util.CollectionUtil;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.EnvironmentUtil;
import com.rentalor.util.ImageUtil;
import com.rentalor.util.TextUtil;
import com.rentalor.util.ToastUtil;
import com.rentalor.util.ViewUtil;
import com.torbelio.android.microtrip.MicroTripApplication;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.UmengEvent;
import com.torbelio.android.microtrip.activity.LoginActivity;
import com.torbelio.android.microtrip.activity.MainTabActivity;
import com.torbelio.android.microtrip.activity.MoreActivity;
import com.torbelio.android.microtrip.activity.MyNoticeActivity;
import com.torbelio.android.microtrip.activity.UserPhotoAlbumPickActivity;
import com.torbelio.android.microtrip.adapter.TripAlbumUserAdapter;
import com.torbelio.android.microtrip.bean.PhotoItem;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.User;
import com.torbelio.android.microtrip.bean.UserInfo;
import com.torbelio.android.microtrip.dialog.AlertDialog;
import com.torbelio.android.microtrip.dialog.BaseDialog;
import com.torbelio.android.microtrip.dialog.ConfirmDialog;
import com.torbelio.android.microtrip.dialog.LoadingDialog;
import com.torbelio.android.microtrip.dialog.PhotoPickerDialog;
import com.torbelio.android.microtrip.dialog.TripAlbumDelLeadDialog;
import com.torbelio.android.microtrip.dialog.TripAlbumSyncLeadDialog;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.helper.TripAlbumListComparator;
import com.torbelio.android.microtrip.helper.TripAlbumSyncHelper;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.TripAlbumDelResponse;
import com.torbelio.android.microtrip.response.TripAlbumResponse;
import com.torbelio.android.microtrip.response.UserAvatarUploadResponse;
import com.torbelio.android.microtrip.response.UserCoverUploadResponse;
import com.torbelio.android.microtrip.response.UserInfoResponse;
import com.torbelio.android.microtrip.sp.SpQyer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserTripFragment extends Fragment implements UmengEvent{

	//========================================Activity Request Code====================================================
	private final int REQUEST_ACTIVITY_USER_AVATAR_CAMERA = 0x0;
	private final int REQUEST_ACTIVITY_USER_AVATAR_ALBUM = 0x1;
	/**
	 * onActivityResult sends the camera and album codes of each kind to the same upload. The
	 * upload tasks also check for the camera codes, so that only a camera shot written to an app
	 * file is deleted after the server answers.
	 */
	private final int REQUEST_ACTIVITY_USER_COVER_CAMERA = 0x2;
	private final int REQUEST_ACTIVITY_USER_COVER_ALBUM = 0x3;

	/**
	 * Header views are filled in by getHeadView. They exist only after onActivityCreated, so the
	 * invalidate methods that onStart calls depend on that order.
	 */
	private AsyncImageView maivUserHead;
	private AsyncImageView maivUserCover;
	private TextView mtvUserName;
	/**
	 * The badge lives in the activity's title bar, not in the list header, and is looked up in
	 * initTitleView.
	 */
	private TextView mtvMsgCount;
	private TextView mtvLoginTip;
	private TextView mtvTripAlbumDesc;
	private ListView mLvUserTripAlbum;
	/**
	 * The options block is shown only while the album list is empty. Its height is set once, after
	 * the first layout, so that it fills the list below the user info block.
	 */
	private FrameLayout mFlUserOption;

	/**
	 * These are kept so a new request starts only when the previous one is null or finished, and
	 * so onDestroy can abort the ones still running.
	 */
	private HttpTask mUserInfoHttpTask;
	private HttpTask mUserTripAlbumHttpTask;

	/**
	 * Each upload field is non-null from the start of an upload until its callback clears it.
	 * checkUserPhotoUploadIdle and hideUploadPhotoLoading read these fields.
	 */
	private HttpTask mUserCoverUploadHttpTask;
	private HttpTask mUserAvatarUploadHttpTask;

	private TripAlbumUserAdapter mUserTripAlbumAdapter;

	private TripAlbumListComparator mTripAlbumListComparator;

	/**
	 * Created on first use and reused for every later delete.
	 */
	private LoadingDialog mTripAlbumDelLoadingDialog;
	/**
	 * Created on the first long press and reused; it carries the album to delete in its tag.
	 */
	private ConfirmDialog mTripAlbumDelConfirmDialog;

	private SerializeDataHelper mDataHelper;

	/**
	 * Holds the file a camera shot is written to, or the file picked from the album. For camera
	 * results onActivityResult reads it back, because the value is set before the camera is
	 * launched.
	 */
	private File mUserCoverUploadFile;
	private File mUserAvatarUploadFile;

	/**
	 * Progress overlay in the header that is shared by the avatar and cover uploads.
	 */
	private FrameLayout mFlUPloadPhotoLoading;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// The layout is inflated without attaching it. The views are found later through
		// getActivity().findViewById, which works once the fragment's view is in the activity's
		// hierarchy by onActivityCreated.
		return inflater.inflate(R.layout.fragment_user_trip, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData must come first, because initContentView sets the adapter created there and the
		// header needs its fields before onStart redraws them.
		initData();
		initTitleView();
		initContentView();
	}

	private void initData(){
		mDataHelper = SerializeDataHelper.getInstance();
		mTripAlbumListComparator = new TripAlbumListComparator();

		mUserTripAlbumAdapter = new TripAlbumUserAdapter();
		// Each adapter callback goes to a handler method below. Positions are indexes into the
		// adapter's data.
		mUserTripAlbumAdapter.setOnItemViewClickListener(new TripAlbumUserAdapter.OnItemViewClickListener() {
			@Override
			public void onItemViewClick(int position, boolean isSyncing){ handleTripAlbumItemClick(position,isSyncing);}
		});
		// The boolean returned tells the adapter whether it may start syncing the album.
		mUserTripAlbumAdapter.setOnItemSyncStartViewClickListener(new TripAlbumUserAdapter.OnItemSyncStartViewClickListener() {
			@Override
			public boolean onItemSyncStartViewClick(){return handleTripAlbumItemSyncStartViewClick();}
		});
		mUserTripAlbumAdapter.setOnItemViewLongClickListener(new TripAlbumUserAdapter.OnItemViewLongClickListener() {
			@Override
			public boolean onItemViewLongClick(int position, boolean isSyncing){return handleTripAlbumItemViewLongClick(position, isSyncing);}
		});
		mUserTripAlbumAdapter.setOnItemSyncListener(new TripAlbumUserAdapter.OnItemSyncListener() {
			@Override
			public void onItemSyncError(int position, int errorCode, boolean abort) {handleTripAlbumItemSyncError(position, errorCode,abort);}
			@Override
			public void onItemSyncCompleted(int position){handleTripAlbumItemSyncCompleted(position);}
		});
	}

	private void startLoginActivity(){
		// The login screen slides in from below while the current screen stays in place.
		startActivity(LoginActivity.newInstance(getActivity()));
		getActivity().overridePendingTransition(R.anim.slide_in_up,R.anim.slide_stay);
	}

	private void initTitleView(){
		//消息
		getActivity().findViewById(R.id.ibtnMsg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MicroTripApplication.hasAccessTokenResponse()){
					startActivity(MyNoticeActivity.newInstance(getActivity()));
					// Opening the notice list hides the badge at once; the next user info response
					// sets the count again.
					invalidateUserMsgCountView(0);
				}else{
					startLoginActivity();
				}
			}
		});
		//更多
		getActivity().findViewById(R.id.ibtnMore).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(MoreActivity.newInstance(getActivity()));
			}
		});

		mtvMsgCount = (TextView) getActivity().findViewById(R.id.tvMsgCount);
	}

	private void initContentView(){
		mLvUserTripAlbum = (ListView) getActivity().findViewById(R.id.lvUserTripAlbum);
		// The header and footer are added before setAdapter, which older platform versions
		// require.
		mLvUserTripAlbum.addHeaderView(getHeadView());
		mLvUserTripAlbum.addFooterView(ViewUtil.inflateSpaceView(2));
		mLvUserTripAlbum.setAdapter(mUserTripAlbumAdapter);
	}

	private View getHeadView(){
		LinearLayout llUserDiv = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.header_view_user_page, null);
		// Heights follow the screen width. For example, a width of 720 px gives an info block of
		// 48dp plus 517 px (720 / 1.39 = 517.9, truncated) and a description row of 156 px (720 /
		// 4.61 = 156.2).
		int screenWidth = DeviceUtil.getScreenWidth();
		final RelativeLayout rlUserInfo = (RelativeLayout) llUserDiv.findViewById(R.id.rlUserInfoDiv);
		rlUserInfo.getLayoutParams().height = DensityUtil.dip2px(48)+(int)(screenWidth/1.39);
		final RelativeLayout rlUserDesc = (RelativeLayout) llUserDiv.findViewById(R.id.rlUserDesc);
		rlUserDesc.getLayoutParams().height = (int) (screenWidth / 4.61);

		OnClickListener userClickLisn = getUserOnClickListener();

		maivUserCover = (AsyncImageView) llUserDiv.findViewById(R.id.aivUserCover);
		// The default background shows until a cover image loads, and again after logout.
		maivUserCover.setBackgroundResource(R.drawable.ic_user_bg_def);
		maivUserCover.setOnClickListener(userClickLisn);

		maivUserHead = (AsyncImageView) llUserDiv.findViewById(R.id.aivUserHead);
		maivUserHead.setOnClickListener(userClickLisn);
		maivUserHead.setAsyncImageListener(new AsyncImageView.AsyncImageListener() {
			@Override
			public Bitmap onImageLocalBitmap(String uri, Bitmap bitmap) {
				// Avatar bitmaps are cut round before display; a null bitmap passes through
				// unchanged.
				return bitmap != null ? ImageUtil.toRoundBitmap(bitmap) : bitmap;
			}
		});


		mtvUserName = (TextView) llUserDiv.findViewById(R.id.tvUserName);

		mtvLoginTip = (TextView) llUserDiv.findViewById(R.id.btnLoginTip);
		mtvLoginTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoginActivity();
			}
		});

		mtvTripAlbumDesc = (TextView) llUserDiv.findViewById(R.id.tvTripAlbumDesc);

		mFlUserOption = (FrameLayout) llUserDiv.findViewById(R.id.flUserOptionDiv);
		// The list's height is 0 until its first layout, so the listener waits for a real height.
		// It sets the options block to the list height minus the info block minus 4dp, for example
		// 1200 - 600 - 8 = 592 at density 2, and then removes itself so it runs only once.
		mLvUserTripAlbum.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(mLvUserTripAlbum.getHeight() != 0){
					mFlUserOption.getLayoutParams().height = mLvUserTripAlbum.getHeight() - rlUserInfo.getHeight() - DensityUtil.dip2px(4);
					mFlUserOption.requestLayout();
					mLvUserTripAlbum.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		mFlUPloadPhotoLoading = (FrameLayout) llUserDiv.findViewById(R.id.flUPloadPhotoLoading);
		return llUserDiv;
	}

	private OnClickListener getUserOnClickListener(){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no login the picker is skipped and login opens; a busy upload of the same
				// kind shows a wait toast instead.
				if(MicroTripApplication.hasAccessTokenResponse()){
					if(checkUserPhotoUploadIdle(v.getId())){
						showPhotoPickerDialog(v.getId());
					}
				}else{
					startLoginActivity();
				}
				// The analytics event is sent on every tap, logged in or not. Any view other than
				// the cover counts as the avatar.
				if(v.getId() == R.id.aivUserCover){
					MobclickAgent.onEvent(getActivity(), "detailClickMyBg");
				}else{
					MobclickAgent.onEvent(getActivity(), "detailClickMyAvatar");
				}
			}
		};
	}

	private void handleTripAlbumItemClick(int position,boolean isSyncing){
		// An album that is syncing cannot be opened; only a toast is shown.
		if(isSyncing){
			ToastUtil.showToast(R.string.toast_tripalbum_sync_ing);
		}else{
			TripAlbum tripAlbumClicked = mUserTripAlbumAdapter.getItem(position);
			// An album with no server id is opened together with its photos that are not uploaded
			// yet. Otherwise only the album is passed.
			if(TextUtil.isEmpty(tripAlbumClicked.getTripAlbumId())){
				((MainTabActivity) getActivity()).startTripListActivityWithNewTrip(tripAlbumClicked,
						mDataHelper.getNotuploadTripPhotoList(tripAlbumClicked));
			}else{
				((MainTabActivity) getActivity()).startTripListActivity(tripAlbumClicked);
			}
			MobclickAgent.onEvent(getActivity(), "mineClickPictrip");
		}
		// Counts every tap, syncing albums included, toward the one-time delete guide.
		showTripAlbumDelLeadDialogIfNeed();
	}

	private boolean handleTripAlbumItemSyncStartViewClick(){
		MobclickAgent.onEvent(getActivity(), "mineClickSy");
		// Returns false when not logged in (login opens) or when the network is off (a toast is
		// shown).
		boolean canSync = false;
		if(MicroTripApplication.hasAccessTokenResponse()){
			if(DeviceUtil.isNetworkDisable()){
				ToastUtil.showToast(R.string.toast_network_failed);
			}else{
				canSync = true;
			}
		}else{
			startLoginActivity();
		}
		return canSync;
	}

	private boolean handleTripAlbumItemViewLongClick(int position,boolean isSyncing){
		// A syncing album gets no dialog, but true is still returned, so every long press is
		// consumed.
		if(!isSyncing){
			if(mTripAlbumDelConfirmDialog == null){
				mTripAlbumDelConfirmDialog = getTripAlbumDeleteDialog();
			}
			// The tag holds the album until the confirm button reads it, or until the next long
			// press replaces it.
			mTripAlbumDelConfirmDialog.setTag(mUserTripAlbumAdapter.getItem(position));
			mTripAlbumDelConfirmDialog.show();
		}
		return true;
	}

	private void handleTripAlbumItemSyncCompleted(int position){
		TripAlbum tripAlbum = mUserTripAlbumAdapter.getItem(position);
		if(tripAlbum != null){
			MobclickAgent.onEvent(getActivity(), "mineSySuc");
			ToastUtil.showToast(R.string.toast_tripalbum_sync_completed, tripAlbum.getTitle());
		}
	}

	private void handleTripAlbumItemSyncError(int position,int errorCode,boolean abort){
		TripAlbum tripAlbum = mUserTripAlbumAdapter.getItem(position);
		if(tripAlbum != null){
			// When the album no longer exists on the server, it is removed from the list and a
			// dialog explains why. For other errors a toast is shown, unless the sync was aborted.
			if(errorCode == TripAlbumSyncHelper.SyncTaskListener.ERROR_CODE_ALBUM_NOT_EXISTS){
				mUserTripAlbumAdapter.remove(position);
				mUserTripAlbumAdapter.notifyDataSetChanged();
				showTripAlbumNotExistsDialog(tripAlbum);
			}else{
				if(!abort){
					ToastUtil.showToast(R.string.toast_tripalbum_sync_failed, tripAlbum.getTitle());
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The local list is rebuilt first so that the count, the tip views and the guide check see
		// it. The remote update comes last, and its success handler redraws these views again.
		updateUserLocalUnionTripAlbumList();
		invalidateTripAlbumCountView();
		invalidateUserInfoView();
		invalidateUserTipView();
		showTripAlbumLeadDialogIfNeed();
		updateUserRemoteData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// onStart is not called when a hidden fragment is shown again, so a remote refresh is
		// started here instead.
		if(!hidden) {
			updateUserRemoteData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUserTripAlbumAdapter.clearSyncTaskListener();
		// The adapter stops delivering sync callbacks, and any running user info or album list
		// request is aborted.
		abortUpdateRemoteDataHttpTask();
	}

	private void abortUpdateRemoteDataHttpTask(){
		if(mUserInfoHttpTask != null && mUserInfoHttpTask.isRunning()){
			mUserInfoHttpTask.abort();
		}
		if(mUserTripAlbumHttpTask != null && mUserTripAlbumHttpTask.isRunning()){
			mUserTripAlbumHttpTask.abort();
		}
	}

	/*************************************Update Local Union TripAlbum List******************************************/

	private void updateUserLocalUnionTripAlbumList(){
		// Albums not yet uploaded come first and the user's own albums are appended to them; the
		// comparator then decides the final order. If both stores return null, the adapter gets
		// null, and an empty list skips sorting.
		List<TripAlbum> unionTripAlbumList = mDataHelper.getNotuploadTripAlbumList();
		if(unionTripAlbumList == null){
			unionTripAlbumList= mDataHelper.getOwnTripAlbumList();
		}else{
			List<TripAlbum> ownTripAlbumList = mDataHelper.getOwnTripAlbumList();
			if(ownTripAlbumList != null){
				unionTripAlbumList.addAll(ownTripAlbumList);
			}
		}
		if(!CollectionUtil.isEmpty(unionTripAlbumList)){
			Collections.sort(unionTripAlbumList, mTripAlbumListComparator);
		}
		mUserTripAlbumAdapter.setData(unionTripAlbumList);
		mUserTripAlbumAdapter.notifyDataSetChanged();
	}

	/*************************************User Info and TripAlbum List******************************************/

	private void updateUserRemoteData() {
		// Without a login or a network connection nothing is requested and no message is shown.
		if (MicroTripApplication.hasAccessTokenResponse()&& DeviceUtil.isNetworkEnable()) {
			startUpdateUserInfo();
			startUpdateUserTripAlbumList();
		}
	}

	private void startUpdateUserInfo() {
		// A running request is not started again, so overlapping calls from onStart and
		// onHiddenChanged send only one request.
		if (mUserInfoHttpTask == null || mUserInfoHttpTask.isFinished()) {
			mUserInfoHttpTask = getUserInfoHttpTask();
			mUserInfoHttpTask.execute(HttpRequestFactory.getUserInfoRequest(),new UserInfoResponse());
		}
	}

	private HttpTask<UserInfoResponse> getUserInfoHttpTask(){
		return new HttpTask<UserInfoResponse>() {
			@Override
			protected void onTaskSuccess(UserInfoResponse resp) {
				handleUserInfoHttpTaskSuccess(resp);
			}
		};
	}

	private void handleUserInfoHttpTaskSuccess(UserInfoResponse resp){
		// The result is dropped if the activity is gone or the response reports failure. Values
		// are saved first and the view then redraws from the helper, not from the response.
		if(getActivity()!= null && !getActivity().isFinishing() && resp.isSuccess()) {
			UserInfo userInfo = resp.getUserInfo();
			if(userInfo != null){
				mDataHelper.saveUserMsgCount(userInfo.getNoticeCount());
				mDataHelper.saveUserBackground(userInfo.getUserBackground());
				mDataHelper.saveUserAvatar(userInfo.getAvatar());
				invalidateUserInfoView();
			}
		}
	}

	private void startUpdateUserTripAlbumList(){
		// Same single-request rule as startUpdateUserInfo. It needs a logged-in user, which
		// updateUserRemoteData has checked.
		if (mUserTripAlbumHttpTask == null || mUserTripAlbumHttpTask.isFinished()) {
			mUserTripAlbumHttpTask = getUserTripAlbumListHttpTask().execute(HttpRequestFactory.getUserAlbumList(MicroTripApplication.getLoginedUser().getUid()),new TripAlbumResponse());
		}
	}

	private HttpTask<TripAlbumResponse> getUserTripAlbumListHttpTask(){
		return new HttpTask<TripAlbumResponse>() {
			@Override
			protected void onTaskSuccess(TripAlbumResponse resp) {
				handleUserTripAlbumListHttpTaskSuccess(resp);
			}
		};
	}

	private void handleUserTripAlbumListHttpTaskSuccess(TripAlbumResponse resp){
		if(getActivity()!= null && !getActivity().isFinishing() && resp.isSuccess()){
			ArrayList<TripAlbum> remoteTripAlbumList = resp.getTripAlbums();
			// The remote list is merged into the stored own albums, and the list is then rebuilt
			// from storage, so albums not yet uploaded stay in it.
			mDataHelper.mergeOwnTripAlbumList(remoteTripAlbumList);
			updateUserLocalUnionTripAlbumList();
			invalidateTripAlbumCountView();
			invalidateUserTipView();
			showTripAlbumLeadDialogIfNeed();
		}
	}

	private void invalidateUserInfoView(){
		if(MicroTripApplication.hasAccessTokenResponse()){
			// The user comes from the stored access token response. An avatar saved by an upload
			// or by user info takes precedence over the avatar in that response.
			User user = mDataHelper.getAccessTokenResponse().getUser();
			invalidateUserMsgCountView(mDataHelper.getUserMsgCount());
			maivUserCover.setAsyncCacheImage(mDataHelper.getUserBackground(),R.drawable.ic_user_bg_def);
			if(TextUtil.isEmpty(mDataHelper.getUserAvatar())){
				maivUserHead.setAsyncCacheImage(user.getAvatar(),R.color.transparent);
			}else{
				maivUserHead.setAsyncCacheImage(mDataHelper.getUserAvatar(),R.color.transparent);
			}
			mtvUserName.setText(user.getUserName());
			if(mtvUserName.getVisibility() != View.VISIBLE) {
				mtvUserName.setVisibility(View.VISIBLE);
			}
		}else{
			// After logout the badge and images are cleared, and the name is made INVISIBLE so it
			// keeps its space.
			invalidateUserMsgCountView(0);
			maivUserCover.setAsyncCacheImage(null, R.drawable.ic_user_bg_def);
			maivUserHead.setAsyncCacheImage(null,R.color.transparent);
			mtvUserName.setText(getString(R.string.unlogin));
			if(mtvUserName.getVisibility() != View.INVISIBLE) {
				mtvUserName.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void invalidateUserMsgCountView(int msgCount){
		// A count of zero or less hides the badge and clears its text.
		if(msgCount > 0){
			if(mtvMsgCount.getVisibility() != View.VISIBLE){
				mtvMsgCount.setVisibility(View.VISIBLE);
			}
			mtvMsgCount.setText(String.valueOf(msgCount));
		}else{
			if(mtvMsgCount.getVisibility() != View.INVISIBLE){
				mtvMsgCount.setVisibility(View.INVISIBLE);
			}
			mtvMsgCount.setText("");
		}
	}

	/**
	 * 显示用户提示界面
	 */
	private void invalidateUserTipView(){
		// The options block shows only for an empty list, and the login tip only when no one is
		// logged in.
		if(mUserTripAlbumAdapter.getCount() > 0){
			if(mFlUserOption.getVisibility() != View.GONE){
				mFlUserOption.setVisibility(View.GONE);
			}
		}else{
			if(mFlUserOption.getVisibility() != View.VISIBLE){
				mFlUserOption.setVisibility(View.VISIBLE);
			}
		}

		if(MicroTripApplication.hasAccessTokenResponse()){
			if(mtvLoginTip.getVisibility() != View.INVISIBLE) {
				mtvLoginTip.setVisibility(View.INVISIBLE);
			}
		}else{
			if(mtvLoginTip.getVisibility() != View.VISIBLE){
				mtvLoginTip.setVisibility(View.VISIBLE);
			}
		}
	}

	private void invalidateTripAlbumCountView(){
		if(!mUserTripAlbumAdapter.isEmpty()){
			int tripAlbumCount = mUserTripAlbumAdapter.getCount();
			int photoCount = 0;
			// Photo counts are stored as strings and summed. For example, albums with "3" and "5"
			// photos give 2 albums and 8 photos.
			for(int i = 0; i < tripAlbumCount; i++){
				photoCount += Integer.parseInt(mUserTripAlbumAdapter.getItem(i).getPhotoNum());
			}
			mtvTripAlbumDesc.setText(getString(R.string.user_trip_album_desc, String.valueOf(tripAlbumCount),
					String.valueOf(photoCount)));
		}else{
			mtvTripAlbumDesc.setText(getString(R.string.user_trip_album_desc, "0", "0"));
		}
	}
	//===========================================DELETE TripAlbum==========================================================
	/**
	 * 删除确认dialog
	 */
	private ConfirmDialog getTripAlbumDeleteDialog() {
		// The left button only closes the dialog. The right button deletes the album held in the
		// tag, then clears the tag and closes.
		ConfirmDialog ad = new ConfirmDialog(getActivity());
		ad.setTitleText(R.string.alarm);
		ad.setContentText(R.string.delete_trip_album_tip);
		ad.setLeftButtonText(R.string.cancel);
		ad.setLeftButtonClickListener(new BaseDialog.OnClickListener() {
			@Override
			public void onClick(BaseDialog dialog) {
				dialog.dismiss();
			}
		});
		ad.setRightButtonText(R.string.confirm_ding);
		ad.setRightButtonClickListener(new BaseDialog.OnClickListener() {

			@Override
			public void onClick(BaseDialog dialog) {
				deleteTripAlbum((TripAlbum)dialog.getTag());
				dialog.setTag(null);
				dialog.dismiss();
			}
		});
		return ad;
	}

	private void deleteTripAlbum(final TripAlbum tripAlbum){
		// An album never created on the server is removed from local storage only. Any other album
		// is removed locally only after the server answers that the delete succeeded.
		if(tripAlbum.isNeedCreateTripAlbum()){
			// Both the album and its photos are removed from the store of items not uploaded, and
			// the count and tip views are redrawn, with no request.
			mDataHelper.deleteNotuploadTripAlbum(tripAlbum);
			mDataHelper.deleteNotuploadTripPhotos(tripAlbum);
			mUserTripAlbumAdapter.remove(tripAlbum);
			mUserTripAlbumAdapter.notifyDataSetChanged();
			invalidateTripAlbumCountView();
			invalidateUserTipView();
			MobclickAgent.onEvent(getActivity(), "mineDelSuc");
		}else{
			startTripAlbumDelHttpTask(tripAlbum);
		}
	}

	private void startTripAlbumDelHttpTask(TripAlbum tripAlbum){
		// A new task is made for each delete and is not kept in a field.
		HttpTask<TripAlbumDelResponse> task = getTripAlbumDelHttpTask(tripAlbum);
		task.execute(HttpRequestFactory.getTripAlbumDelRequest(tripAlbum.getTripAlbumId()),new TripAlbumDelResponse());
	}

	private HttpTask<TripAlbumDelResponse> getTripAlbumDelHttpTask(final TripAlbum tripAlbum){
		return new HttpTask<TripAlbumDelResponse>() {
			@Override
			protected void onTaskPre() {
				// The loading dialog goes up before the request is sent. Every outcome below
				// dismisses it.
				showTripAlbumDelLoadingDialog();
			}
			@Override
			protected void onTaskSuccess(TripAlbumDelResponse resp) {
				dismissTripAlbumDelLoadingDialog();
				// A failure status in the answer keeps the album, as a failed request does.
				if (!resp.isSuccess()) {
					ToastUtil.showToast(R.string.toast_network_failed);
					return;
				}
				// The album and its photos are removed from the own-album store. The adapter entry
				// is removed by object rather than by position.
				mDataHelper.deleteOwnTripAlbum(tripAlbum);
				mDataHelper.deleteOwnTripPhotos(tripAlbum);
				mUserTripAlbumAdapter.remove(tripAlbum);
				mUserTripAlbumAdapter.notifyDataSetChanged();
				invalidateTripAlbumCountView();
				invalidateUserTipView();
				MobclickAgent.onEvent(getActivity(), "mineDelSuc");
			}
			@Override
			protected void onTaskFailed(int failedCode) {
				dismissTripAlbumDelLoadingDialog();
				ToastUtil.showToast(R.string.toast_network_failed);
			}
			@Override
			protected void onTaskAborted() {dismissTripAlbumDelLoadingDialog();}
		};
	}

	protected void showTripAlbumDelLoadingDialog() {
		// The dialog cannot be closed by the user; only the task callbacks dismiss it.
		if (mTripAlbumDelLoadingDialog == null) {
			mTripAlbumDelLoadingDialog = new LoadingDialog(getActivity());
			mTripAlbumDelLoadingDialog.setCanceledOnTouchOutside(false);
			mTripAlbumDelLoadingDialog.setCancelable(false);
			mTripAlbumDelLoadingDialog.setText(R.string.delete_loading);
		}

		// The isShowing check keeps a second delete from showing the dialog again.
		if (!mTripAlbumDelLoadingDialog.isShowing()) {
			mTripAlbumDelLoadingDialog.show();
		}
	}

	protected void dismissTripAlbumDelLoadingDialog() {
		if (mTripAlbumDelLoadingDialog != null
				&& mTripAlbumDelLoadingDialog.isShowing()) {
			mTripAlbumDelLoadingDialog.dismiss();
		}
	}

	private void showTripAlbumNotExistsDialog(TripAlbum tripAlbum){
		// The dialog can be closed only with its confirm button.
		AlertDialog dialog = new AlertDialog(getActivity());
		dialog.setTitleText(R.string.alarm);
		dialog.setContentText(getActivity().getString(R.string.toast_tripalbum_sync_failed_not_exists,tripAlbum.getTitle()));
		dialog.setConfirmButtonText(R.string.i_know);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setConfirmButtonClickListener(new BaseDialog.OnClickListener() {
			@Override
			public void onClick(BaseDialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	//===========================================Guide========================================================
	private void showTripAlbumLeadDialogIfNeed(){
		// The sync guide is shown at most once: only while the fragment is visible and the list is
		// not empty. The preference flag is saved after it is shown.
		if(!isHidden() && !mUserTripAlbumAdapter.isEmpty() && !SpQyer.getInstance().getBoolean("tripAlbumLead", false)){
			new TripAlbumSyncLeadDialog(getActivity()).show();
			SpQyer.getInstance().save("tripAlbumLead", true);
		}
	}

	private void showTripAlbumDelLeadDialogIfNeed(){
		// The first four taps raise the stored count from 0 to 4. The fifth tap finds 4, shows the
		// delete guide and stores 5, so the guide never shows again.
		int clickCount = SpQyer.getInstance().getInt("tripAlbumClickCount", 0);
		if(clickCount < 4){
			SpQyer.getInstance().save("tripAlbumClickCount", clickCount+1);
		}else if(clickCount == 4){
			new TripAlbumDelLeadDialog(getActivity()).show();
			SpQyer.getInstance().save("tripAlbumClickCount", clickCount+1);
		}
	}
	//=========================================Upload User photo============================================================

	private boolean checkUserPhotoUploadIdle(int viewId){
		// Ids other than the avatar and cover count as idle. A busy upload shows a wait toast and
		// returns false.
		boolean result = true;
		if(viewId == maivUserHead.getId()){
			result = mUserAvatarUploadHttpTask == null || mUserAvatarUploadHttpTask.isFinished();
		}else if(viewId == maivUserCover.getId()){
			result = mUserCoverUploadHttpTask == null || mUserCoverUploadHttpTask.isFinished();
		}
		if(!result){
			ToastUtil.showToast(R.string.upload_wait);
		}
		return result;
	}

	private PhotoPickerDialog showPhotoPickerDialog(int viewId){
		PhotoPickerDialog ppd = new PhotoPickerDialog(getActivity());
		ppd.setOnPickClickListener(new PhotoPickerDialog.OnPickClickListener() {
			@Override
			public void onPickCameraClick(BaseDialog dialog) {
				// The tag holds the view id set below, unboxed from Integer.
				int viewId = (Integer)dialog.getTag();
				if(viewId == maivUserHead.getId()){
					startCameraActivity(REQUEST_ACTIVITY_USER_AVATAR_CAMERA);
				}else if(viewId == maivUserCover.getId()){
					startCameraActivity(REQUEST_ACTIVITY_USER_COVER_CAMERA);
				}
				dialog.dismiss();
			}

			@Override
			public void onPickAlbumClick(BaseDialog dialog) {
				int viewId = (Integer)dialog.getTag();
				if(viewId == maivUserHead.getId()){
					startAlbumActivity(REQUEST_ACTIVITY_USER_AVATAR_ALBUM);
				}else if(viewId == maivUserCover.getId()){
					startAlbumActivity(REQUEST_ACTIVITY_USER_COVER_ALBUM);
				}
				dialog.dismiss();
			}
		});
		if(viewId == maivUserHead.getId()){
			ppd.setTextTitle(R.string.update_avatar);
		}else{
			ppd.setTextTitle(R.string.update_cover);
		}
		// The tag is set before show, so both pick handlers can read the id.
		ppd.setTag(viewId);
		ppd.show();
		return ppd;
	}


	private void startCameraActivity(int requestCode){
		// The camera needs external storage. EXTRA_OUTPUT tells the camera to write the full photo
		// to the app file, which is kept in a field for onActivityResult.
		if(!EnvironmentUtil.sdcardIsEnable()){
			ToastUtil.showToast(R.string.toast_please_insert_sdcard);
		}else{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if(requestCode == REQUEST_ACTIVITY_USER_AVATAR_CAMERA){
				mUserAvatarUploadFile = EnvironmentUtil.getAppFile("userAvatarUploadFile");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mUserAvatarUploadFile));
			}else{
				mUserCoverUploadFile = EnvironmentUtil.getAppFile("userCoverUploadFile");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mUserCoverUploadFile));
			}
			startActivityForResult(intent, requestCode);
		}
	}

	private void startAlbumActivity(int requestCode){
		Intent intent = UserPhotoAlbumPickActivity.newInstance(getActivity());
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. For album picks the file comes from the "photoItem"
		// extra; if that is missing, the field keeps its earlier value, and a null one makes the
		// upload method show a failure toast.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
				case REQUEST_ACTIVITY_USER_AVATAR_CAMERA:
				case REQUEST_ACTIVITY_USER_AVATAR_ALBUM :
					if(requestCode ==  REQUEST_ACTIVITY_USER_AVATAR_ALBUM){
						PhotoItem avatar = (PhotoItem) data.getSerializableExtra("photoItem");
						if(avatar != null){
							mUserAvatarUploadFile = new File(avatar.getDir());
						}
					}
					startUploadUserAvatar(requestCode, mUserAvatarUploadFile);
					break;
				case REQUEST_ACTIVITY_USER_COVER_CAMERA:
				case REQUEST_ACTIVITY_USER_COVER_ALBUM :
					if(requestCode ==  REQUEST_ACTIVITY_USER_COVER_ALBUM){
						PhotoItem cover = (PhotoItem) data.getSerializableExtra("photoItem");
						if(cover != null){
							mUserCoverUploadFile = new File(cover.getDir());
						}
					}
					startUploadUserCover(requestCode, mUserCoverUploadFile);
					break;
			}
		}
	}

	private void startUploadUserAvatar(final int requestCode,final File photoFile) {
		// A null file sends no request and only shows the failure toast.
		if(photoFile == null){
			ToastUtil.showToast(R.string.avatar_upload_failed);
		}else{
			mUserAvatarUploadHttpTask = new HttpTask<UserAvatarUploadResponse>() {
					@Override
					protected void onTaskPre() {
						ToastUtil.showToast(R.string.avatar_upload_start);
						showUploadPhotoLoading();
					}
					@Override
					protected void onTaskResponseInBackground(UserAvatarUploadResponse resp){
						// Runs in the background after the server answers. Only a camera shot is
						// deleted; a picked photo is kept.
						if(requestCode == REQUEST_ACTIVITY_USER_AVATAR_CAMERA){photoFile.delete();}
					}
					@Override
					protected void onTaskSuccess(UserAvatarUploadResponse resp) {
						// All UI work is skipped if the activity is gone.
						if(!isActivityFinish()){
							hideUploadPhotoLoading();
							if(resp.isSuccess()){
								// The middle-size avatar URL is saved and shown, so
								// invalidateUserInfoView uses it later.
								mDataHelper.saveUserAvatar(resp.getUserAvatar().getMiddle());
								maivUserHead.setAsyncCacheImage(resp.getUserAvatar().getMiddle(),R.color.transparent);
								ToastUtil.showToast(R.string.avatar_upload_success);
							}else{
								ToastUtil.showToast(R.string.avatar_upload_failed);
							}
							mUserAvatarUploadHttpTask = null;
						}
					}
					@Override
					protected void onTaskFailed(int failedCode) {
						if(!isActivityFinish()){
							hideUploadPhotoLoading();
							ToastUtil.showToast(R.string.toast_network_failed);
							mUserAvatarUploadHttpTask = null;
						}
					}
				}.execute(HttpRequestFactory.getUploadUserAvatarRequest(photoFile),new UserAvatarUploadResponse());
		}
	}

	private void startUploadUserCover(final int requestCode,final File photoFile) {
		if(photoFile == null){
			ToastUtil.showToast(R.string.cover_upload_failed);
		}else{
			mUserCoverUploadHttpTask = new HttpTask<UserCoverUploadResponse>(){
				@Override
				protected void onTaskPre() {
					ToastUtil.showToast(R.string.cover_upload_start);
					showUploadPhotoLoading();
				}
				@Override
				protected void onTaskResponseInBackground(UserCoverUploadResponse resp){
					// As for the avatar, only a camera shot is deleted once the server has
					// answered.
					if(requestCode == REQUEST_ACTIVITY_USER_COVER_CAMERA){photoFile.delete();}
				}
				@Override
				protected void onTaskSuccess(UserCoverUploadResponse resp) {
					if(!isActivityFinish()){
						hideUploadPhotoLoading();
						if(resp.isSuccess()){
							// The big cover URL is saved and shown, so invalidateUserInfoView uses
							// it later.
							mDataHelper.saveUserBackground(resp.getUserCover().getBigsrc());
							maivUserCover.setAsyncCacheImage(resp.getUserCover().getBigsrc(),R.drawable.ic_user_bg_def);
							ToastUtil.showToast(R.string.cover_upload_success);
						}else{
							ToastUtil.showToast(R.string.cover_upload_failed);
						}
						mUserCoverUploadHttpTask = null;
					}
				}
				@Override
				protected void onTaskFailed(int failedCode) {
					if(!isActivityFinish()){
						hideUploadPhotoLoading();
						ToastUtil.showToast(R.string.toast_network_failed);
						mUserCoverUploadHttpTask = null;
					}
				}
			}.execute(HttpRequestFactory.getUploadUserCoverRequest(photoFile),new UserCoverUploadResponse());
		}
	}

	private boolean isActivityFinish(){
		// getActivity() is null once the fragment is detached, which counts as finished.
		return getActivity() == null || getActivity().isFinishing();
	}

	private void showUploadPhotoLoading(){
		// Either upload shows the overlay; the visibility check avoids setting it again.
		if(mFlUPloadPhotoLoading.getVisibility() != View.VISIBLE){
			mFlUPloadPhotoLoading.setVisibility(View.VISIBLE);
		}
	}

	// Called before the finishing task's field is cleared, so this hides only when the other upload is idle
	private void hideUploadPhotoLoading(){
		if((mUserAvatarUploadHttpTask == null || mUserCoverUploadHttpTask == null) && mFlUPloadPhotoLoading.getVisibility() != View.INVISIBLE){
			mFlUPloadPhotoLoading.setVisibility(View.INVISIBLE);
		}
	}
}

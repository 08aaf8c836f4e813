/*
 * Shows one trip album as a scrolling list of photos under a header with cover, title, description
 * and author, and lets the owner add, edit, place, delete and set covers on photos while other
 * users can like, comment on and report them. initData reads the album, the entry mode and any
 * preselected photos from the intent, and initView builds the header, dialogs and adapter and
 * fills the shared tripPhotos list from the local store. For online albums it then asks the server
 * for the list, and DataProcessingTask merges and saves that reply off the UI thread before
 * replacing tripPhotos. Every edit that comes back through onActivityResult writes to the local
 * store, re-sorts tripPhotos, refreshes the adapter and stamps the album's create time through
 * updateCreateTime.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.adapter.CustomizeAdapter;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.http.response.HttpTaskResponse;
import com.rentalor.util.CollectionUtil;
import com.rentalor.util.EnvironmentUtil;
import com.rentalor.util.ImageUtil;
import com.rentalor.util.LogMgr;
import com.rentalor.util.TextUtil;
import com.torbelio.android.microtrip.MicroTripApplication;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.adapter.TripPhotoAdapter;
import com.torbelio.android.microtrip.bean.Poi;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.bean.User;
import com.torbelio.android.microtrip.dialog.BaseDialog;
import com.torbelio.android.microtrip.dialog.ConfirmDialog;
import com.torbelio.android.microtrip.dialog.ShareDialog;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.helper.TripPhotoListComparator;
import com.torbelio.android.microtrip.map.PoiMapActivity;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.DelPhotoResponse;
import com.torbelio.android.microtrip.response.LikePhotoResponse;
import com.torbelio.android.microtrip.response.PhotoReportResponse;
import com.torbelio.android.microtrip.response.TripPhotoResponse;
import com.torbelio.android.microtrip.sp.SpQyer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

public class TripPhotoListActivity extends QyerBaseActivity {

	/**
	 * Single list that backs the adapter; it is final and only ever cleared and refilled, so the
	 * adapter, the view pager launch and the id lookups all keep seeing the same instance.
	 */
	private final ArrayList<TripPhoto> tripPhotos = new ArrayList<TripPhoto>();

	private ListView mLvTripPhoto;
	// data
	private TripPhotoAdapter mPhotoAdapter;
	private TripAlbum mTripAlbum;
	// 跳转
	private int from;
	/**
	 * 第一次进微游记添加照片回调到照片列表
	 */
	private boolean isAddPhotos = false;
	/**
	 * The REQUEST_CODE_* values tag executeHttpTask calls and come back as "what" in the
	 * onHttpTask* callbacks, while the REQUEST_INTENT_* values go to startActivityForResult and
	 * come back in onActivityResult; both sets start at 0 but never meet, because they pass
	 * through different callbacks.
	 */
	private final int REQUEST_CODE_LOAD_PHOTO_LIST = 0;
	private final int REQUEST_CODE_PHOTO_REPORT = 1;
	private final int REQUEST_CODE_PHOTO_DEL = 2;
	private final int REQUEST_CODE_PHOTO_LIKE = 3;
	private final int REQUEST_INTENT_CODE_PICK_PHOTO = 0;
	private final int REQUEST_INTENT_CODE_EDIT_ALBUM = 1;
	private final int REQUEST_INTENT_CODE_SEARCH_POI = 2;
	private final int REQUEST_INTENT_CODE_MAP = 3;
	private final int REQUEST_INTENT_CARAMER = 4;
	private final int REQUEST_INTENT_LOGIN = 5;
	private final int REQUEST_INTENT_EDIT_PHOTO = 6;
	private final int REQUEST_INTENT_COMMENT_LIST = 7;
	private final int REQUEST_INTENT_PHOTO_VIEW_PAGER = 8;
	/**
	 * Name of the file the camera is told to write; it is set in startCarmerActivity and kept in a
	 * field because the REQUEST_INTENT_CARAMER result rebuilds the same path from it.
	 */
	private String fileName = "";
	private File fileDir;
	// header view
	private RelativeLayout mHeadView;
	private ImageView mIvEdit;
	private AsyncImageView mIvTripCover;
	private TextView mTvTripDesc;
	private TextView mTvTripTitle;
	private RelativeLayout mRlAlbumDesc;
	private RelativeLayout mRlUserHeadPanel;
	private AsyncImageView mIvUserHead;
	private TextView mTvUserName;
	/**
	 * Photos handed over in the "tripPhotos" extra; they are merged into tripPhotos on first load
	 * and again into every server reply in DataProcessingTask.
	 */
	private ArrayList<TripPhoto> tripPhotosChosed;

	// bottom view
	private ImageButton mIbAdd;
	private ImageButton mIbBack;
	private ImageButton mIbShare;
	// dialog
	private Dialog mDialogShadowSavaAndBack;
	private Dialog mDialogPhotoPickOptions;
	private RelativeLayout mRlPickFromCam;
	private RelativeLayout mRlPickFromAlbum;
	private Dialog mDialogPhotoAction;
	private ImageButton mIbDelete;
	private ImageButton mIbReport;
	private ConfirmDialog mDelDialog;
	private ShareDialog mShareDialog;
	private RelativeLayout mRlLoading;
	/**
	 * Photo the last row action targeted; the action dialog, the delete dialog, set cover, report
	 * and the like reply all read it, so it has to be assigned before any of those dialogs is
	 * shown.
	 */
	private TripPhoto mTripPhotoSelected;
	private ImageView mIvLoading;
	private AnimationDrawable animationDrawableLoding;
	private ImageButton mIbSetCover;
	/**
	 * Id from the "photoId" extra in notice mode; once the server list arrives the list scrolls to
	 * the photo with this id.
	 */
	private String mPositionPhotoId;

	/**
	 * Builds the launch intent with just the album and entry mode, so the activity fills the list
	 * from the local store and the server alone.
	 */
	public static Intent newInstance(Activity act, TripAlbum tripAlbum, int from) {
		Intent intent = new Intent(act, TripPhotoListActivity.class);
		intent.putExtra("tripAlbum", tripAlbum);
		intent.putExtra("from", from);
		return intent;
	}

	/**
	 * Same as the two-argument form but also carries photos to merge into the list, read back in
	 * initData for the new-trip and online-trip modes only.
	 */
	public static Intent newInstance(Activity act, TripAlbum tripAlbum, ArrayList<TripPhoto> tripPhotos, int from) {
		Intent intent = new Intent(act, TripPhotoListActivity.class);
		intent.putExtra("tripAlbum", tripAlbum);
		intent.putExtra("tripPhotos", tripPhotos);
		intent.putExtra("from", from);
		return intent;
	}

	/**
	 * Variant for opening from a notice; the photo id is read only when from is FROM_TYPE_NOTICE
	 * and is used to scroll to that photo after loading.
	 */
	public static Intent newInstance(Activity act, TripAlbum tripAlbum, String photoId, int from) {
		Intent intent = new Intent(act, TripPhotoListActivity.class);
		intent.putExtra("photoId", photoId);
		intent.putExtra("tripAlbum", tripAlbum);
		intent.putExtra("from", from);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_photo_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		super.initView();
		mIvLoading = (ImageView) findViewById(R.id.ivLoading);
		animationDrawableLoding = (AnimationDrawable) mIvLoading.getDrawable();
		animationDrawableLoding.start();
		mShareDialog = new ShareDialog(TripPhotoListActivity.this, mTripAlbum);
		mIbBack = (ImageButton) findViewById(R.id.ibBack);
		mIbBack.setOnClickListener(this);
		mIbAdd = (ImageButton) findViewById(R.id.ibAdd);
		mIbAdd.setOnClickListener(this);
		// The add button is shown only to the logged-in author of the album or for an album that
		// still has to be created locally.
		if ((MicroTripApplication.getLoginedUser() != null && MicroTripApplication.getLoginedUser().getUid()
				.equals(mTripAlbum.getUid())) || mTripAlbum.isNeedCreateTripAlbum()) {
			mIbAdd.setVisibility(View.VISIBLE);
		} else {
			mIbAdd.setVisibility(View.GONE);
		}

		mIbShare = (ImageButton) findViewById(R.id.ibShere);
		mIbShare.setOnClickListener(this);

		mDialogShadowSavaAndBack = new Dialog(this, R.style.dialog);
		mDialogShadowSavaAndBack.setContentView(R.layout.dialog_shadow_save_and_back);
		// dialog
		mDialogPhotoAction = new Dialog(this, R.style.dialog);
		mDialogPhotoAction.setContentView(R.layout.dialog_trip_photo_action);
		mIbSetCover = (ImageButton) mDialogPhotoAction.findViewById(R.id.ibSetCover);
		mIbSetCover.setOnClickListener(this);
		mIbDelete = (ImageButton) mDialogPhotoAction.findViewById(R.id.ibDel);
		mIbDelete.setOnClickListener(this);
		mIbReport = (ImageButton) mDialogPhotoAction.findViewById(R.id.ibReport);
		mIbReport.setOnClickListener(this);
		// In the per-photo action dialog, owners and local albums get set cover and delete while
		// everyone else gets only report.
		if (mTripAlbum.isNeedCreateTripAlbum() || isMyOwnTrip()) {
			mIbReport.setVisibility(View.GONE);
		} else {
			mIbSetCover.setVisibility(View.GONE);
			mIbDelete.setVisibility(View.GONE);
		}
		// dialog
		mDialogPhotoPickOptions = new Dialog(this, R.style.dialog);
		mDialogPhotoPickOptions.setContentView(R.layout.dialog_pick_photo_options);
		mRlPickFromCam = (RelativeLayout) mDialogPhotoPickOptions.findViewById(R.id.rlPickFromCamera);
		mRlPickFromCam.setOnClickListener(this);
		mRlPickFromAlbum = (RelativeLayout) mDialogPhotoPickOptions.findViewById(R.id.rlPickFromAlbum);
		mRlPickFromAlbum.setOnClickListener(this);

		// header view
		mHeadView = (RelativeLayout) getLayoutInflater().inflate(R.layout.header_view_trip_photo_list, null);
		mIvTripCover = (AsyncImageView) mHeadView.findViewById(R.id.ivTripCover);
		mIvTripCover.setAsyncImageListener(new AsyncImageView.AsyncImageListener() {
			@Override
			public Bitmap onImageLocalBitmap(String uri, Bitmap orignBitmap) {
				// Cover bitmaps are blurred after loading; a null bitmap passes through as null.
				return orignBitmap == null ? null : ImageUtil.blurImageAmeliorate(orignBitmap);
			}
		});
		if (mTripAlbum != null) {
			String localFilePaht = mTripAlbum.getLocalCoverFilePath();
			// Cover source order: default drawable when there is neither a local path nor a URL,
			// otherwise the local file first and the remote URL second; 384000 is passed to the
			// loader as its scale argument.
			if (TextUtil.isEmpty(localFilePaht) && TextUtil.isEmpty(mTripAlbum.getCoverUrl())) {// 图片显示
				// 封面
				mIvTripCover.setImageResource(R.drawable.ic_trip_album_cover_def);
			} else if (!TextUtil.isEmpty(localFilePaht)) {
				mIvTripCover.setAsyncCacheScaleImage(localFilePaht, 384000);
			} else {
				mIvTripCover.setAsyncCacheScaleImage(mTripAlbum.getCoverUrl(), 384000);
			}
		}

		mTvTripDesc = (TextView) mHeadView.findViewById(R.id.tvTripDesc);
		// 空文本处理
		mRlAlbumDesc = (RelativeLayout) mHeadView.findViewById(R.id.rlAlbumDesc);
		// Someone else's uploaded album: an empty description hides the description panel instead
		// of offering the grey placeholder, and a present one is shown read-only because no click
		// listener is set in that branch.
		if (!TextUtil.isEmpty(mTripAlbum.getTripAlbumId())
				&& (!MicroTripApplication.hasLoginedUser() || !MicroTripApplication.getLoginedUser().getUid()
						.equals(mTripAlbum.getUid()))) {// 线上的微游记
			if (TextUtil.isEmpty(mTripAlbum.getDescription()) || "null".equals(mTripAlbum.getDescription())) {
				mTvTripDesc.setText("点击此处，为微游记添加一段描述吧");
				mTvTripDesc.setTextColor(Color.parseColor("#959595"));
				mRlAlbumDesc.setVisibility(View.GONE);
				mRlAlbumDesc.setOnClickListener(this);
			} else {
				mTvTripDesc.setText(mTripAlbum.getDescription());
				mTvTripDesc.setTextColor(Color.parseColor("#444444"));
			}
		} else {
			// Own or local album: the description panel is always clickable to open the album
			// editor, showing the grey prompt when there is no text; the literal text "null"
			// counts as empty.
			if (TextUtil.isEmpty(mTripAlbum.getDescription()) || "null".equals(mTripAlbum.getDescription())) {
				mTvTripDesc.setText("点击此处，为微游记添加一段描述吧");
				mTvTripDesc.setTextColor(Color.parseColor("#959595"));
			} else {
				mTvTripDesc.setText(mTripAlbum.getDescription());
				mTvTripDesc.setTextColor(Color.parseColor("#444444"));
			}
			mRlAlbumDesc.setOnClickListener(this);
		}

		mRlUserHeadPanel = (RelativeLayout) mHeadView.findViewById(R.id.rlHead);
		mIvUserHead = (AsyncImageView) mHeadView.findViewById(R.id.ivUserHead);
		mIvUserHead.setFadeIn(false);
		mIvUserHead.setOnClickListener(this);
		mIvUserHead.setAsyncImageListener(new AsyncImageView.AsyncImageListener() {
			@Override
			public Bitmap onImageLocalBitmap(String uri, Bitmap orignBitmap) {
				// The avatar is cropped to a round bitmap once it loads.
				return orignBitmap == null ? null : ImageUtil.toRoundBitmap(orignBitmap);
			}
		});
		mIvUserHead.setAsyncCacheImage(mTripAlbum.getUserAvatar(), R.color.transparent);
		mIvEdit = (ImageView) mHeadView.findViewById(R.id.ivEdit);
		mIvEdit.setOnClickListener(this);
		mTvTripTitle = (TextView) mHeadView.findViewById(R.id.tvTripTitle);
		mTvTripTitle.setText(mTripAlbum.getTitle());
		if (mTripAlbum.isNeedCreateTripAlbum() || isMyOwnTrip()) {
			mTvTripTitle.setOnClickListener(this);
		}
		mTvUserName = (TextView) mHeadView.findViewById(R.id.tvUserName);
		mTvUserName.setText(mTripAlbum.getUserName());
		// listview
		mLvTripPhoto = (ListView) findViewById(R.id.listViewTripPhoto);
		mPhotoAdapter = new TripPhotoAdapter();
		mPhotoAdapter.setOnAdapterClickListener(new CustomizeAdapter.OnAdapterClickListener() {
			@Override
			public void onAdapterClick(int position, View v) {
				// Positions come from the adapter and exclude the header row, so they index
				// tripPhotos directly even though the ListView itself has the header at row 0.
				switch (v.getId()) {
				case R.id.vClicker:
					startPhotoViewPagerActivity(mPhotoAdapter.getItem(position), position);
					break;
				case R.id.tvTripPhotoContent:
					if (mTripAlbum.isNeedCreateTripAlbum() || isMyOwnTrip()) {
						onUmengEvent("detailClickAddPhotoDes");
						startEditPhotoActivity(mPhotoAdapter.getItem(position));
					}
					break;
				case R.id.rlTripPhotoContentEdit:// 文本
					onUmengEvent("detailClickAddPhotoDes");
					startEditPhotoActivity(mPhotoAdapter.getItem(position));
					break;
				case R.id.rlTripPhotoPoiPanel:// 地点
					onUmengEvent("detailClickAddAddress");
					TripPhoto dataSource = tripPhotos.get(position);
					String poiId = dataSource.getPoiId().trim();
					String poiName = dataSource.getPoiName().trim();
					// An owner with an access token, or anyone on a photo whose album id is empty,
					// may edit the place: a photo with no place name opens the search, one with a
					// place opens the map; others only see the map.
					if ((MicroTripApplication.hasAccessTokenResponse() && MicroTripApplication.getLoginedUser()
							.getUid().equals(mTripAlbum.getUid()))
							|| TextUtil.isEmpty(dataSource.getTripAlbumId())) { // 登陆用户操作自己的和未上传的都可以编辑
						if (poiId == null || TextUtil.isEmpty(poiName)) {
							startPoiSearchActivity(dataSource.getTripPhotoId(), dataSource.getLocalPhotoId());
						} else {
							startPoiMapActivity(dataSource);
						}
					} else {
						startPoiMapActivity(dataSource);
					}
					break;
				case R.id.ivMore:// 微游记更多
					mTripPhotoSelected = mPhotoAdapter.getItem(position);
					mDialogPhotoAction.show();
					break;
				case R.id.rlPhotoLike:// 微游记喜欢
					onUmengEvent("detailClickLike");
					mTripPhotoSelected = mPhotoAdapter.getItem(position);
					// Likes are refused for photos without a server id and for the user's own
					// trip, a second like is refused locally from isLike, and with no access token
					// the login screen opens instead of sending the request.
					if (TextUtil.isEmpty(mTripPhotoSelected.getTripPhotoId())) {
						showToast("不能喜欢自己的照片");
					} else if (isMyOwnTrip()) {
						showToast("不能喜欢自己的照片");
					} else if (MicroTripApplication.hasAccessTokenResponse()) {
						if (mTripPhotoSelected.isLike()) {
							showToast("你已经喜欢过这张照片");
						} else {
							postPhotoLike(mTripPhotoSelected);
						}
					} else {
						startLoginActivity();
					}
					break;
				case R.id.rlPhotoComment:// 微游记评论
					onUmengEvent("detailClickComment");
					TripPhoto photo = tripPhotos.get(position);
					// Comments need a server photo id, so photos not uploaded yet only get a
					// toast.
					if (TextUtil.isEmpty(photo.getTripPhotoId())) {
						showToast("该照片未上传，暂时无法评论");
					} else {
						startCommentListActivity(photo);
					}
					break;
				}
			}
		});
		// The header has to be added before setAdapter, and it takes row 0 of the list, which is
		// why every setSelection call below adds 1 to a photo index.
		mLvTripPhoto.addHeaderView(mHeadView);
		mLvTripPhoto.setAdapter(mPhotoAdapter);
		// 图片第一次加载
		switch (from) {
		// New trip: the list is just the chosen photos, already sorted in initData; no server
		// request is made.
		case FROM_TYPE_NEW_TRIP:// 加入选择的照片
			if (tripPhotos != null && tripPhotosChosed != null) {
				tripPhotos.addAll(tripPhotosChosed);
			}
			mPhotoAdapter.setData(tripPhotos);
			mPhotoAdapter.notifyDataSetChanged();
			break;
		case FROM_TYPE_ONLINE_TRIP:
		case FROM_TYPE_NOTICE:
			// Owner of an online album: start from the owner's cached list plus any chosen photos,
			// sorted, then refresh from the server; the edit icon is shown only in this case.
			if (isMyOwnTrip()) {// 本地缓存
				mIvEdit.setVisibility(View.VISIBLE);
				LogMgr.d("getOwnTripPhotoList");
				ArrayList<TripPhoto> tps = SerializeDataHelper.getInstance().getOwnTripPhotoList(mTripAlbum);
				if (tps != null) {
					tripPhotos.addAll(tps);
					if (tripPhotosChosed != null) {
						tripPhotos.addAll(tripPhotosChosed);
					}
					try {
						Collections.sort(tripPhotos, new TripPhotoListComparator());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (tripPhotosChosed != null) {
						tripPhotos.addAll(tripPhotosChosed);
					}
					try {
						Collections.sort(tripPhotos, new TripPhotoListComparator());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				LogMgr.d("cache list size:" + (tripPhotos == null ? "0" : tripPhotos.size()));
			} else {
				mIvEdit.setVisibility(View.GONE);
				LogMgr.d("getTripPhotoList");
				ArrayList<TripPhoto> tps = SerializeDataHelper.getInstance().getTripPhotoList(mTripAlbum);
				if (tps != null) {
					tripPhotos.addAll(tps);
					Collections.sort(tripPhotos, new TripPhotoListComparator());
				}
			}
			mPhotoAdapter.setData(tripPhotos);
			loadTripPhotoList();
			break;
		}

		mDelDialog = new ConfirmDialog(TripPhotoListActivity.this);
		mDelDialog.setContentText("确定删除此照片?");
		mDelDialog.setTitleText("提示");
		mDelDialog.setLeftButtonText("取消");
		mDelDialog.setLeftButtonClickListener(new BaseDialog.OnClickListener() {
			@Override
			public void onClick(BaseDialog dialog) {
				mDelDialog.dismiss();
			}
		});
		mDelDialog.setRightButtonText("确定");
		// Deletion has three routes: an album with no id removes the photo from the not-uploaded
		// store, a photo still marked for upload removes it from the owner's store, and only a
		// photo known to the server sends a delete request whose reply removes it in
		// onHttpTaskSuccess.
		mDelDialog.setRightButtonClickListener(new BaseDialog.OnClickListener() {
			// 删除数据
			@Override
			public void onClick(BaseDialog dialog) {
				mDelDialog.dismiss();
				if (TextUtil.isEmpty(mTripAlbum.getTripAlbumId())) { // 未上传的微游记
					SerializeDataHelper.getInstance().deleteOnePhotoInNotuploadTripPhotoList(mTripAlbum,
							mTripPhotoSelected);
					tripPhotos.remove(mTripPhotoSelected);
					mPhotoAdapter.notifyDataSetChanged();
					showToast("删除成功");
				} else if (mTripPhotoSelected.isNeedUpload()) { // 需要补交的照片
					SerializeDataHelper.getInstance()
							.deleteOnePhotoInOwnTripPhotoList(mTripAlbum, mTripPhotoSelected);
					tripPhotos.remove(mTripPhotoSelected);
					mPhotoAdapter.notifyDataSetChanged();
					showToast("删除成功");
				} else {
					postPhotoDel(mTripPhotoSelected);
				}
			}
		});

		mRlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		// Coming from the first photo add opens the pick dialog right away; otherwise the loading
		// panel is shown only for albums that exist online, and onHttpTaskSuccess or
		// onHttpTaskFailed hides it.
		if (isAddPhotos) {
			mDialogPhotoPickOptions.show();
			mRlLoading.setVisibility(View.GONE);
		} else if (!mTripAlbum.isNeedCreateTripAlbum()) {
			mRlLoading.setVisibility(View.VISIBLE);
		} else {
			mRlLoading.setVisibility(View.GONE);
		}
		setHeadViewMargins();
	}

	/**
	 * 根据控件比例设置header页面view的位置
	 */
	private void setHeadViewMargins() {
		// Lays out the header from the screen width with integer math: cover height is width*2/3,
		// and the title, name and panel top margins are 40%, 56% and 65% of that height. For a
		// 1080 px wide screen the cover is 720, the title margin 288, the name margin 403 (403.2
		// truncated), the panel margin 468 and the description's minimum height 288.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvTripCover.getLayoutParams();
		params.height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 2
				/ 3;
		int h = params.height;
		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) mTvTripTitle.getLayoutParams();
		titleParams.setMargins(0, h * 4 / 10, 0, 0);
		RelativeLayout.LayoutParams userNameParams = (RelativeLayout.LayoutParams) mTvUserName.getLayoutParams();
		userNameParams.setMargins(0, h * 56 / 100, 0, 0);
		RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) findViewById(R.id.rlHeadAndDescPanel)
				.getLayoutParams();
		panelParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.trip_photo_list_desc_margin), h * 65 / 100,
				getResources().getDimensionPixelOffset(R.dimen.trip_photo_list_desc_margin), 0);

		mRlAlbumDesc.setMinimumHeight(h * 40 / 100);
	}

	private boolean isMyOwnTrip() {
		User loginUser = MicroTripApplication.getLoginedUser();
		// No logged-in user means false; a logged-in user owns any album without a server id;
		// otherwise the album's uid must equal the user's uid.
		return loginUser == null ? false : TextUtil.isEmpty(mTripAlbum.getTripAlbumId()) ? true : mTripAlbum.getUid()
				.equals(loginUser.getUid());
	}

	private void loadTripPhotoList() {
		// Requests the album's photo list; the reply arrives in onHttpTaskSuccess under
		// REQUEST_CODE_LOAD_PHOTO_LIST and is handed to DataProcessingTask.
		executeHttpTask(REQUEST_CODE_LOAD_PHOTO_LIST,
				HttpRequestFactory.getTripPhotoList(mTripAlbum.getTripAlbumId()), new TripPhotoResponse());
	}

	/**
	 * 举报
	 * 
	 * @param tripPhoto
	 */
	private void postPhotoReport(TripPhoto tripPhoto) {
		executeHttpTask(REQUEST_CODE_PHOTO_REPORT, HttpRequestFactory.getPhotoReportRequest(tripPhoto.getTripPhotoId()),
				new PhotoReportResponse());
	}

	/**
	 * 删除照片
	 * 
	 * @param tripPhoto
	 */
	private void postPhotoDel(TripPhoto tripPhoto) {
		executeHttpTask(REQUEST_CODE_PHOTO_DEL, HttpRequestFactory.getPhotoDelRequest(tripPhoto.getTripPhotoId()),
				new DelPhotoResponse());
	}

	/**
	 * 照片喜欢
	 * 
	 * @param tripPhoto
	 */
	private void postPhotoLike(TripPhoto tripPhoto) {
		executeHttpTask(REQUEST_CODE_PHOTO_LIKE, HttpRequestFactory.getLiekPhotoRequest(tripPhoto.getTripPhotoId()),
				new LikePhotoResponse());
	}

	private void dataProcessing(TripPhotoResponse tripPhotoResponse) {
		// Merging and saving the reply touches the local store, so it runs in an AsyncTask rather
		// than in the success callback.
		new DataProcessingTask().execute(tripPhotoResponse);
	}

	@Override
	public void onHttpTaskPre(int what) {
		super.onHttpTaskPre(what);
		// Only delete and like show the blocking loading dialog; the list load relies on the
		// loading panel and the report shows nothing.
		switch (what) {
		case REQUEST_CODE_LOAD_PHOTO_LIST:

			break;
		case REQUEST_CODE_PHOTO_REPORT:
			break;
		case REQUEST_CODE_PHOTO_DEL:
			showLoadingDialog();
			break;
		case REQUEST_CODE_PHOTO_LIKE:
			showLoadingDialog();
			break;
		}
	}

	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse resp) {
		super.onHttpTaskSuccess(what, resp);
		switch (what) {
		case REQUEST_CODE_LOAD_PHOTO_LIST:
			mRlLoading.setVisibility(View.GONE);
			TripPhotoResponse tripPhotoResponse = (TripPhotoResponse) resp;
			// Status 1 is treated as success for every request here; on failure the server's info
			// text is shown only when present.
			if (tripPhotoResponse == null || tripPhotoResponse.getStatus() != 1) {
				if (tripPhotoResponse != null && !TextUtil.isEmpty(tripPhotoResponse.getInfo())) {
					showToast(tripPhotoResponse.getInfo());
				}
			} else {
				dataProcessing(tripPhotoResponse);
			}
			break;
		case REQUEST_CODE_PHOTO_REPORT:
			PhotoReportResponse photoReportResponse = (PhotoReportResponse) resp;
			if (photoReportResponse != null && photoReportResponse.getStatus() == 1) {
				showToast("举报成功");
			} else {
				showToast(photoReportResponse == null ? "举报失败" : "举报失败," + photoReportResponse.getInfo());
			}
			break;
		case REQUEST_CODE_PHOTO_DEL:
			dismissLoadingDialog();
			DelPhotoResponse photoDelResponse = (DelPhotoResponse) resp;
			if (photoDelResponse != null && photoDelResponse.getStatus() == 1) {
				showToast("删除成功");
				// The server confirmed deletion, so the photo is also dropped from the owner's
				// cached list and from tripPhotos to keep them in step.
				SerializeDataHelper.getInstance().deleteOnePhotoInOwnTripPhotoList(mTripAlbum, mTripPhotoSelected);
				tripPhotos.remove(mTripPhotoSelected);
				mPhotoAdapter.notifyDataSetChanged();
			} else {
				showToast(photoDelResponse == null ? "删除失败" : "删除失败," + photoDelResponse.getInfo());
			}
			break;
		case REQUEST_CODE_PHOTO_LIKE:
			dismissLoadingDialog();
			LikePhotoResponse likePhotoResponse = (LikePhotoResponse) resp;
			if (likePhotoResponse != null && likePhotoResponse.getStatus() == 1) {
				showToast("喜欢成功");
				// Updates the liked photo in place by matching server ids: likeCount is kept as a
				// string, so "4" is parsed, incremented and stored back as "5", and isLike is set
				// so a second tap is refused; the list is then reloaded from the server anyway.
				for (int i = 0; i < tripPhotos.size(); i++) {
					TripPhoto tp = tripPhotos.get(i);
					if (tp.getTripPhotoId().equals(mTripPhotoSelected.getTripPhotoId())) {
						tp.setLikeCount(String.valueOf(Integer.valueOf(tp.getLikeCount()) + 1));
						tp.setLike(true);
						break;
					}
				}
				mPhotoAdapter.notifyDataSetChanged();
				loadTripPhotoList();
			} else {
				showToast(likePhotoResponse == null ? "喜欢失败" : "喜欢失败，" + likePhotoResponse.getInfo());
			}
			break;
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		super.onHttpTaskFailed(what, failedCode);
		// Any failed request hides the loading panel and shows the same network toast; only delete
		// and like also have a loading dialog to dismiss.
		mRlLoading.setVisibility(View.GONE);
		showToast("网络连接失败");

		switch (what) {
		case REQUEST_CODE_LOAD_PHOTO_LIST:
			break;
		case REQUEST_CODE_PHOTO_REPORT:
			break;
		case REQUEST_CODE_PHOTO_DEL:
			dismissLoadingDialog();
			break;
		case REQUEST_CODE_PHOTO_LIKE:
			dismissLoadingDialog();
			break;
		}
	}

	@Override
	protected void initData() {
		// A missing "from" extra defaults to FROM_TYPE_ONLINE_TRIP; chosen photos are sorted here
		// so they are in display order before initView merges them.
		from = getIntent().getIntExtra("from", FROM_TYPE_ONLINE_TRIP);
		mTripAlbum = (TripAlbum) getIntent().getSerializableExtra("tripAlbum");
		isAddPhotos = getIntent().getBooleanExtra("addPhotos", false);
		switch (from) {
		case FROM_TYPE_NEW_TRIP:
			tripPhotosChosed = (ArrayList<TripPhoto>) getIntent().getSerializableExtra("tripPhotos");
			if (!CollectionUtil.isEmpty(tripPhotosChosed)) {
				Collections.sort(tripPhotosChosed, new TripPhotoListComparator());
			}
			break;
		case FROM_TYPE_ONLINE_TRIP:
			tripPhotosChosed = (ArrayList<TripPhoto>) getIntent().getSerializableExtra("tripPhotos");
			if (!CollectionUtil.isEmpty(tripPhotosChosed)) {
				Collections.sort(tripPhotosChosed, new TripPhotoListComparator());
			}
			break;
		case FROM_TYPE_NOTICE:
			mPositionPhotoId = getIntent().getStringExtra("photoId");
			break;
		}
	}

	private void showShadosSaveAndBackDialog() {
		// The save-and-back hint is shown once ever: the shared preference flag is set the first
		// time and checked on every later edit result.
		boolean showed = SpQyer.getInstance().getBoolean("sp_key_shadow_save_and_back");
		if (!showed) {
			mDialogShadowSavaAndBack.show();
			SpQyer.getInstance().save("sp_key_shadow_save_and_back", true);
		}
	}

	@Override
	protected void onViewClick(View view) {
		if (view == mIvEdit || view == mRlAlbumDesc || view == mTvTripTitle) {// 编辑微游记
			onUmengEvent("detailClickEditTitleAndDes");
			startAlbumEditActivity();
		} else if (view == mIbBack) {
			finish();
		} else if (view == mIbAdd) {
			mDialogPhotoPickOptions.show();
		} else if (view == mRlPickFromCam) {
			onUmengEvent("addPhotoClickCamera");
			startCarmerActivity();
			mDialogPhotoPickOptions.cancel();
		} else if (view == mRlPickFromAlbum) {
			onUmengEvent("addPhotoClickAlbum");
			// An empty list tells the picker that the pick should also set the cover.
			startPhotoAibumActivity(tripPhotos.size() == 0);
			mDialogPhotoPickOptions.cancel();
		} else if (view == mIbShare) {
			// Sharing needs an album that exists online, so local albums get only a toast.
			if (mTripAlbum.isNeedCreateTripAlbum()) {
				showToast("该微游记未上传，无法分享");
			} else {
				mShareDialog.show();
			}
		} else if (view == mIbDelete) {
			onUmengEvent("detailClickDel");
			mDialogPhotoAction.cancel();
			mDelDialog.show();
		} else if (view == mIbReport) {
			onUmengEvent("detailClickReport");
			mDialogPhotoAction.cancel();
			if (MicroTripApplication.hasAccessTokenResponse()) {
				postPhotoReport(mTripPhotoSelected);
			} else {
				startLoginActivity();
			}
		} else if (view == mIbSetCover) {
			onUmengEvent("detailClickSetBg");
			mDialogPhotoAction.cancel();
			showToast("封面设置成功");
			// Set cover: a local album stores the cover in the not-uploaded store and shows the
			// photo's local file; an uploaded album updates the owner's store and shows the remote
			// URL, or the local file while the photo itself has no server id.
			if (TextUtil.isEmpty(mTripAlbum.getTripAlbumId())) {
				SerializeDataHelper.getInstance().updataNotuploadTripPhotoListCover(mTripAlbum, mTripPhotoSelected);
				mIvTripCover.setAsyncCacheScaleImage(mTripPhotoSelected.getLocalUri(), 384000);
			} else {
				SerializeDataHelper.getInstance().updataOwnTripAlbumCover(mTripAlbum, mTripPhotoSelected);
				if (TextUtil.isEmpty(mTripPhotoSelected.getTripPhotoId())) {
					// 照片未上传，暂使用本地地址
					mIvTripCover.setAsyncCacheScaleImage(mTripPhotoSelected.getLocalUri(), 384000);
				} else {
					mIvTripCover.setAsyncCacheScaleImage(mTripPhotoSelected.getUrl(), 384000);
				}
			}
			updateCreateTime();
		} else if (view == mIvUserHead) { // 跳转到其余用户个人页
			onUmengEvent("detailClickOthersAvatar");
			// Only albums that exist online open the author's page; for local ones the tap does
			// nothing beyond the event call.
			if (!mTripAlbum.isNeedCreateTripAlbum()) {
				TripAlbumsOtherUserActivity.startActivity(this, mTripAlbum.getUid(), mTripAlbum.getUserName(),
						mTripAlbum.getUserAvatar());
			}
		}
	}

	/**
	 * android照片列表视图
	 */
	private void startPhotoAibumActivity(boolean setCover) {
		// The album's photo count is passed as an int, so getPhotoNum has to hold a numeric
		// string.
		startActivityForResult(
				PhotoAlbumPickActivity.newInstance(this, Integer.valueOf(mTripAlbum.getPhotoNum()), mTripAlbum,
						setCover), REQUEST_INTENT_CODE_PICK_PHOTO);
	}

	/**
	 * 微游记信息编辑页面
	 */
	private void startAlbumEditActivity() {
		startActivityForResult(AlbumEditActivity.newInstance(this, mTripAlbum), REQUEST_INTENT_CODE_EDIT_ALBUM);
	}

	private void startPoiSearchActivity(String photoid, String localId) {
		startActivityForResult(PoiSearchActivity.newInstance(this, photoid, localId), REQUEST_INTENT_CODE_SEARCH_POI);
	}

	/**
	 * 查看PoiMap
	 */
	private void startPoiMapActivity(TripPhoto tripPhoto) {
		startActivityForResult(PoiMapActivity.newInstance(this, tripPhoto, mTripAlbum), REQUEST_INTENT_CODE_MAP);
	}

	private void startCarmerActivity() {
		// The camera writes straight to a file under the external storage directory, so the SD
		// card must be mounted; otherwise only a toast is shown and nothing starts.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				// File name is the capture time to the second plus ".jpg", so two photos taken
				// within the same second would get the same name.
				fileName = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
				fileDir = new File(Environment.getExternalStorageDirectory() + "/qyer/carpic/");
				if (!fileDir.exists()) {
					fileDir.mkdirs();// 创建文件夹
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 根据文件地址创建文件
				File file = new File(fileDir, fileName);
				// 设置Uri
				Uri uri = Uri.fromFile(file);
				// EXTRA_OUTPUT makes the camera save the full image to this file instead of
				// returning a thumbnail, which the REQUEST_INTENT_CARAMER result then reads back
				// by path.
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, REQUEST_INTENT_CARAMER);
			} catch (ActivityNotFoundException ex) {
				showToast("没有找到储存目录");
			}
		} else {
			showToast("没有储存卡");
		}
	}

	private void startLoginActivity() {
		startActivityForResult(LoginActivity.newInstance(this), REQUEST_INTENT_LOGIN);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_stay);
	}

	/**
	 * 微游记编辑页面
	 * 
	 * @param tripPhoto
	 */
	private void startEditPhotoActivity(TripPhoto tripPhoto) {
		startActivityForResult(PhotoEditActivity.newInstance(this, mTripAlbum, tripPhoto), REQUEST_INTENT_EDIT_PHOTO);
	}

	/**
	 * 评论列表
	 * 
	 * @param photo
	 */
	private void startCommentListActivity(TripPhoto photo) {
		startActivityForResult(CommentListActivity.newInstance(this, photo.getTripPhotoId(), photo.getUid()),
				REQUEST_INTENT_COMMENT_LIST);
	}

	private void startPhotoView(TripPhoto tripPhoto) {
		PhotoViewActivity.startAvtivity(this, tripPhoto);
	}

	/**
	 * 照片查看
	 * 
	 * @param tripPhoto
	 * @param positon
	 */
	private void startPhotoViewPagerActivity(TripPhoto tripPhoto, int positon) {
		// The pager receives the whole list and the position; it reports the final and starting
		// positions back under REQUEST_INTENT_PHOTO_VIEW_PAGER.
		PhotoViewPagerActivity.startAvtivity(this, mTripAlbum, tripPhotos, positon, REQUEST_INTENT_PHOTO_VIEW_PAGER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_INTENT_CODE_PICK_PHOTO:
			switch (resultCode) {
			case RESULT_OK:
				onUmengEvent("addPhotoByAlbumSuc");
				showShadosSaveAndBackDialog();
				ArrayList<TripPhoto> choosedTripPhoto = (ArrayList<TripPhoto>) data
						.getSerializableExtra("choosedTripPhotos");
				// Picked photos are appended and the whole list re-sorted, then stored in the
				// not-uploaded store for a local album or the owner's store for an online one,
				// which is also marked as needing upload.
				tripPhotos.addAll(choosedTripPhoto);
				Collections.sort(tripPhotos, new TripPhotoListComparator());
				mPhotoAdapter.setData(tripPhotos);
				mPhotoAdapter.notifyDataSetChanged();
				if (mTripAlbum.isNeedCreateTripAlbum()) {
					SerializeDataHelper.getInstance().insertNotuploadTripPhotos(mTripAlbum, choosedTripPhoto);
					// Equal sizes mean the list was empty before this pick, so the first new photo
					// becomes the cover; for a local album that cover is also persisted.
					if (tripPhotos.size() == choosedTripPhoto.size()) {
						SerializeDataHelper.getInstance().updataNotuploadTripPhotoListCover(mTripAlbum,
								tripPhotos.get(0));
						mIvTripCover.setAsyncCacheScaleImage(choosedTripPhoto.get(0).getLocalUri(), 384000);
					}
				} else {
					if (tripPhotos.size() == choosedTripPhoto.size()) {
						mIvTripCover.setAsyncCacheScaleImage(choosedTripPhoto.get(0).getLocalUri(), 384000);
					}
					SerializeDataHelper.getInstance().insertOwnTripPhotos(mTripAlbum, choosedTripPhoto);
					mTripAlbum.setNeedUpload(true);
					SerializeDataHelper.getInstance().updataOwnTripAlbum(mTripAlbum);
				}
				updateCreateTime();
				break;
			}
			break;
		case REQUEST_INTENT_CODE_EDIT_ALBUM:
			switch (resultCode) {
			case RESULT_OK:
				showShadosSaveAndBackDialog();
				onUmengEvent("detailClickEditTitleAndDesSuc");
				String desc = data.getStringExtra("desc");
				String title = data.getStringExtra("title");
				mTripAlbum.setDescription(desc);
				mTripAlbum.setTitle(title);
				mTripAlbum.setNeedChangeDesc(true);
				mTripAlbum.setNeedUpload(true);
				// Repeats the header description rules from initView so the edited text shows the
				// same way it would on a fresh open.
				if (!TextUtil.isEmpty(mTripAlbum.getTripAlbumId())
						&& (!MicroTripApplication.hasLoginedUser() || !MicroTripApplication.getLoginedUser().getUid()
								.equals(mTripAlbum.getUid()))) { // 线上的微游记
					if (TextUtil.isEmpty(mTripAlbum.getDescription()) || "null".equals(mTripAlbum.getDescription())) {
						mTvTripDesc.setText("点击此处，为微游记添加一段描述吧");
						mTvTripDesc.setTextColor(Color.parseColor("#959595"));
						mRlAlbumDesc.setVisibility(View.GONE);
						mRlAlbumDesc.setOnClickListener(this);
					} else {
						mTvTripDesc.setText(mTripAlbum.getDescription());
						mTvTripDesc.setTextColor(Color.parseColor("#444444"));
					}
				} else {
					if (TextUtil.isEmpty(mTripAlbum.getDescription()) || "null".equals(mTripAlbum.getDescription())) {
						mTvTripDesc.setText("点击此处，为微游记添加一段描述吧");
						mTvTripDesc.setTextColor(Color.parseColor("#959595"));
					} else {
						mTvTripDesc.setText(mTripAlbum.getDescription());
						mTvTripDesc.setTextColor(Color.parseColor("#444444"));
					}
					mRlAlbumDesc.setOnClickListener(this);
				}
				mTvTripTitle.setText(title);
				// An album without a server id is saved to the not-uploaded store, otherwise to
				// the owner's store.
				if (TextUtil.isEmpty(mTripAlbum.getTripAlbumId())) {
					SerializeDataHelper.getInstance().updataNotuploadTripAlbum(mTripAlbum);
				} else {
					SerializeDataHelper.getInstance().updataOwnTripAlbum(mTripAlbum);
				}
				updateCreateTime();
				break;
			}
			break;
		case REQUEST_INTENT_CODE_SEARCH_POI:
			switch (resultCode) {
			case RESULT_OK:
				onUmengEvent("detailAddAddressSuc");
				Poi poi = (Poi) data.getSerializableExtra("poi");
				String photoId = data.getStringExtra("photoId");
				String localId = data.getStringExtra("photoLocalId");
				// The photo is found by its server id plus local id as returned by the search
				// screen, then given the place's id, name, coordinates and map status; mapstatus
				// must be numeric for Integer.valueOf.
				TripPhoto tripPhoto = getTripPhotoById(photoId, localId);
				tripPhoto.setPoiId(poi.getValue(Poi.TPoiElement.id));
				tripPhoto.setPoiName(poi.getValue(Poi.TPoiElement.chinesename));
				tripPhoto.setLat(poi.getValue(Poi.TPoiElement.lat));
				tripPhoto.setLon(poi.getValue(Poi.TPoiElement.lng));
				tripPhoto.setNeedChangeDesc(true);
				tripPhoto.setMapStatus(Integer.valueOf(poi.getValue(Poi.TPoiElement.mapstatus)));
				// After saving, tripPhotos is reloaded from the store rather than patched, so it
				// matches what was persisted before re-sorting.
				if (!TextUtil.isEmpty(mTripAlbum.getTripAlbumId())) {// 线上微游记
					mTripAlbum.setNeedUpload(true);
					SerializeDataHelper.getInstance().updataOwnTripAlbum(mTripAlbum);
					SerializeDataHelper.getInstance().updataOwnTripPhoto(mTripAlbum, tripPhoto);
					tripPhotos.clear();
					tripPhotos.addAll(SerializeDataHelper.getInstance().getOwnTripPhotoList(mTripAlbum));
				} else {// 本地缓存
					mTripAlbum.setNeedUpload(true);
					SerializeDataHelper.getInstance().updataNotuploadTripAlbum(mTripAlbum);
					SerializeDataHelper.getInstance().updataNotuploadTripPhoto(mTripAlbum, tripPhoto);
					tripPhotos.clear();
					tripPhotos.addAll(SerializeDataHelper.getInstance().getNotuploadTripPhotoList(mTripAlbum));
				}
				Collections.sort(tripPhotos, new TripPhotoListComparator());
				mPhotoAdapter.setData(tripPhotos);
				mPhotoAdapter.notifyDataSetChanged();
				updateCreateTime();
				break;
			}
			break;
		case REQUEST_INTENT_CODE_MAP:
			switch (resultCode) {
			case RESULT_OK:
				// The map screen returning OK clears the photo's place fields, and the change is
				// saved and reloaded the same way as a new place.
				TripPhoto tp = (TripPhoto) data.getSerializableExtra("photo");
				TripPhoto tripPhoto = getTripPhotoById(tp.getTripPhotoId(), tp.getLocalPhotoId());
				tripPhoto.setPoiId("");
				tripPhoto.setPoiName("");
				tripPhoto.setLat("");
				tripPhoto.setLon("");
				tripPhoto.setNeedChangeDesc(true);
				if (!TextUtil.isEmpty(mTripAlbum.getTripAlbumId())) {// 线上微游记
					mTripAlbum.setNeedUpload(true);
					SerializeDataHelper.getInstance().updataOwnTripAlbum(mTripAlbum);
					SerializeDataHelper.getInstance().updataOwnTripPhoto(mTripAlbum, tripPhoto);
					tripPhotos.clear();
					tripPhotos.addAll(SerializeDataHelper.getInstance().getOwnTripPhotoList(mTripAlbum));
				} else {// 本地缓存
					mTripAlbum.setNeedUpload(true);
					SerializeDataHelper.getInstance().updataNotuploadTripAlbum(mTripAlbum);
					SerializeDataHelper.getInstance().updataNotuploadTripPhoto(mTripAlbum, tripPhoto);
					tripPhotos.clear();
					tripPhotos.addAll(SerializeDataHelper.getInstance().getNotuploadTripPhotoList(mTripAlbum));
				}
				Collections.sort(tripPhotos, new TripPhotoListComparator());
				mPhotoAdapter.setData(tripPhotos);
				mPhotoAdapter.notifyDataSetChanged();
				updateCreateTime();
				break;
			}
			break;
		case REQUEST_INTENT_CARAMER:
			switch (resultCode) {
			case RESULT_OK:
				showShadosSaveAndBackDialog();
				onUmengEvent("addPhotoByCameraSuc");
				// If storage was unmounted while the camera ran, the photo is not added at all.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Log.i("TestFile", "SD card is not avaiable/writeable right now.");
					break;
				}
				showToast(Environment.getExternalStorageDirectory() + "/qyer/carpic/" + "/" + fileName);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inJustDecodeBounds makes decodeFile read only the image size into outWidth and
				// outHeight without allocating pixels, which is all the photo record needs.
				options.inJustDecodeBounds = true;
				ArrayList<TripPhoto> choosedPhotoItems = new ArrayList<TripPhoto>();
				TripPhoto tripPhoto = new TripPhoto();
				tripPhoto.setLocalUri(Environment.getExternalStorageDirectory() + "/qyer/carpic/" + "/" + fileName);
				// A camera photo has no server id, so it is ordered by capture time, marked for
				// upload and given a local id of the current milliseconds plus a random int (which
				// can be negative) turned into a string.
				tripPhoto.setOrderTime(System.currentTimeMillis());
				tripPhoto.setNeedUpload(true);
				tripPhoto.setLocalPhotoId(String.valueOf(System.currentTimeMillis() + new Random().nextInt()));
				tripPhoto.setPoiId("");
				tripPhoto.setPoiName("");
				tripPhoto.setLat("");
				tripPhoto.setLon("");
				BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/qyer/carpic/" + "/" + fileName,
						options);
				tripPhoto.setWidth(options.outWidth);
				tripPhoto.setHeigh(options.outHeight);
				choosedPhotoItems.add(tripPhoto);
				tripPhotos.addAll(choosedPhotoItems);
				Collections.sort(tripPhotos, new TripPhotoListComparator());
				mPhotoAdapter.notifyDataSetChanged();
				if (mTripAlbum.isNeedCreateTripAlbum()) {
					SerializeDataHelper.getInstance().insertNotuploadTripPhotos(mTripAlbum, choosedPhotoItems);
					if (tripPhotos.size() == choosedPhotoItems.size()) {
						SerializeDataHelper.getInstance().updataNotuploadTripPhotoListCover(mTripAlbum,
								tripPhotos.get(0));
						mIvTripCover.setAsyncCacheScaleImage(choosedPhotoItems.get(0).getLocalUri(), 384000);
					}
				} else {
					if (tripPhotos.size() == choosedPhotoItems.size()) {
						mIvTripCover.setAsyncCacheScaleImage(choosedPhotoItems.get(0).getLocalUri(), 384000);
					}
					SerializeDataHelper.getInstance().insertOwnTripPhotos(mTripAlbum, choosedPhotoItems);
					mTripAlbum.setNeedUpload(true);
					SerializeDataHelper.getInstance().updataOwnTripAlbum(mTripAlbum);
				}
				updateCreateTime();
				break;
			}
			break;
		case REQUEST_INTENT_LOGIN:
			switch (resultCode) {
			case RESULT_OK:
				loadTripPhotoList();
				break;
			}
			break;
		case REQUEST_INTENT_EDIT_PHOTO:
			switch (resultCode) {
			case RESULT_OK:
				showShadosSaveAndBackDialog();
				onUmengEvent("detailAddPhotoDesSuc");
				// The photo editor saved its changes to the store, so the list is reloaded from
				// whichever store matches the album.
				if (mTripAlbum.isNeedCreateTripAlbum()) {
					LogMgr.d("add pics to notupload TripAlbum....result_ok");
					tripPhotos.clear();
					tripPhotos.addAll(SerializeDataHelper.getInstance().getNotuploadTripPhotoList(mTripAlbum));
				} else {
					tripPhotos.clear();
					tripPhotos.addAll(SerializeDataHelper.getInstance().getOwnTripPhotoList(mTripAlbum));
				}
				Collections.sort(tripPhotos, new TripPhotoListComparator());
				mPhotoAdapter.setData(tripPhotos);
				mPhotoAdapter.notifyDataSetChanged();
				updateCreateTime();
				break;
			}
			break;
		case REQUEST_INTENT_COMMENT_LIST:
			switch (resultCode) {
			case RESULT_OK:
				loadTripPhotoList();
				break;
			}
			break;
		case REQUEST_INTENT_PHOTO_VIEW_PAGER:
			switch (resultCode) {
			case RESULT_OK:
				// The pager reports where the user ended; the list only jumps when that differs
				// from the start, adding 1 for the header row.
				int position = data.getIntExtra("position", 0);
				int oldPosition = data.getIntExtra("oldPosition", 0);
				if (position != oldPosition) {
					mLvTripPhoto.setSelection(position + 1);
				}
				if (!mTripAlbum.isNeedCreateTripAlbum()) {// 在线的微游记
					loadTripPhotoList();
				}
				break;
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

	}

	/**
	 * Matches on the concatenation of server id and local id, so "12" with local id "" matches
	 * only that same pair; a null id concatenates as "null". Returns null when no photo matches.
	 */
	private TripPhoto getTripPhotoById(String photoId, String localPhotoId) {
		TripPhoto tp;
		for (int i = 0; i < tripPhotos.size(); i++) {
			tp = tripPhotos.get(i);
			if ((tp.getTripPhotoId() + tp.getLocalPhotoId()).equals(photoId + localPhotoId)) {
				return tp;
			}
		}
		return null;
	}

	private void updateCreateTime() {
		// Stamps the album with the current time and saves it to the store that matches whether it
		// is still local; every edit path in this activity calls it last.
		mTripAlbum.setCreateTime(System.currentTimeMillis());
		if (mTripAlbum.isNeedCreateTripAlbum()) {// 本地的微游记
			SerializeDataHelper.getInstance().updateNotuploadTripAlbumCreateTime(mTripAlbum);
		} else {// 在线的微游记
			SerializeDataHelper.getInstance().updateOwnTripAlbumCreateTime(mTripAlbum);
		}
	}

	private class DataProcessingTask extends AsyncTask<Object, String, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The local tripPhotos here is the server's list and hides the activity field of the
			// same name; the field is only touched in onPostExecute on the UI thread.
			TripPhotoResponse tripPhotoResponse = (TripPhotoResponse) params[0];
			ArrayList<TripPhoto> tripPhotos = tripPhotoResponse.getTripPhotos();
			if (tripPhotos != null) {
				// Chosen photos are added to the server list; with no server list they stand in
				// for it, and if both are empty the cached list is returned instead.
				if (tripPhotosChosed != null) {// 把选择的照片也加进来
					tripPhotos.addAll(tripPhotosChosed);
				}
			} else {
				tripPhotos = tripPhotosChosed;
			}
			if (tripPhotos != null && tripPhotos.size() > 0) {
				// The owner's list is merged with the owner's cached data before saving, while
				// someone else's list is saved as received.
				if (isMyOwnTrip()) {
					tripPhotos = SerializeDataHelper.getInstance().mergeOwnTripPhotoList(mTripAlbum, tripPhotos);
					SerializeDataHelper.getInstance().saveOwnTripPhotoList(mTripAlbum, tripPhotos);
				} else {
					SerializeDataHelper.getInstance().saveTripPhotoList(mTripAlbum, tripPhotos);
				}
				try {
					Collections.sort(tripPhotos, new TripPhotoListComparator());
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (isMyOwnTrip()) {
				tripPhotos = SerializeDataHelper.getInstance().getOwnTripPhotoList(mTripAlbum);
			} else {
				tripPhotos = SerializeDataHelper.getInstance().getTripPhotoList(mTripAlbum);
			}
			return tripPhotos;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The field is cleared first, so a null result leaves the list empty and the adapter
			// is not told.
			tripPhotos.clear();
			if (result != null) {
				tripPhotos.addAll((ArrayList<TripPhoto>) result);
				mPhotoAdapter.setData(tripPhotos);
				mPhotoAdapter.notifyDataSetChanged();
				if (!TextUtil.isEmpty(mPositionPhotoId)) {
					// Scrolls to the notice's photo; with no match posi stays 0, so the first
					// photo row is shown, and the +1 skips the header.
					int posi = 0;
					for (int i = 0; i < tripPhotos.size(); i++) {
						TripPhoto tp = tripPhotos.get(i);
						String id = tp.getTripPhotoId();
						if (mPositionPhotoId.equals(id)) {
							posi = i;
							break;
						}
					}
					try {
						mLvTripPhoto.setSelection(posi + 1);
					} catch (Exception e) {
						mLvTripPhoto.setSelection(tripPhotos.size() - 1);
					}
				}
			}
		}
	}

	private void downloadPhoto(TripPhoto tripPhoto) {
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
				InputStream is = ImageUtil.openRemoteInputStream(Uri.parse(tripPhoto.getUrl()));
				// Saves the remote image as <photo id>.jpg under DCIM/Camera on the SD card,
				// copying it in 1024-byte chunks until read returns -1.
				File file = new File(EnvironmentUtil.getSdcardDir("/DCIM/Camera/").getAbsolutePath() + "/" + tripPhoto.getTripPhotoId()
						+ ".jpg");
				LogMgr.d("file download:" + file.getAbsolutePath());
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int bytesRead;
				while (true) {
					bytesRead = is.read(buffer, 0, buffer.length);
					if (bytesRead == -1)
						break;
					fos.write(buffer, 0, bytesRead);
				}
				fos.close();
				is.close();
				// The media scanner broadcast makes the saved file show up in the gallery; any
				// exception along the way ends in false and the failure toast.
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

	/**
	 * Entry modes for the "from" extra: new trip merges only chosen photos, online trip and notice
	 * load from cache and server, and notice also scrolls to a given photo.
	 */
	public static final int FROM_TYPE_NEW_TRIP = 0;
	public static final int FROM_TYPE_ONLINE_TRIP = 1;
	public static final int FROM_TYPE_NOTICE = 2;

}

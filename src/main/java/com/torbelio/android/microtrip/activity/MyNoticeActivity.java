/*
 * Shows the user's notices in a paged list and opens the photo or comments a tapped notice refers
 * to. When online, pages are fetched with a since-id cursor and appended to mNotices. Offline, the
 * cached list is read instead, and mNotices is written back to the cache on destroy. A tap starts
 * a chain of two server checks: first whether the album was deleted, then whether the photo was.
 * Only when both survive does it open the photo list or the comment list. Each request shows the
 * loading dialog in onHttpTaskPre, and each branch that ends the chain dismisses it.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rentalor.http.response.HttpTaskResponse;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.LogMgr;
import com.rentalor.util.TextUtil;
import com.rentalor.util.ToastUtil;
import com.rentalor.util.ViewUtil;
import com.rentalor.view.Listview.XListView;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.adapter.MyNoticeAdapter;
import com.torbelio.android.microtrip.bean.Notice;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.IsAlbumDelResponse;
import com.torbelio.android.microtrip.response.IsPhotoDelResponse;
import com.torbelio.android.microtrip.response.NoticesResponse;

import java.util.ArrayList;

/**
 * 通知列表
 */
public class MyNoticeActivity extends QyerBaseActivity{

	private static final String TAG=MyNoticeActivity.class.getSimpleName();
	
	private XListView mListView;
	/** adapter */
	private MyNoticeAdapter mAdapter;

	/**
	 * Backs the adapter and grows by one page per notice response. It is also the list saved to
	 * and restored from the serialized cache.
	 */
	private ArrayList<Notice> mNotices;
	
	private View mViewNull;//提示 暂时没有通知
	
	/*** NetWork ***/
	private final int NET_REQ_NOTICE=0;
	/**
	 * Request codes let onHttpTaskSuccess tell the three server calls apart; the tap chain uses
	 * ALBUM_DEL first, then PHOTO_DEL.
	 */
	private final int NET_REQ_IS_PHOTO_DEL=1;
	private final int NET_REQ_IS_ALBUM_DEL=2;

	// 点击的通知
	private Notice mClickNotice;

	public static Intent newInstance(Activity activity) {
		Intent intent = new Intent(activity, MyNoticeActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_notice_activity);
	}

	@Override
	protected void initData() {
		mNotices = new ArrayList<Notice>();
		// With no network the list comes only from the cache, and no request is made until
		// load-more is triggered.
		if(DeviceUtil.isNetworkEnable()){
			getNoticesFromNet();
		}else{
			getNoticesFromCache();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleBarWithBack(getResources().getString(R.string.my_notice),null);

		mListView = (XListView) findViewById(R.id.my_notice_listview);
		// Spacer headers sit before the notices, so click positions must be shifted by the header
		// count before indexing mNotices.
		mListView.addHeaderViewFirst(ViewUtil.inflateSpaceView(48));
		mListView.addHeaderView(ViewUtil.inflateSpaceView(10));
		mListView.addFooterView(ViewUtil.inflateSpaceView(10));

		mAdapter = new MyNoticeAdapter();
		mListView.setAdapter(mAdapter);
		mAdapter.setData(mNotices);
		mListView.resetFootViewHeight(DensityUtil.dip2px(48.0f));
		// Pull-to-refresh stays off, and load-more starts off until a full page arrives in
		// onHttpTaskSuccess.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);

		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh(boolean isForceRefresh) {
		
			}

			@Override
			public boolean onManualLoadMore() {
				// A manual load while offline shows a toast and returns false, so the list does
				// not enter its loading state; an automatic load fails silently.
				if(DeviceUtil.isNetworkEnable()){
				getNoticesFromNet();
				return true;
				}else{
					ToastUtil.showToast(R.string.toast_network_failed);
					return false;
				}
			}

			@Override
			public boolean onAutoLoadMore() {
				if(DeviceUtil.isNetworkEnable()){
					getNoticesFromNet();
					return true;
				}else{
					return false;
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the list position into an index in mNotices; taps on headers or the
				// footer fall outside 0..size-1 and are ignored.
				position = position - mListView.getHeaderViewsCount();
				if(position >= 0 && position < mNotices.size()) {
					// Kept in a field because the answers to both delete checks arrive later, in
					// onHttpTaskSuccess.
					mClickNotice=mNotices.get(position);
                    getIsAlbumDel(mClickNotice.getValue(Notice.TNoticeElement.albumid));
				}
			}
		});
		
		mViewNull=findViewById(R.id.my_notice_null);
		
	}
	@Override
	protected void onViewClick(View view) {
	}
	
	/** 判断是否删除相册 true 删除 false 没有删除 */
	private void getIsAlbumDel(String albumId) {
		// An empty album id, or the literal text "null", is treated as a deleted album without
		// asking the server.
		if(!TextUtil.isEmpty(albumId)&&(!"null".equals(albumId))) {
			executeHttpTask(NET_REQ_IS_ALBUM_DEL, HttpRequestFactory.getIsAlbumDelRequest(albumId),new IsAlbumDelResponse());
		}else {
			dismissLoadingDialog();
			showToast("该相册已被删除");
		}
	}
	
	/** 判断是否删除相片 */
	private void getIsPhotoDel(String photoid) {
		// Same rule as for albums: an empty or "null" photo id ends the chain with the
		// deleted-photo toast.
		if(!TextUtil.isEmpty(photoid)&&(!"null".equals(photoid))) {
			executeHttpTask(NET_REQ_IS_PHOTO_DEL, HttpRequestFactory.getIsPhotoDelRequest(photoid),new IsPhotoDelResponse());
		}else {
			dismissLoadingDialog();
			showToast("该照片已被删除");
		}
	}
	
	/**
	 * Page size; a response shorter than this means no more pages, so load-more is switched off.
	 */
	private final int NOTICE_SIZE=20;//获取通知数量大小
	/**
	 * Cursor for the next page; it starts at "0" and becomes the id of the last notice held after
	 * each response.
	 */
	private String mSinceId="0";//页面的sinceId 标示
	private int mCurrPageSize=NOTICE_SIZE;//请求获取通知数量大小

	/**
	 * 请求服务器获得通知
	 */
	private void getNoticesFromNet() {
		// Uses the current cursor, so each call asks for the page after the notices already in
		// mNotices.
		executeHttpTask(NET_REQ_NOTICE, HttpRequestFactory.getNoticeRequest(mSinceId,mCurrPageSize),new NoticesResponse());
	}
	
    /** 获取相册通知的记录 */
	private void getNoticesFromCache() {
		// Replaces the list reference rather than filling it.
		mNotices = SerializeDataHelper.getInstance().getNotices();
	}
	
	/** 本地存储通知 */
	private void saveCacheNotice(){
		SerializeDataHelper.getInstance().saveNotices(mNotices);
	}

	@Override
	public void onHttpTaskPre(int what) {
		super.onHttpTaskPre(what);
		// Every request, including each step of the delete-check chain, shows the dialog; the
		// branches that finish handling must dismiss it.
		showLoadingDialog();
	}

	@Override
	protected void onLoadingDialogCancelled() {
		super.onLoadingDialogCancelled();
	}

	/**
	 * Stays true until the first notice response, so the empty view appears only when the very
	 * first page is empty.
	 */
	private boolean mFirstLoadNotice=true;//首次加载

	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse response) {
		LogMgr.d(TAG, "onHttpTaskSuccess");
        switch (what) {
        case NET_REQ_NOTICE:
        	// Rebinds the adapter to mNotices, which may have been replaced by the cache load in
        	// initData.
        	mAdapter.setData(mNotices);
        	mAdapter.notifyDataSetChanged();
        	NoticesResponse noticesResponse = (NoticesResponse) response;

        	ArrayList<Notice> notices = noticesResponse.getNotices();
        	// A null list skips paging entirely, but the refresh stop and dialog dismiss below
        	// still run.
        	if(notices != null) {
        		int size = notices.size();
        		LogMgr.d(TAG, "notices size = " + size);
        		if(size == 0) {
        			showToast("暂时没有通知");
					if (mFirstLoadNotice) {
						mViewNull.setVisibility(View.VISIBLE);
					}
        		}	
        	// Appends rather than replaces. Example: with 20 notices held and the cursor at the
        	// 20th id, the next page adds items 21 to 40.
        	mNotices.addAll(notices);
        	mAdapter.notifyDataSetChanged();
        	
        	//记录当前页面的sinceId及size
    		if(!mNotices.isEmpty()){
    		mCurrPageSize= NOTICE_SIZE;
    		// The cursor moves only when the list is non-empty, so an empty first page keeps "0".
    		mSinceId = mNotices.get(mNotices.size()-1).getValue(Notice.TNoticeElement.id);
    		}
    		
    		mListView.stopLoadMore();
    		// Example: 20 returned keeps load-more on, while 7 returned turns it off.
    		if (notices.size()<NOTICE_SIZE) {
				mListView.setPullLoadEnable(false);
			}else {
				mListView.setPullLoadEnable(true);
			}
        	}

    		if (mListView != null) {
    			mListView.stopRefresh();
    		}
    		dismissLoadingDialog();
			mFirstLoadNotice=false;
            break;
       case NET_REQ_IS_PHOTO_DEL://相册一定存在
    	
    	   dismissLoadingDialog();
    	   IsPhotoDelResponse isPhotoDelResponse=(IsPhotoDelResponse)response;
    	  if(isPhotoDelResponse!=null&&isPhotoDelResponse.isSuccess()) {
    		  boolean isDel=isPhotoDelResponse.isDel();
			  if(isDel){
    			  showToast("该照片已被删除");
			  }else {
				  // A xtypeid of "1" marks a photo notice and opens the photo; any other type
				  // opens that photo's comments.
				  if(mClickNotice.getValue(Notice.TNoticeElement.xtypeid).equals("1")) {//相片 成功获取到相册 显示大图
					  	  ArrayList<TripAlbum> tripAlbums=SerializeDataHelper.getInstance().getOwnTripAlbumList();
					  	  TripAlbum tripAlbum=null;
					  	  // The album must be one of the user's own cached albums; if it is not
					  	  // found, the deleted-album toast is shown even though the server
					  	  // reported it present.
					  	  for(int i=0;i<tripAlbums.size();i++) {
					  		  if(tripAlbums.get(i).getTripAlbumId().equals(mClickNotice.getValue(Notice.TNoticeElement.albumid))){
					  			    tripAlbum=tripAlbums.get(i);
					  			  break;
					  		  }
					  	  }
					if (tripAlbum != null) {
					    SerializeDataHelper.getInstance().getOwnTripPhotoList(tripAlbum);
						String photoId = mClickNotice.getValue(Notice.TNoticeElement.photoid);
						// The photo id is passed so the photo list can start at the photo the
						// notice names.
						Intent intent = TripPhotoListActivity.newInstance(this,tripAlbum, photoId, TripPhotoListActivity.FROM_TYPE_NOTICE);
						startActivity(intent);
					} else {
						showToast("该相册已被删除");
					}
				  }else {//跳转到评论界面
						startActivity(CommentListActivity.newInstance(this,mClickNotice.getValue(Notice.TNoticeElement.photoid),mClickNotice.getValue(Notice.TNoticeElement.uid)));
				  }
			  }
    	  }
    	  break;
    	  
       case NET_REQ_IS_ALBUM_DEL://判断相册是否被删除
    	   
    	   IsAlbumDelResponse isAlbumDelResponse=(IsAlbumDelResponse)response;
    	   // A failed or unsuccessful answer only closes the dialog, leaving the screen unchanged.
    	   if(isAlbumDelResponse!=null&&isAlbumDelResponse.isSuccess()) {//否则，手机不刷新
			  boolean isDel=isAlbumDelResponse.isDel();
			  if(isDel)
			  {//已删除
				  dismissLoadingDialog();
    			  showToast("该相册已被删除");
			  }
			  else
			  {//查找相片是否被删除
					     // The dialog stays up here, because the photo check that follows ends the
					     // chain and dismisses it.
					     getIsPhotoDel(mClickNotice.getValue(Notice.TNoticeElement.photoid));
			  }
    	}
           else//手机不刷新 服务器加载数据失败 界面不变
    	    { 
    	    	dismissLoadingDialog();
    	     }
    	   break;
        }
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		LogMgr.d(TAG, "onHttpTaskFailed");
		// Any failure, at any step of the chain or paging, just closes the dialog without a toast.
		dismissLoadingDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saving comes before clearing; in the reverse order an empty list would be cached.
		saveCacheNotice();
		if (mNotices != null) {
			mNotices.clear();
		}
	}

}

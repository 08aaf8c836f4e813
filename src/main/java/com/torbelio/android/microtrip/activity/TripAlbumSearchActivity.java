/*
 * Runs a keyword search for trip albums and pages through the results in an XListView. Pressing
 * Enter in the search box starts a page-1 search task. Scrolling or tapping at the list end starts
 * a load-more task for the next page with the same keyword. The two tasks share the adapter and
 * the page counter, and each one aborts the other when it starts. A task field is non-null only
 * while its request is in flight, and each finish callback nulls it.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.rentalor.http.task.HttpTask;
import com.rentalor.util.CollectionUtil;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.ToastUtil;
import com.rentalor.util.ViewUtil;
import com.rentalor.view.Listview.XListView;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.adapter.TripAlbumSearchAdapter;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.TripAlbumSearchResponse;

public class TripAlbumSearchActivity extends QyerBaseActivity {

	private FrameLayout			mFlSearchResultView;
	private EditText			mEtSearch;

	/**
	 * Records which icon is currently on the search box, so the drawable is swapped only when the
	 * text flips between empty and non-empty; starts false, meaning gray.
	 */
	private boolean				mEtSearchGreenIcon;
	private TripAlbumSearchAdapter	mSearchTripAdapter;
	/**
	 * Last page whose rows are in the adapter. It is reset to 1 by each new search and raised only
	 * when a load-more returns rows, and load-more requests this value plus one.
	 */
	private int					mCurrentPage	= 1;
	/**
	 * Captured only on Enter, so editing the box without pressing Enter does not change what
	 * load-more fetches.
	 */
	private String				mCurrentKeyWord	= "";

	/**
	 * Non-null while a search is running; the null check in startSearchHttpTask uses this to
	 * reject a second concurrent search.
	 */
	private HttpTask<TripAlbumSearchResponse>	mSearchHttpTask;
	private HttpTask<TripAlbumSearchResponse>	mLoadMoreHttpTask;

	private XListView									mlvSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_album_search);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Aborting both tasks keeps late callbacks from driving a destroyed screen.
		abortSearchHttpTaskIfRunning();
		abortLoadMoreHttpTaskIfRunning();
	}

	@Override
	protected void initData() {
		mSearchTripAdapter = new TripAlbumSearchAdapter();
		// item click
		mSearchTripAdapter.setOnItemViewClickListener(new TripAlbumSearchAdapter.OnItemViewClickListener() {
			@Override
			public void onItemViewClick(int position) {
				startActivity(TripPhotoListActivity.newInstance(TripAlbumSearchActivity.this, mSearchTripAdapter.getItem(position), TripPhotoListActivity.FROM_TYPE_ONLINE_TRIP));
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		initSearchEditText();
		initSearchResultView();
	}

	@Override
	protected void onLoadingDialogCancelled() {
		// Only the search task shows the loading dialog, in its onTaskPre, so cancelling the
		// dialog aborts just that task.
		abortSearchHttpTaskIfRunning();
	}

	/**
	 * 初始化搜索结果ListView
	 */
	private void initSearchResultView() {
		mFlSearchResultView = (FrameLayout)findViewById(R.id.flSearchResult);
		mlvSearch = (XListView)findViewById(R.id.lvSearchTrip);
		// add space view
		mlvSearch.addHeaderView(ViewUtil.inflateSpaceView(48));
		mlvSearch.addHeaderView(ViewUtil.inflateSpaceView(3));
		mlvSearch.addFooterView(ViewUtil.inflateSpaceView(2));

		// config
		mlvSearch.setPullRefreshEnable(false);
		mlvSearch.resetFootViewHeight(DensityUtil.dip2px(48));
		// The adapter is still empty here, and a count of 0 is below 20, so load-more starts
		// disabled until a search fills the list.
		setPullLoadEnableByAdapter();
		// set adapter
		mlvSearch.setAdapter(mSearchTripAdapter);
		// listener
		mlvSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Moving focus to the result frame takes it from the search box, which fires the
				// focus handler that hides the soft keyboard; returning false lets the list still
				// scroll.
				if (mEtSearch.isFocused()) {
					mFlSearchResultView.requestFocus();
				}
				return false;
			}
		});
		mlvSearch.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh(boolean isForceRefresh) {
			}

			@Override
			public boolean onManualLoadMore() {
				// Manual loads toast when offline and auto loads stay silent; the boolean tells
				// the list whether a request really started.
				return startLoadMoreHttpTask(true);
			}

			@Override
			public boolean onAutoLoadMore() {
				return startLoadMoreHttpTask(false);
			}
		});
	}

	/**
	 * 初始化搜索输入框
	 */
	private void initSearchEditText() {
		mEtSearch = (EditText)findViewById(R.id.etSearch);
		mEtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				invalidateEditTextLeftIcon(s.length());
			}
		});
		mEtSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP makes one Enter press search once instead of on both
				// key down and key up.
				if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
					return handleSearchKeyClick(v);
				}
				return false;
			}
		});
		mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				handleSearchEditTextFocusChanged(v,hasFocus);
			}
		});
		mEtSearch.requestFocus();
	}

	/**
	 * 失效搜索框左侧icon
	 * @param textLength 搜索显示的文字个数
	 */
	private void invalidateEditTextLeftIcon(int textLength) {
		// Typing "a" gives length 1; with the flag false the green icon is set and the flag
		// becomes true, so later characters skip the swap.
		if (0 == textLength) {
			if (mEtSearchGreenIcon) {
				mEtSearch.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search_small_gray), null, null, null);
				mEtSearchGreenIcon = false;
			}
		} else {
			if (!mEtSearchGreenIcon) {
				mEtSearch.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search_small_green), null, null, null);
				mEtSearchGreenIcon = true;
			}
		}
	}

	/**
	 * 处理搜索框失去焦点事件
	 */
	private void handleSearchEditTextFocusChanged(View v, boolean hasFocus) {
		if (!hasFocus) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 处理搜索框Enter事件
	 */
	private boolean handleSearchKeyClick(View v) {
		// Returns true only when offline, so Enter is swallowed after the toast; online it returns
		// false and the key event continues to other handlers.
		boolean consumed = true;

		if (DeviceUtil.isNetworkDisable()) {
			ToastUtil.showToast(R.string.toast_network_failed);
		} else {
			mFlSearchResultView.requestFocus();
			// With empty text, focus still leaves the box and the keyboard hides, but no request
			// is made and the old results stay.
			if( mEtSearch.length() != 0 ){
				// 开始搜索
				mCurrentPage = 1;
				mCurrentKeyWord = mEtSearch.getText().toString();
				startSearchHttpTask(mCurrentPage, mCurrentKeyWord);
			}
			
			consumed = false;
		}
		return consumed;
	}

	/** 
	 * 开启搜索
	 */
	private void startSearchHttpTask(int page, String keyWord) {
		// A search already in flight makes this call a no-op, so the new keyword is dropped rather
		// than queued. A pending load-more is aborted so a page of the old keyword cannot be
		// appended to the new results.
		if (mSearchHttpTask == null) { //abort load more
			abortLoadMoreHttpTaskIfRunning();
			mSearchHttpTask = getSearchHttpTask();
			mSearchHttpTask.execute(HttpRequestFactory.getTripAlbumSearchRequest(page, keyWord), new TripAlbumSearchResponse());
		}
	}
	
	/**
	 * 开启加载更多
	 */
	private boolean startLoadMoreHttpTask(boolean isManual) {
		boolean started = false;
		if (DeviceUtil.isNetworkDisable()) {
			if (isManual) {
				ToastUtil.showToast(R.string.toast_network_failed);
			}
		} else {
			// Starting a load-more aborts any running search.
			if (mLoadMoreHttpTask == null) { //abort search
				abortSearchHttpTaskIfRunning();
				mLoadMoreHttpTask = getLoadMoreHttpTask();
				// After a page-1 search, this asks for page 2; mCurrentPage stays 1 until that
				// reply brings rows.
				mLoadMoreHttpTask.execute(HttpRequestFactory.getTripAlbumSearchRequest(mCurrentPage+1, mCurrentKeyWord), new TripAlbumSearchResponse());
				started = true;
			}
		}
		return started;
	}

	// ===============搜索===============//
	/**
	 * 构建搜索网络任务
	 */
	private HttpTask<TripAlbumSearchResponse> getSearchHttpTask() {
		return new HttpTask<TripAlbumSearchResponse>() {
			@Override
			protected void onTaskPre() {
				showLoadingDialog();
			}

			@Override
			protected void onTaskSuccess(TripAlbumSearchResponse result) {
				// The field is cleared after the handler on every finish path, so the next Enter
				// can start a new search.
				handleSearchHttpTaskSuccess(result);
				// reset mSearchHttpTask
				mSearchHttpTask = null;
			}
			
			@Override
			protected void onTaskAborted() {
				mSearchHttpTask = null;
			}

			@Override
			protected void onTaskFailed(int errno) {
				handleSearchHttpTaskFailed(errno);
				// reset mSearchHttpTask
				mSearchHttpTask = null;
			}
		};
	}

	/**
	 * 处理搜索网络任务成功
	 */
	private void handleSearchHttpTaskSuccess(TripAlbumSearchResponse result) {
		if (!isFinishing()) {
			dismissLoadingDialog();
			if (result.isSuccess()) {
				mSearchTripAdapter.setData(result.getTripAlbums());
				// setData replaces the whole list, so results of an earlier keyword are dropped.
				mSearchTripAdapter.notifyDataSetInvalidated();
				if (mSearchTripAdapter.isEmpty()) {
					showToast(R.string.toast_search_no_micro_trip);
				}
			} else {
				ToastUtil.showToast(R.string.toast_network_failed);
			}
			// Load-more is re-evaluated after every search reply, even a failed one.
			setPullLoadEnableByAdapter();
		}
	}
	
	/**
	 * 处理搜索网络任务失败
	 */
	private void handleSearchHttpTaskFailed(int errno) {
		if (!isFinishing()) {
			dismissLoadingDialog();
			ToastUtil.showToast(R.string.toast_network_failed);
		}
	}

	//=============加载更多===========//
	/**
	 * 构建加载更多任务
	 */
	private HttpTask<TripAlbumSearchResponse> getLoadMoreHttpTask() {
		return new HttpTask<TripAlbumSearchResponse>() {
			@Override
			protected void onTaskSuccess(TripAlbumSearchResponse result) {
				handleHttpTaskLoadMoreSuccess(result);
				// reset mLoadMoreHttpTask
				mLoadMoreHttpTask = null;
			}

			@Override
			protected void onTaskAborted() {
				mLoadMoreHttpTask = null;
			}
			
			@Override
			protected void onTaskFailed(int errno) {
				handleHttpTaskLoadMoreFailed(errno);
				// reset mLoadMoreHttpTask
				mLoadMoreHttpTask = null;
			}
		};
	}

	/**
	 * 处理加载更多任务成功
	 */
	private void handleHttpTaskLoadMoreSuccess(TripAlbumSearchResponse result) {
		if (!isFinishing()) {
			if (!result.isSuccess()) {
				ToastUtil.showToast(R.string.toast_network_failed);
				// Marks this load as failed so the user can try again.
				mlvSearch.stopLoadMoreFailed();
			} else {
				// no data
				if (CollectionUtil.isEmpty(result.getTripAlbums())) {
					ToastUtil.showToast(R.string.toast_no_more_content);
					// An empty page ends paging for this keyword; the counter is not advanced.
					mlvSearch.setPullLoadEnable(false);
				} else {
					// addData
					mSearchTripAdapter.addAll(result.getTripAlbums());
					// notifyDataSetChanged
					mSearchTripAdapter.notifyDataSetChanged();
					mCurrentPage++;
				}
				mlvSearch.stopLoadMore();
			}
		}
	}
	
	/**
	 * 处理加载更多任务失败
	 */
	private void handleHttpTaskLoadMoreFailed(int errno) {
		if (!isFinishing()) {
			ToastUtil.showToast(R.string.toast_network_failed);
			mlvSearch.stopLoadMoreFailed();
		}
	}
	
	/**
	 * 取消搜索任务
	 */
	private void abortSearchHttpTaskIfRunning() {
		if (mSearchHttpTask != null) {
			mSearchHttpTask.abort();
		}
	}
	
	/**
	 * 取消加载更多任务
	 */
	private void abortLoadMoreHttpTaskIfRunning() {
		if (mLoadMoreHttpTask != null) {
			mLoadMoreHttpTask.abort();
		}
	}
	
	/**
	 * 根据当前adapter确定设置是否允许加载更多
	 */
	private void setPullLoadEnableByAdapter() {
		// Treats fewer than 20 rows as the last page: 15 results leave load-more off, and 20 or
		// more turn it on.
		if( mSearchTripAdapter.getCount() < 20 ){ // 没超过20条则认为加载完毕
			mlvSearch.setPullLoadEnable(false);
		}else{
			mlvSearch.setPullLoadEnable(true);
		}
	}

	/**
	 * 启动该页面
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, TripAlbumSearchActivity.class);
		activity.startActivity(intent);
	}
}

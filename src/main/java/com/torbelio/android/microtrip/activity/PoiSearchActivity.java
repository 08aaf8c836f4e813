/*
 * Lets the user search points of interest by keyword and returns the chosen one as this screen's
 * result, together with the two photo ids it was started with. Each edit of the search field
 * clears the list, aborts pending requests and schedules a search 100 ms later through
 * mHandlerDelay, so fast typing sends only the last key. The delayed search restarts at page 1.
 * The list's auto load more asks for later pages, and onHttpTaskSuccess appends each page to mPois
 * and advances mCurrPage. A network failure swaps the list for a failure view until the next edit.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.rentalor.http.response.HttpTaskResponse;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.LogMgr;
import com.rentalor.view.Listview.XListView;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.adapter.PoiSearchAdapter;
import com.torbelio.android.microtrip.bean.Poi;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.PoiSearchResponse;

import java.util.ArrayList;

public class PoiSearchActivity extends QyerBaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = PoiSearchActivity.class.getSimpleName();

	/** net**/
	public static final int NET_REQ_POI_BASE = 0;

	/** handler**/
	private static final int MSG_DELAY_SEARCH = 0;
	/**
	 * Posts the delayed search. It is created at the end of initView, so the text watcher needs it
	 * to exist before the first edit.
	 */
	private Handler mHandlerDelay;

	private final int FIRST_PAGE = 1;
	/**
	 * Lower-cased search text. When it is empty, the delayed search sends nothing and the list
	 * stays cleared.
	 */
	private String mKey = "";
	private int mCurrPageSize = 20;
	/**
	 * Page the next request asks for. Each new search resets it to FIRST_PAGE, and it advances
	 * only after a non-empty page arrives.
	 */
	private int mCurrPage = 1;
	private boolean mFromSearch; 	/** 是否是从搜索来的新数据**/

	//views
	private EditText mEtKey;
	private XListView mListView;
	private View mViewNull;
	private View mViewFailed;

	//Adapter data
	private PoiSearchAdapter mAdapter;
	/**
	 * One list shared with the adapter: results of all pages are appended here, and item clicks
	 * index into it.
	 */
	private ArrayList<Poi> mPois;
	/**
	 * Incremented before each request, so every request gets a new id; replies are handled the
	 * same whatever their id.
	 */
	private int mNetReqPoi = NET_REQ_POI_BASE;

	//key
	private String mPhotoId;
	private String mPhotoLocalId;

	/**
	 * Builds the launch intent. The two ids are only carried through and handed back in the result
	 * when an item is clicked.
	 */
	public static Intent newInstance(Activity activity, String photoId, String photoLocalId) {
		Intent itPoi = new Intent(activity, PoiSearchActivity.class);
		itPoi.putExtra("photoId", photoId);
		itPoi.putExtra("photoLocalId", photoLocalId);
		return itPoi;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_search_activity);
	}

	@Override
	protected void initData() {
		mPois = new ArrayList<Poi>();
		mPhotoId = getIntent().getStringExtra("photoId");
		mPhotoLocalId = getIntent().getStringExtra("photoLocalId");
	} 

	@Override
	protected void initView() {
		super.initView();
		setTitleBarWithBack(getResources().getString(R.string.poi_title), null);
		mListView = (XListView)findViewById(R.id.poi_search_listview);
		mAdapter = new PoiSearchAdapter();
		// Needs mPois already built by initData.
		mAdapter.setData(mPois);
		mListView.setAdapter(mAdapter);
		mListView.resetFootViewHeight(DensityUtil.dip2px(48)); 	
		// Load more stays off until a full page of results arrives.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh(boolean isForceRefresh) {
			} 

			@Override
			public boolean onManualLoadMore() {
				return false;
			}

			@Override
			public boolean onAutoLoadMore() {
				// The request uses mCurrPage, which is already past the last page received; after
				// a first page of 20 results this asks for page 2.
				getPois();
				return true;
			}
		});
		mListView.setOnItemClickListener(this);

		mEtKey = (EditText)findViewById(R.id.poi_search_et_key);
		// Caps the key at 20 characters.
		mEtKey.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
		mEtKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			} 

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mHandlerDelay.removeMessages(MSG_DELAY_SEARCH);	//停止延时的搜索
				// A reply for the old key still in flight is aborted now, not only when the delay ends.
				abortAllHttpTask();
				mKey = s.toString().toLowerCase();
				mPois.clear();
				mListView.setPullLoadEnable(false);
				hideFailedView();
				hideNullView();
				mAdapter.removeAll();
				mAdapter.notifyDataSetChanged();
				//100毫秒延时后执网络咨询动作
				mHandlerDelay.sendEmptyMessageDelayed(MSG_DELAY_SEARCH, 100);
			}
		});

		mViewFailed = findViewById(R.id.poi_search_view_net_failed);
		mViewNull = findViewById(R.id.poi_search_view_null);

		// Runs the search once 100 ms pass without another edit. stopLoadMore ends any load-more
		// indicator left from the old key before page 1 is fetched.
		mHandlerDelay = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				abortAllHttpTask();
				if (mKey.length() > 0) {
					mFromSearch = true;
					mCurrPage = FIRST_PAGE;
					mListView.stopLoadMore();
					getPois();
				}
			};
		};
	}

	@Override
	protected void onViewClick(View view) {

	}

	private void getPois() {
		mNetReqPoi++;
		executeHttpTask(mNetReqPoi, HttpRequestFactory.getPoiSearchRequest(mKey, mCurrPageSize, mCurrPage), new PoiSearchResponse());
	}

	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse resp) {
		LogMgr.d(TAG, "onHttpTaskSuccess");
		PoiSearchResponse poiResp = (PoiSearchResponse) resp;
		ArrayList<Poi> pois = poiResp.getPois();
		// A null list skips all list updates and only ends the refresh indicator.
		if (pois != null) {
			int size = pois.size();
			LogMgr.d(TAG, "pois size = " + size);
			if (mFromSearch) {
				mFromSearch = false;
 
			} 

			// An empty first page shows the null view; an empty later page keeps the list and ends load more.
			if (size == 0) {
				if (mPois.isEmpty()) {
					showNullView();
				}
				mListView.setPullLoadEnable(false);
				mListView.stopRefresh();
				return;
			} else {
				mPois.addAll(pois);
				// Hands the adapter the same list it already holds; the notify is what makes the
				// new rows appear.
				mAdapter.setData(mPois);
				mAdapter.notifyDataSetChanged();

				LogMgr.d(TAG, "mPois size = " + mPois.size());
				mCurrPageSize = 20;
				mListView.stopLoadMore();

				// A page shorter than 20 is taken as the last one. For example, 13 results turn
				// load more off, while exactly 20 keep it on and the next page may come back
				// empty, which turns it off then.
				if (pois.size() < 20) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}
				// Advances only after a non-empty page, so an empty or failed reply leaves the
				// same page to be asked for again.
				++mCurrPage;
			}
		} 
		if (mListView != null) {
			mListView.stopRefresh();
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		LogMgr.d(TAG, "onHttpTaskFailed");
		// The list stays hidden until the next edit calls hideFailedView.
		showFailedView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("photoId", mPhotoId);
		intent.putExtra("photoLocalId", mPhotoLocalId);
		// Subtracts one, so list position 1 maps to mPois index 0. The chosen Poi and the two ids
		// go back to the caller through setResult before the screen finishes.
		intent.putExtra("poi", mPois.get(position - 1));
		setResult(RESULT_OK, intent);
		this.finish();
	}

	// Layout

	private void showFailedView() {
		mListView.setVisibility(View.GONE);
		mViewNull.setVisibility(View.GONE);
		mViewFailed.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves the same state as hideNullView: the list visible and both status views gone.
	 */
	private void hideFailedView() {
		mListView.setVisibility(View.VISIBLE);
		mViewNull.setVisibility(View.GONE);
		mViewFailed.setVisibility(View.GONE);
	}

	private void showNullView() {
		mViewNull.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mViewFailed.setVisibility(View.GONE);
	}

	private void hideNullView() {
		mListView.setVisibility(View.VISIBLE);
		mViewNull.setVisibility(View.GONE);
		mViewFailed.setVisibility(View.GONE);
	}

}

/*
 * Shows a list of recommended apps, fetched with a single request when the screen is created, and
 * opens a tapped app's link in whatever app handles it. Without a network the request is skipped,
 * and the user gets a toast while the progress bar is hidden. A reply with status 1 and at least
 * one item fills the adapter and makes the list visible. A reply with status 1 but no items only
 * gives a toast.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.rentalor.http.response.HttpTaskResponse;
import com.rentalor.util.DeviceUtil;
import com.rentalor.view.NoCacheListView;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.adapter.RecommendAppAdapter;
import com.torbelio.android.microtrip.bean.RecommendApp;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.OutRelationsResponse;

import java.util.List;

public class RecommendAppActivity extends QyerBaseActivity{

	public static final String TAG = "RecommendAppActivity";

	private NoCacheListView mLvRecommendApp;
	private RecommendAppAdapter mRecommendAppAdapter;

	private ProgressBar mPbLoading;

	public static Intent newInstance(Activity activity){
		return new Intent (activity, RecommendAppActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_app);
		// mPbLoading is read in the else branch, so initView must already have assigned it by this
		// point.
		if(DeviceUtil.isNetworkEnable()){
			loadOutRelationsInfo();
		}else{
			showToast("网络连接异常");
			mPbLoading.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initView() {
		super.initView();
		setTitleBarWithBack(getString(R.string.title_recommend_app),null);

		mPbLoading = (ProgressBar)findViewById(R.id.pbLoading);
		mRecommendAppAdapter = new RecommendAppAdapter();
		mLvRecommendApp = (NoCacheListView)findViewById(R.id.lvRecommendApp);

		mLvRecommendApp.setAdapter(mRecommendAppAdapter);
		mLvRecommendApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				handleOnRecommendAppItemClick(position);
			}

		});
	}

	protected void onViewClick(View view) {
	};

	@Override
	protected void initData() {
	}

	@Override
	protected void handleTitleBarEvent(int buttonEvent) {
	}

	/************************************************************************
	 * 接口请求
	 ***********************************************************************/

	private void loadOutRelationsInfo() {
		// Only one request is sent, so the replies never check its id 0.
		executeHttpTask(0, HttpRequestFactory.getRecommendAppRequest(),new OutRelationsResponse() );
	}
	/** 点击广推app时,处理事件 **/
	protected void handleOnRecommendAppItemClick(int position) {
		// The tapped row's position is used directly as the adapter index.
		RecommendApp  ra = mRecommendAppAdapter.getItem(position);
		startUriActivity(ra.getLink());
	}

	/** 调用系统的内置NET浏览器打开指定地址 **/
	protected void startUriActivity(String uriStr){
		Uri uri;
		// Any exception while parsing the link or starting the activity, such as no app being able
		// to open it, is swallowed, so the tap then does nothing.
		try {
			uri = Uri.parse(uriStr);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (Exception e) {
		}
	}
	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse resp) {
		// Replies that arrive while the screen is finishing are dropped before any view is
		// touched.
		if(isFinishing()){
			return;
		}
		mPbLoading.setVisibility(View.GONE);

		OutRelationsResponse or = (OutRelationsResponse)resp;
		// A null reply or a status other than 1 returns with no toast, leaving the list as it was.
		if(or == null || or.getStatus() != 1){
			return;
		}
		List<RecommendApp> apps = or.getList();
		if(apps == null || apps.size() == 0){
			showToast(R.string.toast_no_recommendApp);
		}else{
			mLvRecommendApp.setVisibility(View.VISIBLE);
			mRecommendAppAdapter.setData(apps);
			mRecommendAppAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		// As on success, a failure that arrives while the screen is finishing is ignored.
		if(isFinishing()){
			return;
		}
		showToast(R.string.toast_network_failed);

	}
}

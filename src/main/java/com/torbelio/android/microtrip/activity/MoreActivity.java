/*
 * A "more" screen that shows a grid of apps from the stored copy, then refreshes it with one HTTP
 * request and saves the new list. Taps open feedback, the recommended apps or an app's store
 * address. The logout button is shown only while a token reply is stored; it clears notices and
 * the token, then closes the screen.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rentalor.http.response.HttpTaskResponse;
import com.torbelio.android.microtrip.MicroTripApplication;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.adapter.QyerAppAdapter;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.AppResponse;

/**
 * 更多: 意见反馈, 应用推荐, 我们的应用, 退出登录
 */
public class MoreActivity extends QyerBaseActivity {

	private SerializeDataHelper mDataHelper;
	private QyerAppAdapter mQyerAppAdapter;

	public static Intent newInstance(Activity activity) {
		return new Intent(activity, MoreActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// The cached grid is already shown; the only request here refreshes it.
		executeHttpTask(0, HttpRequestFactory.getQyerAppRequest(), new AppResponse());
	}

	@Override
	protected void initData() {
		mDataHelper = SerializeDataHelper.getInstance();
		mQyerAppAdapter = new QyerAppAdapter();
		// initView binds this adapter to the grid, so this setup has to run first.
		mQyerAppAdapter.setData(mDataHelper.getQyerApp());
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleBarWithBack(getString(R.string.title_more), null);
		findViewById(R.id.tvFeedback).setOnClickListener(this);
		findViewById(R.id.tvRecommendApp).setOnClickListener(this);
		GridView gvQyerApp = (GridView) findViewById(R.id.gvQyerApp);
		gvQyerApp.setAdapter(mQyerAppAdapter);
		gvQyerApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// As in RecommendAppActivity, an address that no app opens is ignored.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mQyerAppAdapter.getItem(position).appstoreUrl)));
				} catch (Exception e) {
				}
			}
		});
		View btnLogout = findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(this);
		// Visibility is decided once, when the view is built, from whether a token reply is stored
		// at that moment.
		btnLogout.setVisibility(MicroTripApplication.hasAccessTokenResponse() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.tvFeedback:
				startActivity(FeedbackActivity.newInstance(this, FeedbackActivity.TYPE_FEEDBACK));
				break;
			case R.id.tvRecommendApp:
				startActivity(RecommendAppActivity.newInstance(this));
				break;
			case R.id.btnLogout:
				// Notices are stored per logged-in uid, so they go before the token.
				mDataHelper.clearNotices();
				mDataHelper.clearAccessTokenResponse();
				finish();
				break;
		}
	}

	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse resp) {
		// A reply that arrives after the screen has started finishing is dropped, so neither
		// storage nor the adapter changes.
		if (isFinishing()) {
			return;
		}
		AppResponse ar = (AppResponse) resp;
		// A failed reply or a null list leaves both the stored list and the shown list as they
		// were.
		if (ar.isSuccess() && ar.getAppList() != null) {
			// It is saved before it is shown, so the next visit starts from this list.
			mDataHelper.saveQyerApp(ar.getAppList());
			mQyerAppAdapter.setData(ar.getAppList());
			mQyerAppAdapter.notifyDataSetChanged();
		}
	}
}

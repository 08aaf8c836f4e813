/*
 * Shows a five-page swipeable introduction and records on creation that the app has been started.
 * The pages are inflated from separate layouts, handed to GuideStartPageAdapter and shown in a
 * ViewPager. Only the last page has a start button, and it opens MainTabActivity.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.adapter.GuideStartPageAdapter;
import com.torbelio.android.microtrip.sp.SpQyer;

import java.util.ArrayList;

/**
 * guide start activity
 */
public class GuideStartActivity extends QyerBaseActivity {

	private LinearLayout page1;
	private LinearLayout page2;
	private LinearLayout page3;
	private LinearLayout page4;
	private LinearLayout page5;
	private Button btnStart;

	private GuideStartPageAdapter guideStartPageAdapter;
	private ViewPager viewPager;
	private ArrayList<View> views;

	public static Intent newInstance(Activity act) {
		Intent intent = new Intent(act, GuideStartActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_start);
		// Saved in onCreate, so the flag is set as soon as the guide opens, even if it is left
		// before the last page.
		SpQyer.getInstance().save("sp_key_app_started", true);
	}

	@Override
	protected void initView() {
		super.initView();
		// get layout & inflater
		page1 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_view_guide_page_1, null);
		page2 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_view_guide_page_2, null);
		page3 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_view_guide_page_3, null);
		page4 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_view_guide_page_4, null);
		page5 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_view_guide_page_5, null);
		// The start button lives in the fifth page's layout, so it is looked up on that inflated
		// view, not on the activity.
		btnStart = (Button) page5.findViewById(R.id.btnStart);
		btnStart.setOnClickListener(this);

		// List order is page order in the ViewPager.
		views = new ArrayList<View>();
		views.add(page1);
		views.add(page2);
		views.add(page3);
		views.add(page4);
		views.add(page5);

		guideStartPageAdapter = new GuideStartPageAdapter();
		guideStartPageAdapter.setData(views);
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		viewPager.setAdapter(guideStartPageAdapter);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onViewClick(View view) {
		if (view == btnStart) {
			startMainTabActivity();
		}
	}

	@Override
	protected void handleTitleBarEvent(int buttonEvent) {

	}

	private void startMainTabActivity() {
		Intent intent = MainTabActivity.newInstance(this);
		startActivity(intent);
		// Finishing removes the guide from the back stack, so back from the main tabs doesn't
		// return here.
		finish();
	}

	private void startUriActivity(String uri) {

	}

}

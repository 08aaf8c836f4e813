/*
 * Routes a launch to either the splash screen or the guide, depending on the stored
 * "sp_key_app_started" flag. It then finishes, so Back never returns to this empty screen.
 */
package com.torbelio.android.microtrip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.sp.SpQyer;

/**
 *空界面 相应跳转动作
 */
public class NonActivity extends QyerBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_non);
		boolean isStarted=SpQyer.getInstance().getBoolean("sp_key_app_started");
		if(isStarted){
			startSplashActivity();
		}else{
			startGuideActivity();
		}		
	}

	private void startSplashActivity() {
		Intent intent=SplashActivity.newInstance(this);
		startActivity(intent);
		finish();
	}

	private void startGuideActivity() {
		Intent intent=GuideStartActivity.newInstance(this);
		startActivity(intent);
		finish();
	}
	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	protected void onViewClick(View view) {
	}

	@Override
	protected void handleTitleBarEvent(int buttonEvent) {
	}

	@Override
	protected void initData() {
	}

}

/*
 * Runs Sina Weibo single sign-on through the Weibo SDK's SsoHandler, started with the app key,
 * redirect URL and only-oauth flag as extras. The authorize listener does nothing; the outcome is
 * read in onActivityResult from the returned Intent. When that Intent holds a token, the account
 * data is saved to SinaPrefs, and the screen either reports success and closes or opens
 * EditActivity. In every other case it closes, and the overridden finish() clears ShareManager's
 * listener without a failure callback.
 */
package com.rentalor.zsns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rentalor.zsns.prefs.SinaPrefs;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * 新浪微博sso授权部分<br>
 * 
 */
public class SinaWeiboSsoActivity extends BaseSnsActivity {
	/**
	 * Set in initData and used by onActivityResult to pass the SSO result back to the SDK.
	 */
	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {// 被系统回收后重建时，直接将该Activity销毁
			finish();
		} else {
			initData();
		}
	}

	private void initData() {
		// These extras are not defaulted, so a missing one reaches the SDK as null.
		Weibo weibo = Weibo.getInstance(getIntent().getStringExtra(EXTRA_KEY_APP_KEY),
				getIntent().getStringExtra(EXTRA_KEY_REDIRECT_URL));
		mSsoHandler = new SsoHandler(this, weibo);
		mSsoHandler.authorize(new WeiboAuthListener() {
			
			@Override
			public void onWeiboException(WeiboException e) {
			}

			@Override
			public void onError(WeiboDialogError error) {
			}

			@Override
			public void onComplete(Bundle values) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Exceptions from the SDK callback are printed and ignored, so the returned Intent is
			// still checked below.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No data, a non-OK result, an empty or missing token, or an "error" extra all close the
		// screen without a failure callback.
		if (data == null || resultCode != Activity.RESULT_OK || !hasAccessToken(data)) {
			finish();
		} else {
			saveAccountData(data);
			if (isOnlyOauth()) {
				ShareManager.callbackSuccess();
				finish();
			} else {
				EditActivity.startSinaActivity(this);
				// super.finish() skips clearing the listener, so it stays set for EditActivity.
				super.finish();
			}
		}
	}

	private boolean hasAccessToken(Intent data) {
		String token = data.getStringExtra("access_token");
		return token != null && token.length() > 0 && data.getStringExtra("error") == null;
	}

	/**
	 * 保存账号数据
	 */
	private void saveAccountData(Intent data) {
		SinaPrefs sp = SinaPrefs.newInstance(getApplicationContext());
		sp.saveAccessToken(data.getStringExtra("access_token"));
		sp.saveUid(data.getStringExtra("uid"));
		try {
			// A missing or non-numeric "expires_in" throws and saves 0 instead; "3600" saves
			// 3600L.
			sp.saveExpiresTime(Long.parseLong(data.getStringExtra("expires_in")));
		} catch (Exception e) {
			sp.saveExpiresTime(0L);
		}
		sp.saveNickName("");
	}

	private boolean isOnlyOauth() {
		return getIntent().getBooleanExtra(EXTRA_KEY_ONLY_OAUTH, true);
	}

	@Override
	public void finish() {
		super.finish();
		ShareManager.clearListener();
	}

	public static void startActivity(Activity activity, String appKey, String redirectUrl, boolean onlyOauth) {
		Intent intent = new Intent();
		intent.setClass(activity, SinaWeiboSsoActivity.class);
		intent.putExtra(EXTRA_KEY_APP_KEY, appKey);
		intent.putExtra(EXTRA_KEY_REDIRECT_URL, redirectUrl);
		intent.putExtra(EXTRA_KEY_ONLY_OAUTH, onlyOauth);
		activity.startActivity(intent);
	}
}

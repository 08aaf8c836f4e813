// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.sso), which no registry serves.
// There is no Weibo client on this device: authorize starts nothing, and the result arrives only
// as an activity result.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

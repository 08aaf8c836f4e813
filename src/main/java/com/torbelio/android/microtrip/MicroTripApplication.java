/*
 * An Application whose static helpers read the stored access-token reply on every call. A reply
 * without a token counts as logged out, so the token, user and login checks all follow the same
 * stored state.
 */
package com.torbelio.android.microtrip;

import android.graphics.Bitmap;

import com.rentalor.context.ExApplication;
import com.torbelio.android.microtrip.bean.User;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.helper.TripAlbumSyncHelper;
import com.torbelio.android.microtrip.response.AccessTokenResponse;

/**
 * 登录状态每次都从SerializeDataHelper读取, 不做缓存。
 */
public class MicroTripApplication extends ExApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		// 同步帮助类保留第一次传入的Context, 所以先用Application创建它
		TripAlbumSyncHelper.getInstance(this);
	}

	private static AccessTokenResponse getResponse() {
		AccessTokenResponse resp = SerializeDataHelper.getInstance().getAccessTokenResponse();
		return resp != null && resp.getToken() != null ? resp : null;
	}

	public static boolean hasAccessTokenResponse() {
		return getResponse() != null;
	}

	public static boolean hasLoginedUser() {
		return getLoginedUser() != null;
	}

	public static User getLoginedUser() {
		AccessTokenResponse resp = getResponse();
		// A reply that has a token may still carry no user, so hasLoginedUser can be false while
		// hasAccessTokenResponse is true.
		return resp == null ? null : resp.getUser();
	}

	/**
	 * 未登录时返回""
	 */
	public static String getAccessToken() {
		AccessTokenResponse resp = getResponse();
		return resp == null ? "" : resp.getToken().getAccess_token();
	}

	public static String getVersionName() {
		try {
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 渠道标识: 没有设置渠道
	 */
	public static boolean hasChannelIcon() {
		// The three channel methods all return fixed empty values.
		return false;
	}

	public static Bitmap getChannelIcon() {
		return null;
	}

	public static String getChannelText() {
		return "";
	}
}

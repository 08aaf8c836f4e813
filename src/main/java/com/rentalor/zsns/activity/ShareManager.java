package com.rentalor.zsns.activity;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.rentalor.context.ExApplication;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.ToastUtil;
import com.rentalor.zsns.listener.BaseListener;
import com.rentalor.zsns.listener.OauthListener;
import com.rentalor.zsns.listener.QzoneShareListener;
import com.rentalor.zsns.listener.SinaShareListener;
import com.rentalor.zsns.prefs.SinaPrefs;
import com.rentalor.zsns.prefs.TencentPrefs;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * SNS操作类，提供微博授权和分享
 * 
 */
public class ShareManager {
	/**
	 * There is one listener for the whole process. Starting a new operation replaces the previous
	 * one, and the auth screens clear it when they finish.
	 */
	private static BaseListener mBaseLisn;

	private ShareManager() {
	}

	/**
	 * @param rid BaseSnsActivity顶部导航条的背景
	 */
	public static void setSnsActivityTitleBarBackground(int rid) {
		// These style setters write static fields that are read when the SNS screens are built, so
		// they must be called before launching one. A value of 0 keeps the layout's own style.
		BaseSnsActivity.mTitleBarBackgroundRid = rid;
	}

	/**
	 * @param rid BaseSnsActivity顶部导航条的按钮背景
	 */
	public static void setSnsActivityTitleBarBtnBackground(int rid) {
		BaseSnsActivity.mTitleBarBtnBackgroundRid = rid;
	}

	/**
	 * @param rid BaseSnsActivity顶部导航条左边的返回按钮
	 */
	public static void setSnsActivityTitleBarBackIbtnDrawable(int rid) {
		BaseSnsActivity.mTitleBarBackIbtnDrawableRid = rid;
	}

	/**
	 * @param rid BaseSnsActivity顶部导航条文字颜色
	 */
	@SuppressLint("ResourceAsColor")
	public static void setSnsActivityTitleBarTextColor(int rid) {
		BaseSnsActivity.mTitleBarTextColorRid = rid;
	}

	/**
	 * @param rid BaseSnsActivity的背景
	 */
	public static void setSnsActivityBackground(int rid) {
		BaseSnsActivity.mBackgroundRid = rid;
	}

	/**
	 * @param rid OauthActivity顶部的进度条
	 */
	public static void setOauthActivityProgressBarDrawable(int rid) {
		OauthActivity.mProgressBarDrawableRid = rid;
	}

	/**
	 * 是否已经授权新浪微博账号
	 */
	public static boolean isAuthorizedSina() {
		return SinaPrefs.newInstance(ExApplication.getContext()).isOauth();
	}

	/**
	 * 注销新浪微博账号
	 */
	public static void writeOffSinaAccount() {
		SinaPrefs.newInstance(ExApplication.getContext()).loginOut();
	}

	/**
	 * 是否已经授权腾讯QQ账号
	 */
	public static boolean isAuthorizedQzone() {
		return TencentPrefs.newInstance(ExApplication.getContext()).isOauth();
	}

	/**
	 * 注销QQ账号
	 */
	public static void writeOffQzoneAccount() {
		TencentPrefs.newInstance(ExApplication.getContext()).loginOut();
	}

	/**
	 * 只做新浪微博授权
	 * 
	 * @param activity
	 * @param sinaAppKey 新浪微博后台申请的应用key
	 * @param sinaAppSec 新浪微博后台申请的应用sec
	 * @param sinaRedirectUrl 新浪微博后台注册的回调页面链接
	 * @param lisn 授权监听器
	 */
	public static void oauthSina(Activity activity, String sinaAppKey, String sinaAppSec, String sinaRedirectUrl,
			OauthListener lisn) {
		setListener(lisn);
		// With no network, -1 is reported and the listener is cleared at once, since no screen
		// will open to clear it.
		if (!DeviceUtil.isNetworkEnable()) {
			callbackOnFailed(BaseListener.ERROR_INTERNET_DISABLE);
			clearListener();
		} else {
			// An installed Weibo client is preferred for single sign-on. Otherwise the web login
			// page is used.
			if (DeviceUtil.hasSinaWeiboClient()) {
				SinaWeiboSsoActivity.startActivity(activity, sinaAppKey, sinaRedirectUrl, true);
			} else {
				OauthActivity.startSinaActivity(activity, sinaAppKey, sinaAppSec, sinaRedirectUrl, true);
			}
		}
	}

	/**
	 * 只做腾讯QQ授权
	 * 
	 * @param activity
	 * @param qzoneAppKey 腾讯QQ后台申请的应用key
	 * @param qzoneAppSec 腾讯QQ后台申请的应用sec
	 * @param qzoneRedirectUrl 腾讯QQ后台注册的回调页面链接
	 * @param lisn 授权监听器
	 */
	public static void oauthQzone(Activity activity, String qzoneAppKey, String qzoneAppSec, String qzoneRedirectUrl,
			OauthListener lisn) {
		setListener(lisn);
		if (DeviceUtil.isNetworkEnable()) {
			// Qzone always goes through the web login page.
			OauthActivity.startQzoneActivity(activity, qzoneAppKey, qzoneAppSec, qzoneRedirectUrl, true);
		} else {
			callbackOnFailed(BaseListener.ERROR_INTERNET_DISABLE);
			clearListener();
		}
	}

	/**
	 * 只做QQ授权
	 * 
	 * @param activity
	 * @param appId QQ后台申请的应用appId
	 */
	public static void oauthQQ(Activity activity, String appId) {
		// This path does not use the shared listener. The outcome is only logged or shown as a
		// toast.
		Tencent tencent = Tencent.createInstance(appId, activity);
		System.out.println("tencent obj = " + tencent);
		tencent.login(activity, "all", new IUiListener() {

			@Override
			public void onComplete(JSONObject response) {
				System.out.println("qq login completed");
			}

			@Override
			public void onCancel() {
				ToastUtil.showToast("qq login cancel");
			}

			@Override
			public void onError(UiError error) {
				ToastUtil.showToast("qq login error+" + error.toString());
			}
		});
	}

	/**
	 * 只做新浪微博分享
	 * 
	 * @param activity
	 * @param sinaAppKey 新浪微博后台申请的应用key
	 * @param sinaAppSec 新浪微博后台申请的应用sec
	 * @param sinaRedirectUrl 新浪微博后台注册的回调页面链接
	 * @param text 要分享的文字
	 * @param lisn 分享监听器
	 */
	public static void shareSina(Activity activity, String sinaAppKey, String sinaAppSec, String sinaRedirectUrl,
			String text, SinaShareListener lisn) {
		shareSina(activity, sinaAppKey, sinaAppSec, sinaRedirectUrl, text, null, lisn);
	}

	/**
	 * 只做新浪微博分享
	 * 
	 * @param activity
	 * @param sinaAppKey 新浪微博后台申请的应用key
	 * @param sinaAppSec 新浪微博后台申请的应用sec
	 * @param sinaRedirectUrl 新浪微博后台注册的回调页面链接
	 * @param text 要分享的文字
	 * @param imageUri 要分享的图片Uri或在sd上的图片路径
	 * @param lisn 分享监听器
	 */
	public static void shareSina(Activity activity, String sinaAppKey, String sinaAppSec, String sinaRedirectUrl,
			String text, String imageUri, SinaShareListener lisn) {
		setListener(lisn);
		if (!DeviceUtil.isNetworkEnable()) {
			callbackOnFailed(BaseListener.ERROR_INTERNET_DISABLE);
			clearListener();
		} else {
			SinaPrefs sp = SinaPrefs.newInstance(activity);
			// Text and image are saved before branching, so EditActivity can read them even when
			// an authorization step comes first.
			sp.saveShareText(text);
			sp.saveImageUri(imageUri);
			if (sp.isOauth()) {// 已经授权
				EditActivity.startSinaActivity(activity);
			} else {// 尚未授权
				if (DeviceUtil.hasSinaWeiboClient()) {
					// onlyOauth is false here, so the auth screen continues to EditActivity after
					// a successful login.
					SinaWeiboSsoActivity.startActivity(activity, sinaAppKey, sinaRedirectUrl, false);
				} else {
					OauthActivity.startSinaActivity(activity, sinaAppKey, sinaAppSec, sinaRedirectUrl, false);
				}
			}
		}
	}

	/**
	 * 只做腾讯QQ分享
	 * 
	 * @param activity
	 * @param qzoneAppKey 腾讯QQ后台申请的应用Key
	 * @param qzoneAppSec 腾讯QQ后台申请的应用sec
	 * @param qzoneRedirectUrl 腾讯QQ后台注册的回调页面链接
	 * @param title 分享卡片标题
	 * @param url 标题超链接
	 * @param comment 标题下的第一行文字
	 * @param summary 图片右边的文字
	 * @param imageUrl 配图
	 * @param site 显示在卡片的右下角
	 * @param fromUrl 显示在卡片的右下角
	 * @param lisn 分享监听器
	 */
	public static void shareQzone(Activity activity, String qzoneAppKey, String qzoneAppSec, String qzoneRedirectUrl,
			String title, String url, String comment, String summary, String imageUrl, String site, String fromUrl,
			QzoneShareListener lisn) {
		setListener(lisn);
		if (!DeviceUtil.isNetworkEnable()) {
			callbackOnFailed(BaseListener.ERROR_INTERNET_DISABLE);
			clearListener();
		} else {
			TencentPrefs tp = TencentPrefs.newInstance(activity);
			// The app key is stored as the app id. EditActivity opens without an authorization
			// check in this method.
			tp.saveAppId(qzoneAppKey);
			tp.saveTitle(title);
			tp.saveUrl(url);
			tp.saveComment(comment);
			tp.saveSummary(summary);
			tp.saveImageUrl(imageUrl);
			tp.saveSite(site);
			tp.saveFromUrl(fromUrl);
			EditActivity.startQzoneActivity(activity);
		}
	}

	private static void setListener(BaseListener lisn) {
		mBaseLisn = lisn;
	}

	protected static void clearListener() {
		mBaseLisn = null;
	}

	protected static void callbackSuccess() {
		// The callbacks are no-ops once the listener has been cleared.
		if (mBaseLisn != null) {
			mBaseLisn.onSuccess();
		}
	}

	protected static void callbackOnFailed(int errorCode) {
		if (mBaseLisn != null) {
			mBaseLisn.onFailed(errorCode);
		}
	}
}

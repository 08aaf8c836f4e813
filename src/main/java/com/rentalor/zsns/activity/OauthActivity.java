/*
 * Runs OAuth2 authorization for Sina Weibo or Qzone inside a WebView, started through
 * startActivity with the app key, secret, redirect URL, provider type and only-oauth flag as
 * extras. onCreate reads the extras, styles the title bar from static resource ids, clears cookies
 * and cache, and loads the provider's authorize URL. When a page starts loading at the redirect
 * URL, the load is stopped and the URL is parsed. For Sina the URL yields a code, which an
 * HttpTask exchanges for a token; for Qzone the URL already holds the token, and a second task
 * fetches the app id and open id. Results go to SinaPrefs or TencentPrefs and are reported through
 * ShareManager's static listener, or the EditActivity screen opens instead when only-oauth is
 * false.
 */
package com.rentalor.zsns.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalor.http.task.HttpTask;
import com.rentalor.lib.R;
import com.rentalor.zsns.http.request.HttpRequestUtil;
import com.rentalor.zsns.http.request.SnsHttpRequestParams;
import com.rentalor.zsns.http.response.SinaOauth2Resp;
import com.rentalor.zsns.http.response.SinaOauthCode2Resp;
import com.rentalor.zsns.http.response.TencentOauth2Resp;
import com.rentalor.zsns.http.response.TencentTokenMeResp;
import com.rentalor.zsns.listener.OauthListener;
import com.rentalor.zsns.prefs.SinaPrefs;
import com.rentalor.zsns.prefs.TencentPrefs;

/**
 * 授权页面<br>
 * 
 */
public class OauthActivity extends BaseSnsActivity implements SnsHttpRequestParams {
	private WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * Replaced by each showLoadingDialog call, so only the most recent dialog can be dismissed.
	 */
	private Dialog mDialog;

	private String mAppKey;
	private String mAppSec;
	private String mRedirectUrl;
	private boolean mOnlyOauth;

	/**
	 * Static, so a value set through ShareManager.setOauthActivityProgressBarDrawable applies to
	 * every later instance; 0 keeps the layout's own drawable.
	 */
	protected static int mProgressBarDrawableRid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sns_oauth);
		// Because finish() is overridden, closing here also clears ShareManager's listener, so the
		// caller gets no callback for the recreated screen.
		if (savedInstanceState != null) {// 被系统回收后重建时，直接将该Activity销毁
			finish();
		} else {
			initData();
			initTitleView();
			initContentView();
		}
	}

	private void initData() {
		// A missing extra gives EXTRA_VAL_SNS_TYPE_NONE.
		setSnsType(getIntent().getIntExtra(EXTRA_KEY_SNS_TYPE, EXTRA_VAL_SNS_TYPE_NONE));
		mAppKey = getIntent().getStringExtra(EXTRA_KEY_APP_KEY);
		// Missing extras become empty strings so String.format and startsWith never receive null.
		// The redirect URL still has to be non-empty for Sina, because every URL starts with ""
		// and the first page load would be taken as the redirect.
		if (mAppKey == null) {
			mAppKey = "";
		}
		mAppSec = getIntent().getStringExtra(EXTRA_KEY_APP_SEC);
		if (mAppSec == null) {
			mAppSec = "";
		}
		mRedirectUrl = getIntent().getStringExtra(EXTRA_KEY_REDIRECT_URL);
		if (mRedirectUrl == null) {
			mRedirectUrl = "";
		}
		// Defaults to true, so a launch without this extra reports to the listener and closes
		// rather than opening EditActivity.
		mOnlyOauth = getIntent().getBooleanExtra(EXTRA_KEY_ONLY_OAUTH, true);
	}

	private void initTitleView() {
		// Each 0 check keeps the layout's default look unless ShareManager set a resource id.
		if (mTitleBarBackgroundRid != 0) {
			findViewById(R.id.rlLayoutTitleBar).setBackgroundResource(mTitleBarBackgroundRid);
		}
		ImageButton ibtnLeft = (ImageButton) findViewById(R.id.viewTitleBarLeft);
		if (mTitleBarBackIbtnDrawableRid != 0) {
			ibtnLeft.setImageResource(mTitleBarBackIbtnDrawableRid);
		}
		if (mTitleBarBtnBackgroundRid != 0) {
			ibtnLeft.setBackgroundResource(mTitleBarBtnBackgroundRid);
		}
		ibtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.btvTitleBarMid);
		if (mTitleBarTextColorRid != 0) {
			title.setTextColor(getResources().getColor(mTitleBarTextColorRid));
		}
		// Any other provider type leaves the layout's default title text.
		if (isSinaSnsType()) {
			title.setText(R.string.login_sina_weibo);
		} else if (isQzoneSnsType()) {
			title.setText(R.string.login_qzone);
		}

		mProgressBar = (ProgressBar) findViewById(R.id.pbTitlebarProgress);
		if (mProgressBarDrawableRid != 0) {
			mProgressBar.setProgressDrawable(getResources().getDrawable(mProgressBarDrawableRid));
		}
	}

	private void initContentView() {
		if (mBackgroundRid != 0) {
			findViewById(R.id.rlLayoutRoot).setBackgroundResource(mBackgroundRid);
		}

		mWebView = (WebView) findViewById(R.id.wvSnsOauth);
		// 允许WebView使用JavaScript
		mWebView.getSettings().setJavaScriptEnabled(true);
		// CookieSyncManager is created before CookieManager is used. Removing all cookies and
		// clearing the cache makes the provider page load without an earlier session's cookies, so
		// the user signs in again.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		mWebView.clearCache(true);// 清除缓存
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				if (newProgress >= 100) {// 加载完毕
					// Posting the reset defers it until after this callback returns, so the bar
					// empties only once the page has reached 100.
					mWebView.post(new Runnable() {

						@Override
						public void run() {
							mProgressBar.setProgress(0);
						}
					});
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The redirect is caught here, when the page starts loading, so the redirect page
				// itself is never rendered.
				handleOnPageStartedBySnsType(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				handleOnPageFinishedBySnsType(view, url);
			}
		});

		// Loading happens only after both clients are set, so the very first redirect is already
		// intercepted.
		loadOauthUrlBySnsType();
	}

	/**
	 * 根据类型加载不同的oauth url
	 */
	private void loadOauthUrlBySnsType() {
		// For any other type nothing loads and the screen stays blank until the back button closes
		// it. The format strings take the app key and then the redirect URL, passed without URL
		// encoding.
		if (isSinaSnsType()) {
			mWebView.loadUrl(String.format(URL_SINA_OAUTH2_REQUEST, mAppKey, mRedirectUrl));
		} else if (isQzoneSnsType()) {
			mWebView.loadUrl(String.format(URL_TENCENT_OAUTH2_REQUEST, mAppKey, mRedirectUrl));
		}
	}

	/**
	 * 根据类型处理onPageStarted事件
	 * 
	 * @param wv
	 * @param url
	 */
	private void handleOnPageStartedBySnsType(WebView wv, String url) {
		if (isSinaSnsType()) {
			handleOnPageStartedBySina(wv, url);
		} else if (isQzoneSnsType()) {
			handleOnPageStartedByQzone(wv, url);
		}
	}

	/**
	 * 根据新浪微博类型处理onPageStarted
	 * 
	 * @param wv
	 * @param url
	 */
	private void handleOnPageStartedBySina(WebView wv, String url) {
		if (url.startsWith(mRedirectUrl)) {
			// Stopping the load keeps the WebView from requesting the redirect page, which only
			// carries the result in its URL.
			wv.stopLoading();
			handleSinaOauth2Result(url);// 处理新浪授权结果
		}
	}

	/**
	 * 根据Qzone类型处理onPageStarted
	 * 
	 * @param wv
	 * @param url
	 */
	private void handleOnPageStartedByQzone(WebView wv, String url) {
		if (url.startsWith("http://" + mRedirectUrl)) {
			wv.stopLoading();
			handleQzoneOauth2Result(url);// 处理Qzone授权结果
		}
	}

	/**
	 * 根据类型处理OnPageFinished事件
	 * 
	 * @param view
	 * @param url
	 */
	private void handleOnPageFinishedBySnsType(WebView view, String url) {

	}

	/**
	 * 处理新浪授权结果
	 * 
	 * @param url
	 */
	private void handleSinaOauth2Result(String url) {
		SinaOauthCode2Resp codeResp = new SinaOauthCode2Resp();
		// The whole redirect URL is handed to the response parser; success means it contained an
		// authorization code.
		codeResp.setDataFromJson(url);
		if (codeResp.isSuccess()) {// 请求Oauth Token
			startSinaOauthTokenTask(codeResp.getOauthCode());
		} else {
			// ERROR_OAUTH2_PARSE (-3) is the code this screen reports for every authorization error.
			// The callback must run before finish(), which clears the listener.
			ShareManager.callbackOnFailed(OauthListener.ERROR_OAUTH2_PARSE);
			finish();
		}
	}

	/**
	 * 处理腾讯授权结果
	 * 
	 * @param url
	 */
	private void handleQzoneOauth2Result(String url) {
		TencentOauth2Resp tokenResp = new TencentOauth2Resp();
		// The Qzone redirect already carries the token, so it is saved before the open id request.
		// If that request then fails, the token stays saved while the listener gets a failure.
		tokenResp.setDataFromJson(url);
		if (tokenResp.isSuccess()) {
			TencentPrefs.newInstance(getApplicationContext()).
					saveOauth2Info(tokenResp.getAccessToken(), tokenResp.getUid(), tokenResp.getExpiresIn());
			startQzoneTokenMeTask(tokenResp);// 请求OpenId
		} else {
			ShareManager.callbackOnFailed(OauthListener.ERROR_OAUTH2_PARSE);
			finish();
		}
	}

	/**
	 * 新浪获取access token
	 */
	private void startSinaOauthTokenTask(String code) {
		// If the screen is already closing, for example after a cancelled dialog, no request is
		// started.
		if (!isFinishing()) {
			new HttpTask<SinaOauth2Resp>() {

				@Override
				protected void onTaskPre() {
					showLoadingDialog();
				}

				@Override
				protected void onTaskSuccess(SinaOauth2Resp resp) {
					// Dismissing before the isFinishing check means the dialog is closed on every
					// path.
					dismissLoadingDialog();
					// The user cancelled the loading dialog, which closed the screen: nothing is kept.
					if (isFinishing()) {
						return;
					}
					if (resp.isSuccess()) {
						SinaPrefs.newInstance(OauthActivity.this).
								saveOauth2Info(resp.getAccessToken(), resp.getUid(), resp.getExpiresIn());
						// With only-oauth set, the success callback runs and finish() then clears
						// the listener. Otherwise EditActivity is opened, and super.finish()
						// bypasses the override, so the listener stays set for that next screen
						// and the WebView is not stopped.
						if (mOnlyOauth) {
							ShareManager.callbackSuccess();
							OauthActivity.this.finish();
						} else {
							EditActivity.startSinaActivity(OauthActivity.this);
							OauthActivity.super.finish();
						}
					} else {
						ShareManager.callbackOnFailed(OauthListener.ERROR_OAUTH2_PARSE);
						OauthActivity.this.finish();
					}
				}

				@Override
				protected void onTaskFailed(int failedCode) {
					// Network failures are reported with the same error code as a rejected or
					// unparsable token.
					dismissLoadingDialog();
					ShareManager.callbackOnFailed(OauthListener.ERROR_OAUTH2_PARSE);
					OauthActivity.this.finish();
				}
			}.execute(HttpRequestUtil.getSinaAccessToken(mAppKey, mAppSec, mRedirectUrl, code), new SinaOauth2Resp());
		}
	}

	/**
	 * 腾讯获取OpenId
	 * 
	 * @param tokenResp
	 */
	private void startQzoneTokenMeTask(TencentOauth2Resp tokenResp) {
		// The same isFinishing guard and dialog handling as the Sina token task apply here.
		if (!isFinishing()) {
			new HttpTask<TencentTokenMeResp>() {

				@Override
				protected void onTaskPre() {
					showLoadingDialog();
				}

				@Override
				protected void onTaskFailed(int failedCode) {
					dismissLoadingDialog();
					ShareManager.callbackOnFailed(OauthListener.ERROR_OAUTH2_PARSE);
					OauthActivity.this.finish();
				}

				@Override
				protected void onTaskSuccess(TencentTokenMeResp resp) {
					dismissLoadingDialog();
					// The user cancelled the loading dialog, which closed the screen: nothing is kept.
					if (isFinishing()) {
						return;
					}
					if (resp.isSuccess()) {
						// The app id from this response overwrites any app id saved earlier, such
						// as the key stored by ShareManager.shareQzone.
						TencentPrefs tp = TencentPrefs.newInstance(OauthActivity.this.getApplicationContext());
						tp.saveAppId(resp.getAppId());
						tp.saveOpenId(resp.getOpenId());
						if (mOnlyOauth) {
							ShareManager.callbackSuccess();
							OauthActivity.this.finish();
						} else {
							EditActivity.startQzoneActivity(OauthActivity.this);
							OauthActivity.super.finish();
						}
					} else {
						ShareManager.callbackOnFailed(OauthListener.ERROR_OAUTH2_PARSE);
						OauthActivity.this.finish();
					}
				}
			}.execute(HttpRequestUtil.getTokenMe(tokenResp.getAccessToken()), new TencentTokenMeResp());
		}
	}

	/**
	 * 显示加载对话框
	 */
	private void showLoadingDialog() {
		// A new dialog is built on every call; an earlier one still showing would no longer be
		// referenced.
		mDialog = createProgressDialog();
		mDialog.show();
	}

	/**
	 * 关闭加载对话框
	 */
	private void dismissLoadingDialog() {
		// The null check covers a dismiss before any dialog was shown; isShowing avoids dismissing
		// twice.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private Dialog createProgressDialog() {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading_oauth_page));
		// Touching outside does not cancel, but the back key still does. Cancelling finishes the
		// screen, which clears the listener, so the caller gets no failure callback. The running
		// task then sees isFinishing and returns.
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		return pd;
	}

	@Override
	public void finish() {
		// Every path that closes this screen through this method clears ShareManager's listener,
		// so each success or failure callback must run before it.
		super.finish();
		if (mWebView != null) {
			mWebView.stopLoading();
		}
		ShareManager.clearListener();
	}

	public static void startSinaActivity(Activity activity, String appKey, String appSec, String redirectUrl,
			boolean onlyOauth) {
		// Both wrappers only fix the provider type passed to startActivity.
		startActivity(activity, appKey, appSec, redirectUrl, EXTRA_VAL_SNS_TYPE_SINA, onlyOauth);
	}

	public static void startQzoneActivity(Activity activity, String appKey, String appSec, String redirectUrl,
			boolean onlyOauth) {
		startActivity(activity, appKey, appSec, redirectUrl, EXTRA_VAL_SNS_TYPE_QZONE, onlyOauth);
	}

	/**
	 * oauthType is EXTRA_VAL_SNS_TYPE_SINA or EXTRA_VAL_SNS_TYPE_QZONE, read back as the snsType extra.
	 */
	public static void startActivity(Activity activity, String appKey, String appSec, String redirectUrl,
			int oauthType, boolean onlyOauth) {
		Intent intent = new Intent();
		intent.setClass(activity, OauthActivity.class);
		intent.putExtra(EXTRA_KEY_APP_KEY, appKey);
		intent.putExtra(EXTRA_KEY_APP_SEC, appSec);
		intent.putExtra(EXTRA_KEY_REDIRECT_URL, redirectUrl);
		intent.putExtra(EXTRA_KEY_SNS_TYPE, oauthType);
		intent.putExtra(EXTRA_KEY_ONLY_OAUTH, onlyOauth);
		activity.startActivity(intent);
	}
}

/*
 * Runs a Weibo or QQ login inside a WebView and hands the outcome back as an activity result.
 * initData chooses the login URL from the login_type extra; initView enables JavaScript, registers
 * InJavaScriptLocalObj as "local_obj", loads the URL and attaches the clients. When a page on the
 * login host finishes loading, MyWebViewClient sets mLoginPageShown, shows a white overlay and
 * injects script that passes the page text to showSource. showSource parses that text as JSON,
 * saves the token when status is 1, and finishes the activity with status and info extras. The
 * volatile flag and mHandler connect the WebView callbacks to the JavaScript bridge calls.
 */
package com.torbelio.android.microtrip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rentalor.util.LogMgr;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.helper.JsonParserHelper;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.response.AccessTokenResponse;

import java.io.Serializable;

import org.json.JSONObject;

public class WebLoginActivity extends QyerBaseActivity {

    private static final String TAG = WebLoginActivity.class.getSimpleName();

    public static final String TYPE_KEY = "login_type";
    //新浪微博
    public static final int TYPE_WEIBO_LOGIN = 0;
    //qq
    public static final int TYPE_QQ_LOGIN    = 1;

    private WebView             mWvContent;
    private ProgressBar         mPb;
    /**
     * Each template has two %s slots, filled once in initData with the client id and secret.
     */
    private String weiboLoginUrl = "https://login.travel.example/login.php?action=weibo&ismobile=1&client=%s&client_secret=%s";
    private String qqLoginUrl = "https://login.travel.example/login.php?action=qq&ismobile=1&client=%s&client_secret=%s";
    private String loginUrl;
    /**
     * The WebViewClient callbacks write this flag and showSource reads it from the JavaScript
     * bridge thread, hence volatile.
     */
    private volatile boolean mLoginPageShown;
    private View mViewWhite;
    //登录类型 0表示新浪微博，1表示qq
    private int mLoginType;

    private final int SHOW_VIEW_WHITE = 0;
    private final int HIDE_VIEW_WHITE = 1;
    /**
     * View changes requested from showSource or onPageFinished go through this handler, so
     * mViewWhite is touched on the handler's thread and never directly from the bridge thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_VIEW_WHITE:
                mViewWhite.setVisibility(View.VISIBLE);
                break;

            case HIDE_VIEW_WHITE:
                mViewWhite.setVisibility(View.GONE);
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login);

    }

    @Override
    public void initData() {
        weiboLoginUrl = String.format(weiboLoginUrl, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        qqLoginUrl = String.format(qqLoginUrl, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        // A missing extra defaults to Weibo, and any value other than TYPE_WEIBO_LOGIN, not only
        // TYPE_QQ_LOGIN, selects the QQ URL.
        mLoginType = getIntent().getIntExtra(TYPE_KEY, TYPE_WEIBO_LOGIN);
        if(mLoginType == TYPE_WEIBO_LOGIN){
            loginUrl = weiboLoginUrl;
        }else{
            loginUrl = qqLoginUrl;
        }
    }

    @SuppressLint({ "SetJavaScriptEnabled" })
    @Override
    protected void initView() {
        super.initView();
        if(mLoginType == TYPE_WEIBO_LOGIN){
            setTitleBarWithBack(getString(R.string.login_by_weibo), null);
        }else{
            setTitleBarWithBack(getString(R.string.login_by_qq), null);
        }
        mPb = (ProgressBar) findViewById(R.id.progressBar);

        mWvContent = (WebView) findViewById(R.id.webView1);
        mWvContent.getSettings().setJavaScriptEnabled(true); //设置WebView属性，运行执行js脚本

        // The name "local_obj" must match the window.local_obj call in the script injected by
        // onPageFinished.
        mWvContent.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj"); //添加js监听 这样html就能调用客户端

        mWvContent.loadUrl(loginUrl);

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mPb.setProgress(newProgress);
                // At 100 percent the bar is reset to 0 through post, which queues the reset to run
                // after this progress callback returns.
                if (newProgress == 100) {
                    mWvContent.post(new Runnable() {

                        @Override
                        public void run() {
                            mPb.setProgress(0);
                        }
                    });

                }
            }
        });
        mWvContent.setWebViewClient(new MyWebViewClient());
        // The handler messages dereference mViewWhite, which is assigned here at the end of
        // initView.
        mViewWhite = findViewById(R.id.view);
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void handleTitleBarEvent(int buttonEvent) {
    }

    /**
     * Compares only hosts, ignoring case, so any path on the login host matches. A null URL, a
     * null login URL or a URL with no host gives false, and then onPageFinished skips the script
     * injection.
     */
    private boolean isLoginHost(String url) {
        if (url == null || loginUrl == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String loginHost = Uri.parse(loginUrl).getHost();
        return host != null && host.equalsIgnoreCase(loginHost);
    }

    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {

            LogMgr.d(TAG, "showSource");
            // Bridge calls are dropped unless the most recently finished page was on the login
            // host; onPageStarted clears the flag, so calls arriving while a new page loads are
            // ignored.
            if (!mLoginPageShown) {
                return;
            }
            try{

                JSONObject jsonRoot = new JSONObject(html);

                AccessTokenResponse resp = new AccessTokenResponse();

                // If the page text is not JSON or has no status, a JSONException is thrown. The
                // catch block hides the overlay and leaves the activity open on the current page.
                int status = jsonRoot.getInt("status");

                // Status 1 takes the success path, which parses "data" and persists the token. Any
                // other status keeps an empty response and copies only the root "info" message.
                if (status == 1) {

                    JSONObject data = jsonRoot.getJSONObject("data");
                    resp = JsonParserHelper.parseAccessTokenResponse(data);
                    SerializeDataHelper.getInstance().saveAccessTokenResponse(resp);
                } else {
                    resp.setInfo(jsonRoot.getString("info"));
                }

                // The result intent carries only the status and info; the token itself reaches the
                // rest of the app through SerializeDataHelper, not through this intent.
                Intent data = new Intent();
                data.putExtra(WebLoginResponse.WEBLOGINRESP_STATUS, status);
                data.putExtra(WebLoginResponse.WEBLOGINRESP_INFO, resp.getInfo());
                setResult(RESULT_OK, data);

                finish();
            }catch(Exception e){
                e.printStackTrace();
                mHandler.sendEmptyMessage(HIDE_VIEW_WHITE);
            }
        }
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every navigation is loaded in this same WebView and true is returned, so redirects
            // stay inside the activity.
            view.loadUrl(url); //强制重定向
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The flag is cleared on every page start, so a showSource call arriving
            // mid-navigation is ignored.
            mLoginPageShown = false;
            super.onPageStarted(view, url, favicon);
            LogMgr.d(TAG, "onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogMgr.d(TAG, "onPageFinished ");
            super.onPageFinished(view, url);
            if (!isLoginHost(url)) {
                return;
            }
            mLoginPageShown = true;
            // The overlay appears before the script runs. It is hidden again only when parsing
            // fails; on success the activity finishes.
            mHandler.sendEmptyMessage(SHOW_VIEW_WHITE);
            view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerText);"); //在下载完成时让执行js，执行完后就会跳到showSource函数中
        }
    }

    /**
     * Holds the key names for the result intent. This file writes only the STATUS and INFO keys.
     */
    public class WebLoginResponse implements Serializable {
        private static final long   serialVersionUID        = -1238579123054876809L;
        public static final String  WEBLOGINRESP_INFO       = "webLoginResp_info";
        public static final String  WEBLOGINRESP_TOKEN      = "webLoginResp_token";
        public static final String  WEBLOGINRESP_UID        = "webLoginResp_uid";
        public static final String  WEBLOGINRESP_USERNAME   = "webLoginResp_username";
        public static final String  WEBLOGINRESP_STATUS     = "webLoginResp_status";
        private String mUid;
        private String mUserName;
        private int                 status;
        private String              info;
        private String              accessToken;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setUid(String uid){
            mUid = uid;
        }

        public String getUid(){
            return mUid;
        }

        public void setUserName(String name){
            mUserName = name;
        }

        public String getUserName(){
            return mUserName;
        }
    }
}

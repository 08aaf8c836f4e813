/*
 * Presents a login screen that checks and submits a username and password through an HTTP task, or
 * hands off to a web login or registration screen started for a result. Direct login and both
 * child screens end by setting RESULT_OK and finishing, so the caller learns of success through
 * the result code. The login task's pre, success and failure callbacks keep a progress bar and the
 * login row's clickability in step with whether a request is running.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.http.response.HttpTaskResponse;
import com.torbelio.android.microtrip.MD5;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.AccessTokenResponse;

public class LoginActivity extends QyerBaseActivity {

	private EditText mEtUsername;
	private EditText mEtPwd;

	private RelativeLayout mRlLogin;
	private RelativeLayout mRlRegister;

	private ProgressBar mPbRunning;

	private Button mBtnWeiboLogin;
	private Button mBtnQQLogin;

	private TextView mTvFindPwd;

	/**
	 * NER_REQ_LOGIN tags the HTTP task and is matched in the task callbacks. The other two are
	 * activity request codes matched in onActivityResult, so values only need to differ within
	 * each group.
	 */
	private final int NER_REQ_LOGIN = 0;
	private final int REQ_CODE_REGIST = 1;
	private final int REQ_CODE_WEB_LOGIN = 2;

	public static Intent newInstance(Activity act) {
		final Intent intent = new Intent(act, LoginActivity.class);
		return intent;
	}

	/**
	 * Opens this screen sliding up; finish() plays the matching slide-out-down. startActivity is
	 * used, so the caller gets no result back.
	 */
	public static void startLoginAvtivity(Activity act) {
		act.startActivity(newInstance(act));
		act.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_stay);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		super.initView();
		setTitleBar(R.drawable.ic_cancel, getString(R.string.login), null);

		mEtUsername = (EditText) findViewById(R.id.mEtUsername);
		mEtPwd = (EditText) findViewById(R.id.mEtPwd);
		mEtUsername.requestFocus();

		mRlRegister = (RelativeLayout) findViewById(R.id.mRlRegister);
		mRlRegister.setOnClickListener(this);
		mRlLogin = (RelativeLayout) findViewById(R.id.mRlLogin);
		mRlLogin.setOnClickListener(this);
		mPbRunning = (ProgressBar) findViewById(R.id.mPbLoading);

		mBtnWeiboLogin = (Button) findViewById(R.id.mBtnWeiboLogin);
		mBtnWeiboLogin.setOnClickListener(this);
		mBtnQQLogin = (Button) findViewById(R.id.mBtnQQLogin);
		mBtnQQLogin.setOnClickListener(this);

		mTvFindPwd = (TextView) findViewById(R.id.mTvFindPwd);
		mTvFindPwd.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		mTvFindPwd.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View view) {
		if (view == mRlLogin) {
			doQyerLogin();
		} else if (view == mBtnWeiboLogin) {
			startWebLoginActivity(WebLoginActivity.TYPE_WEIBO_LOGIN);
		} else if (view == mBtnQQLogin) {
			startWebLoginActivity(WebLoginActivity.TYPE_QQ_LOGIN);
		} else if (view == mRlRegister) {
			startRegistActivity();
		} else if (view == mTvFindPwd) {
			startUriActivity("http://login.travelsite.example/getpass.php");
		}
	}

	/**
	 * Any exception, such as no app handling ACTION_VIEW for the address, is swallowed, so the
	 * click then does nothing.
	 */
	private void startUriActivity(String uriStr) {
		try {
			final Uri uri = Uri.parse(uriStr);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_stay,
				R.anim.slide_out_down);
	}

	/**
	 * Blank fields (after trim) give one toast naming the missing field, or both joined by a
	 * separator. Otherwise each trimmed value needs at least 2 characters, so a username "a" shows
	 * the username/password error and sends nothing.
	 */
	private void doQyerLogin() {
		final boolean noUsername = TextUtils.isEmpty(mEtUsername.getText()
				.toString().trim());
		final boolean noPwd = TextUtils.isEmpty(mEtPwd.getText().toString()
				.trim());
		if (noUsername || noPwd) {
			String content = new StringBuilder(
					getString(R.string.please_input))//
					.append(noUsername ? getString(R.string.username) : "")//
					.append(noUsername && noPwd ? "、" : "")//
					.append(noPwd ? getString(R.string.password) : "")//
					.toString();
			showToast(content);
		} else {
			if (mEtUsername.getText().toString().trim().length() < 2
					|| mEtPwd.getText().toString().trim().length() < 2) {
				showToast(R.string.error_username_pwd);
			} else {
				login();
			}
		}
	}

	/**
	 * Sends the untrimmed field text plus a value MD5.getAccountS derives from the same two
	 * strings. The reply is parsed into a new AccessTokenResponse and delivered under
	 * NER_REQ_LOGIN.
	 */
	private void login() {
		executeHttpTask(NER_REQ_LOGIN, HttpRequestFactory.getLoginRequest(
				mEtUsername.getText().toString(), mEtPwd.getText().toString(),
				MD5.getInstance().getAccountS(
						mEtUsername.getText().toString(),
						mEtPwd.getText().toString())), new AccessTokenResponse());
	}
	
	/**
	 * Locks the login row and shows the spinner while a task runs, so a second submit can't start
	 * until a completion callback unlocks it.
	 */
	@Override
	public void onHttpTaskPre(int what) {
		super.onHttpTaskPre(what);
		setLoginBtnClikable(false);
	}

	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse resp) {
		switch (what) {
		case NER_REQ_LOGIN:
			setLoginBtnClikable(true);
			final AccessTokenResponse accessTokenResponse = (AccessTokenResponse) resp;
			// A reply without a token counts as failed and its info text is shown. A token is
			// saved through SerializeDataHelper before RESULT_OK is returned.
			if (accessTokenResponse.getToken() == null) {
				showToast(accessTokenResponse == null ? "登陆失败，请重试"
						: accessTokenResponse.getInfo());
			} else {
				showToast("登录成功");
				SerializeDataHelper.getInstance().saveAccessTokenResponse(accessTokenResponse);
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		setLoginBtnClikable(true);
		switch (what) {
		case NER_REQ_LOGIN:
			showToast("登陆失败，请重试");
			break;
		default:
			break;
		}
	}
	
	private void startWebLoginActivity(int loginType) {
		Intent intent = new Intent(this, WebLoginActivity.class);
		intent.putExtra(WebLoginActivity.TYPE_KEY, loginType);
		startActivityForResult(intent, REQ_CODE_WEB_LOGIN);
	}

	/**
	 * Web login reports success in an int status extra. Only 1 closes this screen; any other value
	 * (0 when absent) toasts the info extra. Cancelled child screens leave this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A successful registration also closes this screen with RESULT_OK.
		case REQ_CODE_REGIST:
			switch (resultCode) {
			case RESULT_OK:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
			break;
		case REQ_CODE_WEB_LOGIN:
			switch (resultCode) {
			case RESULT_OK:
				if (data.getIntExtra(WebLoginActivity.WebLoginResponse.WEBLOGINRESP_STATUS, 0) == 1) {
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(data.getStringExtra(WebLoginActivity.WebLoginResponse.WEBLOGINRESP_INFO));
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void handleTitleBarEvent(int buttonEvent) {
		switch (buttonEvent) {
		case TITLE_BAR_LEFT_VIEW_CLICK:
			finish();
			break;
		default:
			break;
		}
	}

	private void startRegistActivity() {
		final Intent intent = RegistActivity.newInstance(this);
		startActivityForResult(intent, REQ_CODE_REGIST);
	}
	
	/**
	 * Toggles the login row, not a Button. Clickable hides the progress bar with INVISIBLE, which
	 * keeps its layout space.
	 */
	private void setLoginBtnClikable(boolean clickable) {
		if (clickable) {
			mPbRunning.setVisibility(View.INVISIBLE);
		} else {
			mPbRunning.setVisibility(View.VISIBLE);
		}
		mRlLogin.setClickable(clickable);
	}
}

/*
 * Registration form that checks the email, username and password fields and sends a register
 * request. When the server reports status 1, it logs in at once with the same username and
 * password. A login that returns a token saves it through SerializeDataHelper and finishes with
 * RESULT_OK. While a request runs, the register button can't be clicked and a progress bar shows;
 * the reply to either request, success or failure, restores them.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rentalor.http.response.HttpTaskResponse;
import com.torbelio.android.microtrip.MD5;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.AccessTokenResponse;
import com.torbelio.android.microtrip.response.RegistResponse;

public class RegistActivity extends QyerBaseActivity{


	private EditText mEtMail;
	private EditText mEtUsername;
	private EditText mEtPwd;
	private RelativeLayout mRlRegist;
	private ProgressBar mPbRunning;
	/**
	 * Request ids that onHttpTaskSuccess and onHttpTaskFailed switch on to tell the two replies
	 * apart.
	 */
	private final int NER_REQ_LOGIN = 0;
	private final int NER_REQ_REGIST = 1;

	/**账户名**/
	private String username;
	/**账户密码**/
	private String pwd;
	public static Intent newInstance(Activity activity) {
		Intent intent = new Intent(activity, RegistActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

	}

	@Override
	protected void initData() {
	}
	@Override
	protected void initView() {
		super.initView();

		setTitleBarWithBack(getString(R.string.register), null);

		mEtMail = (EditText)findViewById(R.id.mEtMail);
		mEtUsername = (EditText)findViewById(R.id.mEtUsername);
		mEtPwd = (EditText)findViewById(R.id.mEtPwd);
		mRlRegist = (RelativeLayout)findViewById(R.id.mRlRegist);
		mRlRegist.setOnClickListener(this);
		mPbRunning = (ProgressBar)findViewById(R.id.mPbLoading);
	}
	@Override
	protected void onViewClick(View view) {
		if(view == mRlRegist) {
			// The checks run in order, and only the first failing one is toasted. For example,
			// username "abc" with a 6-character password passes the empty checks and gets the
			// username length toast. All lengths count trimmed text.
			boolean isEmailEmpty = TextUtils.isEmpty(mEtMail.getText().toString().trim());
			boolean isUsernameEmpty = TextUtils.isEmpty(mEtUsername.getText().toString().trim());
			boolean isPwdEmpty = TextUtils.isEmpty(mEtPwd.getText().toString().trim());
			if(isEmailEmpty) {
				showToast("请输入您的常用邮箱");
			}  else if(isUsernameEmpty){
				showToast("请输入您要显示的用户名");
			} else if(isPwdEmpty) {
				showToast("请输入密码（不少于6位）");
			} else if(mEtUsername.getText().toString().trim().length() < 6){
				showToast("账号不能小于六位");
			}  else if(mEtPwd.getText().toString().trim().length() < 6){
				showToast("密码不能小于六位");
			} else {
				regist();
			}
		}
	}

	@Override
	protected void handleTitleBarEvent(int buttonEvent) {
	}

	/************************************************************************
	 * 接口请求
	 ***********************************************************************/
	private void login() {
		// Reads the fields again instead of using a stored copy, so it sends whatever they hold
		// when registration succeeds.
		executeHttpTask(
				NER_REQ_LOGIN,
				HttpRequestFactory.getLoginRequest(mEtUsername.getText().toString().trim(), mEtPwd.getText()
						.toString().trim(),
						MD5.getInstance().getAccountS(mEtUsername.getText().toString().trim(), mEtPwd.getText().toString().trim())), new AccessTokenResponse());
	}

	private void regist() {
		// Sends the trimmed email, username and password, plus the value MD5.getAccountS derives
		// from the trimmed username and password.
		executeHttpTask(NER_REQ_REGIST, HttpRequestFactory.getRegistRequest(mEtMail.getText().toString().trim(), mEtUsername.getText().toString().trim(), mEtPwd
				.getText().toString().trim(), MD5.getInstance().getAccountS(mEtUsername.getText().toString().trim(), mEtPwd.getText().toString().trim())), new RegistResponse());
	}

	@Override
	public void onHttpTaskPre(int what) {
		super.onHttpTaskPre(what);
		// Runs before each request and disables the button, so a second tap can't send another
		// request.
		setClickable(false);

	}

	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse resp) {
		setClickable(true);
		switch (what) {
		case NER_REQ_LOGIN: 

			AccessTokenResponse accessTokenResponse = (AccessTokenResponse) resp;
			// A login reply without a token counts as failure: the user stays on this screen and
			// can tap again.
			if (accessTokenResponse.getToken() == null) {
				showToast("登录失败，请重试");
			} else {
				showToast("注册成功，已登录");
				SerializeDataHelper.getInstance().saveAccessTokenResponse(accessTokenResponse);
				setResult(RESULT_OK);
				finish();
			}
			break;

		case NER_REQ_REGIST:
			RegistResponse regResponse = (RegistResponse) resp;
			// A null reply shows a generic retry toast; otherwise the server's info text is shown.
			if (regResponse == null || regResponse.getStatus() != 1) {
				showToast(regResponse==null?"注册失败，请重试":regResponse.getInfo());
			} else {
				// Chains into login. onHttpTaskPre turns the button off again until the login
				// reply arrives.
				login();
			}
			break;

		default:
			break;

		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		switch (what) {
		case NER_REQ_LOGIN:
		case NER_REQ_REGIST:
			// Both request ids share this path: one toast, and the button is clickable again.
			showToast("网络连接异常");
			setClickable(true);
			break;
		default:
			break;


		}

	}

	private void setClickable(boolean clickable) {
		if(clickable) {
			// INVISIBLE keeps the bar's space in the layout, so the button does not shift when the
			// bar appears.
			mPbRunning.setVisibility(View.INVISIBLE);
		} else{
			mPbRunning.setVisibility(View.VISIBLE);
		}
		mRlRegist.setClickable(clickable);
	}
}

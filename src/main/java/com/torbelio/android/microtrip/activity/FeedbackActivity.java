/*
 * Lets the user write feedback of up to 300 characters and send it with the title bar's right
 * button. A TextWatcher keeps a countdown and a sendable flag, and handleTitleBarEvent checks
 * emptiness, length and isSending before building the message. The HTTP callbacks set isSending
 * around the request. A success with status 1 finishes the screen, and the unsent text is saved as
 * a draft in onDestroy and restored on the first onResume.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalor.http.response.HttpTaskResponse;
import com.torbelio.android.microtrip.MicroTripApplication;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.FeedbackResponse;
import com.torbelio.android.microtrip.sp.SpQyer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设置-意见反馈
 */
public class FeedbackActivity extends QyerBaseActivity {

	private EditText			mEtCotent;
	private TextView			mTvCount;

	/**
	 * Character limit; the counter shows max minus the current length and goes negative past it.
	 */
	private int					max		= 300;
	private boolean				sendable = true;

	private SimpleDateFormat	mDateFormat	= new SimpleDateFormat("yyyy-MM-dd");

	private String				updateName;

	public static final int		TYPE_FEEDBACK	= 0;

	/** 意见反馈 */
	private final int NER_REQ_FEEDBACK = 0;

	private final String KEY_FEEDBACK = "feedback";

	/**
	 * Static, so the last value read from the "from" extra is shared by every instance.
	 */
	private static int					type;

	/**
	 * Set when a request starts and cleared on every outcome, so the send button is ignored while
	 * one is in flight.
	 */
	private boolean				isSending	= false;

	private boolean isSendSucceed = false;

	private boolean isDraftRestored = false;

	public static Intent newInstance(Activity act, int from) {
		Intent intent = new Intent(act, FeedbackActivity.class);
		intent.putExtra("from", from);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}

	@Override
	protected void initView() {
		super.initView();
		mTvCount = (TextView) findViewById(R.id.mTvCount);
		mTvCount.setText(String.valueOf(max));

		mEtCotent = (EditText) findViewById(R.id.mEtCotent);
		mEtCotent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Past the limit the counter turns red and sending is blocked; at or below it the
				// counter is green. Example: 305 characters shows -5 in red.
				if(s.length()>max){
					mTvCount.setTextColor(Color.RED);
					sendable = false;
				}else{
					mTvCount.setTextColor(Color.parseColor("#00b081"));
					sendable = true;
				}
				mTvCount.setText(String.valueOf(max-s.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {//空方法

			}

			@Override
			public void afterTextChanged(Editable s) {//空方法
			}
		});


		// A missing "from" extra gives 0, which is TYPE_FEEDBACK.
		type = getIntent().getIntExtra("from", 0);
		try {
			// The extra holds seconds, multiplied by 1000 for Date's milliseconds; a missing or
			// non-numeric value throws and leaves updateName null.
			updateName = mDateFormat.format(new Date(Long.valueOf(getIntent().getStringExtra("updateName")) * 1000));
		} catch (Exception e) {
			// 时间无效时忽略
		}

		switch (type) {
			case TYPE_FEEDBACK:
				setTitleBarWithBack(getResources().getString(R.string.feedback),
						getResources().getString(R.string.send));
				mEtCotent.setHint(R.string.feedback_hint);
				break;
		}

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onViewClick(View view) {

	}

	@Override
	protected void handleTitleBarEvent(int buttonEvent) {
		switch (buttonEvent) {
			case TITLE_BAR_RIGHT_VIEW_CLICK:
				// Empty text shows a prompt and focuses the field; text over the limit shows the
				// limit in a toast instead of sending.
				if (!TextUtils.isEmpty(mEtCotent.getText().toString())) {
					if(sendable){
						if (!isSending && type == TYPE_FEEDBACK) {
							// The device model, OS release, app version, user name or a
							// placeholder, and the text are filled into the send_content template,
							// then URI-decoded; the name and the text go in encoded, so they come out as typed.
							feedback(Uri.decode(String.format(getResources().getString(R.string.send_content),
									Build.MODEL, Build.VERSION.RELEASE, MicroTripApplication.getVersionName(),
									Uri.encode(MicroTripApplication.hasAccessTokenResponse() ? MicroTripApplication
											.getLoginedUser().getUserName() : getResources().getString(
											R.string.no_name)), Uri.encode(mEtCotent.getText().toString()))));
						}
					}else{
						showToast(String.format(getString(R.string.send_too_more), String.valueOf(max)));
					}
				} else {
					showToast(R.string.please_input_feedback_content);
					mEtCotent.requestFocus();
					return;
				}
				break;
		}
	}

	private void feedback(String content) {
		executeHttpTask(NER_REQ_FEEDBACK, HttpRequestFactory.getFeedbackRequest(content), new FeedbackResponse());
	}

	@Override
	public void onHttpTaskPre(int what) {
		super.onHttpTaskPre(what);
		showToast(R.string.sending);
		isSending = true;
	}

	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse resp) {
		super.onHttpTaskSuccess(what, resp);
		FeedbackResponse feedbackResponse = (FeedbackResponse) resp;
		// Only status 1 counts as sent; any other status shows the server's info text, and a null
		// response shows a fixed message.
		if (feedbackResponse != null && feedbackResponse.getStatus() == 1) {
			showToast(R.string.send_succeed);
			switch (type) {
				case TYPE_FEEDBACK:
					Intent intent = new Intent();
					// An empty intent with RESULT_OK tells the caller the feedback went through.
					setResult(RESULT_OK, intent);
					break;
			}
			finish();
			isSending = false;
			// Set in the same callback as finish(), before onDestroy runs, so the draft is removed
			// rather than saved.
			isSendSucceed = true;
		} else {
			showToast(feedbackResponse == null ? "发送失败" : feedbackResponse.getInfo());
			isSending = false;
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		super.onHttpTaskFailed(what, failedCode);
		showToast(R.string.send_failed);
		isSending = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (type == TYPE_FEEDBACK) {
			// get content
			if (!isSendSucceed) {
				String content = mEtCotent.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					SpQyer.getInstance().save(KEY_FEEDBACK, content);
					showToast(R.string.feedback_saved);
				} else {
					SpQyer.getInstance().remove(KEY_FEEDBACK);
				}
			} else {
				SpQyer.getInstance().remove(KEY_FEEDBACK);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The draft is restored on the first resume only; later ones keep what the user typed.
		if (type == TYPE_FEEDBACK && !isDraftRestored) {
			isDraftRestored = true;
			mEtCotent.setText(SpQyer.getInstance().getString(KEY_FEEDBACK));
			mEtCotent.requestFocus();
		}
	}

}

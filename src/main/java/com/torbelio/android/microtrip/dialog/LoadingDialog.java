/*
 * Progress dialog that inflates dialog_loading, restarts the progress view's animation each time
 * the dialog starts and clears it when the dialog stops.
 */
package com.torbelio.android.microtrip.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.rentalor.view.ProgressView;
import com.torbelio.android.microtrip.R;

/**
 * 统一的进度条对话框类
 */
public class LoadingDialog extends BaseDialog {

	private ProgressView mPvLoading;
	/**
	 * -1 means no text was chosen, so the layout's own text stays; setText must be called before
	 * creation to take effect.
	 */
	private int mTextRid = -1;

	public LoadingDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		initContentView();
	}

	private void initContentView() {
		mPvLoading = (ProgressView) findViewById(R.id.progressView1);
		if (mTextRid != -1) {
			TextView tv = (TextView) findViewById(R.id.textView1);
			tv.setText(mTextRid);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// mPvLoading is assigned in onCreate, which runs before onStart.
		mPvLoading.restartAnimation();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mPvLoading.clearAnimation();
	}

	public void setText(int textRid) {
		mTextRid = textRid;
	}
}

/*
 * Single-button alert dialog. Callers store the title, content, button text and a confirm listener
 * through setters, and onCreate copies them into the dialog_alert layout. The values are read only
 * in initContentView, so setters called after the dialog has been created do not change what is
 * shown.
 */
package com.torbelio.android.microtrip.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torbelio.android.microtrip.R;

public class AlertDialog extends BaseDialog {

	private BaseDialog.OnClickListener	mBtnConfirmLisn;

	private String					mTitleStr		= "";
	private String					mContentStr		= "";
	private String					mBtnConfirmStr	= "";

	public AlertDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_alert);
		initContentView();
	}

	private void initContentView() {
		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(mTitleStr);

		TextView tvContent = (TextView) findViewById(R.id.tvContent);
		tvContent.setText(mContentStr);

		Button btn = (Button) findViewById(R.id.btnConfirm);
		btn.setText(mBtnConfirmStr);
		// With no listener stored, this code attaches no click handler to the confirm button.
		if (mBtnConfirmLisn != null) {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the dialog itself, rather than the clicked view, to the listener.
					mBtnConfirmLisn.onClick(AlertDialog.this);
				}
			});
		}
	}

	/**
	 * The resource id overloads resolve the string at once through the context.
	 */
	public void setTitleText(int rid) {
		this.mTitleStr = getContext().getString(rid);
	}

	public void setTitleText(String title) {
		this.mTitleStr = title;
	}

	public void setContentText(int rid) {
		this.mContentStr = getContext().getString(rid);
	}

	public void setContentText(String content) {
		this.mContentStr = content;
	}

	public void setConfirmButtonText(int rid) {
		this.mBtnConfirmStr = getContext().getString(rid);
	}

	public void setConfirmButtonText(String text) {
		this.mBtnConfirmStr = text;
	}

	public void setConfirmButtonClickListener(BaseDialog.OnClickListener lisn) {
		this.mBtnConfirmLisn = lisn;
	}
}

/*
 * Two-button confirm dialog. Setters store the title, content, left and right button texts, and
 * one listener per button, and onCreate writes them into the dialog_confirm layout. The values are
 * read once in initContentView, so a change made after creation does not reach the views.
 */
package com.torbelio.android.microtrip.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torbelio.android.microtrip.R;

public class ConfirmDialog extends BaseDialog {

	private BaseDialog.OnClickListener	mLeftBtnLisn;
	private BaseDialog.OnClickListener	mRightBtnlisn;

	private String			mTitleStr		= "";
	private String			mContentStr		= "";
	private String			mLeftBtnStr		= "";
	private String			mRightBtnStr	= "";

	public ConfirmDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_confirm);
		initContentView();
	}

	private void initContentView() {
		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(mTitleStr);

		TextView tvContent = (TextView) findViewById(R.id.tvContent);
		tvContent.setText(mContentStr);

		// Both buttons are handled alike: the text is always set, but a click handler is attached
		// only when that button's listener was given before creation.
		Button btn = (Button) findViewById(R.id.btnLeft);
		btn.setText(mLeftBtnStr);
		if (mLeftBtnLisn != null) {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mLeftBtnLisn.onClick(ConfirmDialog.this);
				}
			});
		}

		// Reuses btn for the right button; the handler already attached to the left button is
		// unaffected by reassigning the variable.
		btn = (Button) findViewById(R.id.btnRight);
		btn.setText(mRightBtnStr);
		if (mRightBtnlisn != null) {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Like the left button, this hands the dialog itself to the listener, so one
					// listener type serves both buttons.
					mRightBtnlisn.onClick(ConfirmDialog.this);
				}
			});
		}
	}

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

	public void setLeftButtonText(int rid) {
		this.mLeftBtnStr = getContext().getString(rid);
	}

	public void setLeftButtonText(String text) {
		this.mLeftBtnStr = text;
	}

	public void setRightButtonText(int rid) {
		this.mRightBtnStr = getContext().getString(rid);
	}

	public void setRightButtonText(String text) {
		this.mRightBtnStr = text;
	}

	public void setLeftButtonClickListener(BaseDialog.OnClickListener lisn) {
		this.mLeftBtnLisn = lisn;
	}

	public void setRightButtonClickListener(BaseDialog.OnClickListener lisn) {
		this.mRightBtnlisn = lisn;
	}
}

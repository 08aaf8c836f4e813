/*
 * Base class for the app's Activity screens. Its initView applies the shared background, the title
 * bar colours and the button backgrounds, so subclasses that override it call super first, as
 * PoiSearchActivity does. It also offers one loading dialog per screen, created on first show and
 * reused after that.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.rentalor.activity.ExActivity;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.dialog.LoadingDialog;

/**
 * 所有Qyer Activity的基类
 * 
 */
public abstract class QyerBaseActivity extends ExActivity {

	/**
	 * Null until the first showLoadingDialog call.
	 */
	private Dialog mLoadingDialog;

	@Override
	protected void initView() {
		getRootView().setBackgroundResource(R.color.app_bg);
		getTitleBarView().setBackgroundResource(R.drawable.bg_titlebar);
		getTitleBarMidTextView().setTextColor(getResources().getColor(R.color.green77));
		getTitleBarLeftImageButton().setBackgroundResource(R.drawable.btn_titlebar_selector);
		getTitleBarRightImageButton().setBackgroundResource(R.drawable.btn_titlebar_selector);
		getTitleBarBackButton().setBackgroundResource(R.drawable.btn_titlebar_selector);
		getTitleBarBackButton().setImageResource(R.drawable.ic_back);
		getTitleBarLeftButton().setBackgroundResource(R.drawable.btn_titlebar_selector);
		getTitleBarRightButton().setBackgroundResource(R.drawable.btn_titlebar_selector);

		getTitleBarLeftButton().setTextColor(getResources().getColor(R.color.green77));
		getTitleBarRightButton().setTextColor(getResources().getColor(R.color.green77));

	}

	protected void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
			// Touches outside the dialog are ignored. A cancel, such as by the back key, reaches
			// the onLoadingDialogCancelled hook.
			mLoadingDialog.setCanceledOnTouchOutside(false);

			mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					onLoadingDialogCancelled();
				}
			});
		}
		// Repeated calls do not show it twice.
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Empty by default. Subclasses override it to react when the user cancels the loading dialog.
	 */
	protected void onLoadingDialogCancelled() {
	}

	@Override
	protected void onViewClick(View view) {

	}

}

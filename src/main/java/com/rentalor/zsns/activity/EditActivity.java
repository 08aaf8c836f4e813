/*
 * Editor screen that shares text to Sina Weibo or Qzone, picked by an int extra that the static
 * starters put in the intent. onCreate reads that type, loads the matching prefs, styles the title
 * bar from the shared static resource ids, and prefills the editor under a weighted length limit
 * with a live remaining-count. Sending first checks the network. Sina may load an image in the
 * background, then posts over HTTP behind a blocking progress dialog. Qzone calls the Tencent SDK
 * on a new thread and closes at once. Results go to ShareManager, and every finish() here clears
 * its listener, so results are reported before finishing.
 */
package com.rentalor.zsns.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.http.task.HttpTask;
import com.rentalor.lib.R;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.EnvironmentUtil;
import com.rentalor.util.ImageUtil;
import com.rentalor.util.TextUtil;
import com.rentalor.zsns.http.request.HttpRequestUtil;
import com.rentalor.zsns.http.response.SinaUpdateResp;
import com.rentalor.zsns.http.response.SinaUserInfoResp;
import com.rentalor.zsns.listener.ShareListener;
import com.rentalor.zsns.listener.SinaShareListener;
import com.rentalor.zsns.prefs.SinaPrefs;
import com.rentalor.zsns.prefs.TencentPrefs;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditActivity extends BaseSnsActivity {
	private SinaPrefs mSinaPrefs;
	private TencentPrefs mTencentPrefs;
	private Dialog mLoadingDialog;
	
	private int mMaxWordCount;
	private EditText mEtShareContent;
	private TextView mTvWordCount;
	private TextView mTvAccount;
	private boolean mSendImage;
	
	public static void startSinaActivity(Activity activity) {
		startActivity(activity, EXTRA_VAL_SNS_TYPE_SINA);
	}
	
	public static void startQzoneActivity(Activity activity) {
		startActivity(activity, EXTRA_VAL_SNS_TYPE_QZONE);
	}
	
	private static void startActivity(Activity activity, int snsType) {
		Intent intent = new Intent();
		intent.setClass(activity, EditActivity.class);
		intent.putExtra(EXTRA_KEY_SNS_TYPE, snsType);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sns_edit);
		// A recreated instance (non-null saved state) is closed right away instead of being
		// rebuilt. No data or views are set up, and the overridden finish also clears the
		// ShareManager listener.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		
		initData();
		initTitleView();
		initContentView();
	}
	
	private void initData() {
		// The limit is 140 for Sina and 80 for Qzone. Any other type leaves mMaxWordCount at 0 and
		// both prefs null.
		setSnsType(getIntent().getIntExtra(EXTRA_KEY_SNS_TYPE, EXTRA_VAL_SNS_TYPE_NONE));
		if (isSinaSnsType()) {
			mMaxWordCount = 140;
			mSinaPrefs = SinaPrefs.newInstance(this);
		} else if (isQzoneSnsType()) {
			mMaxWordCount = 80;
			mTencentPrefs = TencentPrefs.newInstance(this);
		}
	}
	
	private void initTitleView() {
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
		
		Button btnRight = (Button) findViewById(R.id.viewTitleBarRight);
		if (mTitleBarBtnBackgroundRid != 0) {
			btnRight.setBackgroundResource(mTitleBarBtnBackgroundRid);
			// The right button gets 10dp of side padding only when a custom button background
			// replaces the default.
			int space = DensityUtil.dip2px(10);
			btnRight.setPadding(space, 0, space, 0);
		}
		if (mTitleBarTextColorRid != 0) {
			btnRight.setTextColor(getResources().getColor(mTitleBarTextColorRid));
		}
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendShareContentBySnsType();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.btvTitleBarMid);
		if (mTitleBarTextColorRid != 0) {
			title.setTextColor(getResources().getColor(mTitleBarTextColorRid));
		}
		if (isSinaSnsType()) {
			title.setText(R.string.share_sina_weibo);
		} else if (isQzoneSnsType()) {
			title.setText(R.string.share_qzone);
		}
	}
	
	private void initContentView() {
		if (mBackgroundRid != 0) {
			findViewById(R.id.rlLayoutRoot).setBackgroundResource(mBackgroundRid);
		}
		
		initStateViewBySnsType();
		initEditTextBySnsType();
	}
	
	private void initEditTextBySnsType() {
		mEtShareContent = (EditText) findViewById(R.id.etShareContent);
		mEtShareContent.requestFocus();
		// Replaces the stock truncating behaviour. The weighted length of the text after the edit
		// is checked, and an insert that would exceed the limit is rejected whole, not trimmed.
		// Example with a limit of 140: 138 units kept plus a 3-unit insert gives 141, so the
		// filter returns "" and nothing is inserted.
		mEtShareContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxWordCount) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,  
                    Spanned dest, int dstart, int dend) {
				// The span being replaced (dstart to dend) is not counted.
				int destLen = TextUtil.calculateWeiboLength(new StringBuilder(dest).delete(dstart, dend));
				int sourceLen = TextUtil.calculateWeiboLength(source);
				return destLen + sourceLen <= mMaxWordCount ? source : "";
			}
        }});
		mEtShareContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the remaining allowance, e.g. limit 80 minus a weighted length of 30
				// displays "50".
				mTvWordCount.setText(mMaxWordCount - TextUtil.calculateWeiboLength(s) + "");
			}
		});
		// Set after the watcher is attached so the counter reflects the prefilled text; the text
		// also passes through the filter above.
		mEtShareContent.setText(getShareTextBySnsType());
		// Places the cursor after the prefilled text.
		mEtShareContent.setSelection(mEtShareContent.length());
	}
	
	private void initStateViewBySnsType() {
		mTvWordCount = (TextView) findViewById(R.id.tvWordCount);
		// Full allowance shown until the text is set in initEditTextBySnsType.
		mTvWordCount.setText(String.valueOf(mMaxWordCount));
		// Tapping the counter sends, just like the title bar's right button.
		mTvWordCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendShareContentBySnsType();
			}
		});
		
		if (isQzoneSnsType()) {
			// INVISIBLE hides the account row but keeps its space in the layout.
			findViewById(R.id.llAccount).setVisibility(View.INVISIBLE);
		} else {
			String imageUri = mSinaPrefs.getImageUri();
			// An image is attached only when a URI is stored. A local URI always counts; a remote
			// one counts only when AsyncImageView.isRemoteImageExists reports it.
			if (!TextUtil.isEmpty(imageUri)) {
				if (ImageUtil.isRemoteUri(imageUri)) {
					if (AsyncImageView.isRemoteImageExists(imageUri)) {
						mSendImage = true;
					}
				} else {
					mSendImage = true;
				}
				
				if (mSendImage) {
					AsyncImageView preView = (AsyncImageView) findViewById(R.id.ivPic);
					// The second argument is the preview's layout area, width times height.
					preView.setAsyncScaleImage(mSinaPrefs.getImageUri(), preView.getLayoutParams().width
							* preView.getLayoutParams().height);
				}
			}
			
			mTvAccount = (TextView) findViewById(R.id.tvAccount);
			String nickName = mSinaPrefs.getNickName();
			if (TextUtils.isEmpty(nickName)) {
				// With no stored nickname, it is fetched from Sina, saved to prefs and shown.
				// Until then the account text keeps its layout default.
				startGetSinaUserInfo();
			} else {
				mTvAccount.setText(nickName);
			}
		}
	}
	
	private void startGetSinaUserInfo() {
		HttpTask<SinaUserInfoResp> task = new HttpTask<SinaUserInfoResp>() {
			@Override
			protected void onTaskSuccess(SinaUserInfoResp response) {
				// Skips the update once the activity is finishing. An unsuccessful response
				// changes nothing.
				if (!isFinishing()) {
					if (response.isSuccess()) {
						mSinaPrefs.saveNickName(response.getNickName());
						mTvAccount.setText(response.getNickName());
					}
				}
			}
		};
		task.execute(HttpRequestUtil.getUserInfo(mSinaPrefs.getAccessToken(),
				mSinaPrefs.getUid()), new SinaUserInfoResp());
	}
	
	private void sendShareContentBySnsType() {
		if (!DeviceUtil.isNetworkEnable()) {
			// Reported without attempting any request when there is no network.
			ShareManager.callbackOnFailed(ShareListener.ERROR_INTERNET_DISABLE);
		} else {
			if (isSinaSnsType()) {
				startSinaShareTask();
			} else if (isQzoneSnsType()) {
				startQzoneShareTask();
				// Qzone sharing runs on its own thread. The editor closes right away without
				// waiting for the result; super.finish() keeps the listener for it.
				super.finish();
			}
		}
	}
	
	private void startSinaShareTask() {
		showLoadingDialog();
		
		// Without an image the post goes out at once with a null byte array.
		if (!mSendImage) {
			startSinaShareTask(null);
		} else {
			AsyncTask<Void, Void, byte[]> task = new AsyncTask<Void, Void, byte[]>() {
				@Override
				protected byte[] doInBackground(Void... params) {
					String imageUri = mSinaPrefs.getImageUri();
					if (ImageUtil.isRemoteUri(imageUri)) {
						// A remote URI is swapped for the app picture file that EnvironmentUtil
						// names after the URI's hash code, so the bytes are read from local
						// storage.
						imageUri = EnvironmentUtil.getAppPicFile(imageUri.hashCode() + "").getAbsolutePath();
					}
					return ImageUtil.loadBitmapByteArray(imageUri, 100);
				}
				
				@Override
				protected void onPostExecute(byte[] byteArray) {
					// Runs on the UI thread, so the HTTP task is started from there with the
					// loaded bytes.
					startSinaShareTask(byteArray);
				}
			};
			task.execute();
		}
	}
	
	private void startSinaShareTask(byte[] byteArray) {
		HttpTask<SinaUpdateResp> sinaShareTask = new HttpTask<SinaUpdateResp>() {
			@Override
			protected void onTaskSuccess(SinaUpdateResp response) {
				dismissLoadingDialog();
				// On success the listener is notified before finish(), because finish() clears it.
				if (response.isSuccess()) {
					ShareManager.callbackSuccess();
					finish();
				} else {
					// Any other error code keeps the editor open with its text, so the user can
					// send again.
					int errorCode = response.getErrorCode();
					// Reported before finish(), which clears the listener.
					ShareManager.callbackOnFailed(errorCode);
					// An expired token clears the stored Sina login and closes the editor.
					if (errorCode == SinaShareListener.ERROR_WEIBO_TOKEN_EXPIRED
							|| errorCode == SinaShareListener.ERROR_WEIBO_EXPIRED_TOKEN) {
						mSinaPrefs.loginOut();
						finish();
					}
				}
			}
			
			@Override
			protected void onTaskFailed(int failedCode) {
				// Transport failures never close the editor. A timeout maps to
				// ERROR_INTERNET_TIMEOUT, and every other failure code maps to ERROR_SHARE_OTHER.
				dismissLoadingDialog();
				
				if (failedCode == HttpTask.TASK_FAILED_TIMEOUT) {
					ShareManager.callbackOnFailed(ShareListener.ERROR_INTERNET_TIMEOUT);
				} else {
					ShareManager.callbackOnFailed(ShareListener.ERROR_SHARE_OTHER);
				}
			}
		};
		// The text is read when the send starts, so later edits do not affect a request in flight.
		sinaShareTask.execute(HttpRequestUtil.updateWeibo(mSinaPrefs.getAccessToken(),
				mEtShareContent.getText().toString(), byteArray), new SinaUpdateResp());
	}
	
	private void startQzoneShareTask() {
		// The Tencent instance is created on the calling thread with the app id from prefs. Only
		// shareToQzone runs on the new thread.
		final Tencent tencent = Tencent.createInstance(mTencentPrefs.getAppId(), this);
		new Thread() {
			@Override
			public void run() {
				Bundle bundle = getQzoneShareParams();
				// The callbacks below report straight to ShareManager. By then the editor has
				// usually already called super.finish().
				tencent.shareToQzone(EditActivity.this, bundle, new IUiListener() {
					
					@Override
					public void onError(UiError error) {
						ShareManager.callbackOnFailed(ShareListener.ERROR_SHARE_OTHER);
					}
					
					@Override
					public void onComplete(JSONObject response) {
						// Completion is reported as success, an error or a cancel as a failure.
						ShareManager.callbackSuccess();
					}
					
					@Override
					public void onCancel() {
						ShareManager.callbackOnFailed(ShareListener.ERROR_SHARE_OTHER);
					}
				});
			}}.start();
	}
	
	
	/**
	 * The summary is the editor's current text, while title, target URL and image URL come from
	 * TencentPrefs. The image list always holds exactly one entry.
	 */
	private Bundle getQzoneShareParams() {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 0);
		bundle.putString("title", mTencentPrefs.getTitle());
		bundle.putString("summary", mEtShareContent.getText().toString());
		bundle.putString("targetUrl", mTencentPrefs.getUrl());
		
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(mTencentPrefs.getImageUrl());
		bundle.putStringArrayList("imageUrl", imageUrls);
		return bundle;
	}
	
	private String getShareTextBySnsType() {
		if (isSinaSnsType()) {
			return mSinaPrefs.getShareText();
		} else if (isQzoneSnsType()) {
			return mTencentPrefs.getSummary();
		}
		// Any type other than Sina or Qzone starts with empty text.
		return "";
	}
	
	@Override
	public boolean onKeyUp(int keyCode,	KeyEvent event) {
		// Back is handled on key up and always consumed (returns true) so the confirm dialog can
		// intercept it. Every other key goes to the default handling.
		boolean res = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitTipDialog();
		} else {
			res = super.onKeyUp(keyCode, event);
		}
		return res;
	}
	
	private void showExitTipDialog() {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setMessage(getResources().getString(R.string.giveup_edit));
		ad.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming goes through the overridden finish, which clears the listener without
				// any failure callback.
				finish();
			}
		});
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}
	
	private void showLoadingDialog() {
		// A new dialog is built on every call and replaces the stored reference.
		mLoadingDialog = createProgressDialog();
		mLoadingDialog.show();
	}
	
	private void dismissLoadingDialog() {
		// Does nothing when no dialog was created or it is already hidden.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
	
	private Dialog createProgressDialog() {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading_sending));
		// Neither back nor an outside touch can close it, so only the Sina task callbacks dismiss
		// it.
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		return pd;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Clears the listener after every close through this method. Callbacks must therefore be
		// reported before calling it, and the Qzone path calls super.finish() to skip this.
		ShareManager.clearListener();
	}
}

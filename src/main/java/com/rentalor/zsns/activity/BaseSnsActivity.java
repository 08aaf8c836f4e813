/*
 * Base class for the share screens. It hides the window title and records which network a screen
 * serves, as an int compared against the SINA and QZONE constants. The static resource ids are
 * shared by every instance, and a subclass applies each only when it is non-zero.
 */
package com.rentalor.zsns.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BaseSnsActivity extends Activity {
	/**
	 * Intent extra key whose value is one of the three EXTRA_VAL_SNS_TYPE ints.
	 */
	protected static final String EXTRA_KEY_SNS_TYPE = "snsType";
	public static final int EXTRA_VAL_SNS_TYPE_NONE = 0;
	public static final int EXTRA_VAL_SNS_TYPE_SINA = 1;
	public static final int EXTRA_VAL_SNS_TYPE_QZONE = 2;
	
	protected static final String EXTRA_KEY_APP_KEY = "appKey";
	protected static final String EXTRA_KEY_APP_SEC = "appSec";
	protected static final String EXTRA_KEY_REDIRECT_URL = "redirectUrl";
	protected static final String EXTRA_KEY_ONLY_OAUTH = "onlyOauth";
	
	// Shared appearance settings for the title bar and background
	protected static int mTitleBarBackIbtnDrawableRid;
	protected static int mTitleBarBackgroundRid;
	protected static int mTitleBarBtnBackgroundRid;
	protected static int mTitleBarTextColorRid;
	protected static int mBackgroundRid;
	
	/**
	 * Starts at 0, equal to EXTRA_VAL_SNS_TYPE_NONE, so both checks below return false until
	 * setSnsType runs.
	 */
	private int mSnsType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which subclasses call only after super.onCreate
		// returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	protected void setSnsType(int snsType) {
		mSnsType = snsType;
	}
	
	protected boolean isSinaSnsType() {
		return mSnsType == EXTRA_VAL_SNS_TYPE_SINA;
	}
	
	protected boolean isQzoneSnsType() {
		return mSnsType == EXTRA_VAL_SNS_TYPE_QZONE;
	}
}

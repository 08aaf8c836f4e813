package com.torbelio.android.microtrip.dialog;

import android.app.Dialog;
import android.content.Context;

import com.torbelio.android.microtrip.R;

/**
 * 所有自定义Dialog的基类: 统一的dialog样式, 一个tag和点击回调接口
 */
public class BaseDialog extends Dialog {

	/** 点击回调, 传回被点击的dialog */
	public interface OnClickListener {
		void onClick(BaseDialog dialog);
	}

	private Object mTag;

	/**
	 * Window setup lives here, not in onCreate: some subclasses never call super.onCreate.
	 */
	public BaseDialog(Context context) {
		super(context, R.style.dialog);
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}
}

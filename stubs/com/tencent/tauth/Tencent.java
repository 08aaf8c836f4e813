// Stand-in for the Tencent Open SDK (com.tencent.tauth), which no registry serves. There is no QQ
// client on this device: login is cancelled at once, and a Qzone share is accepted as the web
// share would be, with an empty reply.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
	}

	/** Replies on the UI thread, as the SDK does. */
	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}
}

// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves.
package com.weibo.sdk.android;

public class Weibo {

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}
}

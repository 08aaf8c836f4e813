/*
 * Callback pair for a finished operation; negative codes mark local network failures.
 */
package com.rentalor.zsns.listener;

public interface BaseListener {
	/**网络不可用*/
	public static final int ERROR_INTERNET_DISABLE = -1;
	/**连接超时*/
	public static final int ERROR_INTERNET_TIMEOUT = -2;
	
	public void onSuccess();
	public void onFailed(int errorCode);
}

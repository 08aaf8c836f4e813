/*
 * Extends BaseListener for OAuth, continuing its negative codes with parse and other failures.
 */
package com.rentalor.zsns.listener;

public interface OauthListener extends BaseListener{
	public static final int ERROR_OAUTH2_PARSE = -3;
	public static final int ERROR_OAUTH2_OTHER = -4;
	
	/**
	 * OAuth2.0 验证结束(不代表验证成功, 可能验证失败)
	 */
	public void onSuccess();
	public void onFailed(int errorCode);
}

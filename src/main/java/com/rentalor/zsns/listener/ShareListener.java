package com.rentalor.zsns.listener;

/**
 * Common parent of the share listeners.
 */
public interface ShareListener extends BaseListener {
	/**
	 * Any other local share failure; continues the negative codes of OauthListener.
	 */
	public static final int ERROR_SHARE_OTHER = -5;
}

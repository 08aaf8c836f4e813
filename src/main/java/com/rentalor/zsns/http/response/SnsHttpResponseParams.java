/*
 * SinaUpdateResp reads the created-at key and counts a non-empty value as a successful post.
 */
package com.rentalor.zsns.http.response;

/**
 * Keys read from Sina JSON replies.
 */
public interface SnsHttpResponseParams {
	
	public static final String RESP_PARAM_SINA_USER_NICKNAME = "screen_name";
	public static final String RESP_PARAM_SINA_ERROR_CODE = "error_code";
	public static final String RESP_PARAM_SINA_CREATED_AT = "created_at";
	public static final String RESP_PARAM_SINA_ERROR_INFO = "error";

}

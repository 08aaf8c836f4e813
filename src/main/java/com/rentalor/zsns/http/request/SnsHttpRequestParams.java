/*
 * Endpoint addresses and request parameter names shared by HttpRequestUtil, which implements this
 * interface so it can use the constants unqualified.
 */
package com.rentalor.zsns.http.request;

public interface SnsHttpRequestParams {

	/**
	 * Format template with two %s slots, filled in order by client id and redirect URI. It asks
	 * for an authorization code, which must then be traded for a token at the access-token
	 * endpoint.
	 */
	public static final String URL_SINA_OAUTH2_REQUEST = "https://open.weibo.cn/oauth2/authorize?client_id=%s&response_type=code&redirect_uri=%s&display=mobile";
	public static final String URL_SINA_OAUTH2 = "https://open.weibo.cn/oauth2/authorize";
	public static final String URL_SINA_ACCESS_TOKEN = "https://api.weibo.com/oauth2/access_token";
	public static final String URL_SINA_UPDATE_WEIBO = "https://api.weibo.com/2/statuses/update.json";
	public static final String URL_SINA_UPLOAD_WEIBO = "https://upload.api.weibo.com/2/statuses/upload.json";
	public static final String URL_SINA_USER_INFO = "https://api.weibo.com/2/users/show.json";
	
	/**
	 * Same two slots as the Sina template, but response_type=token returns the token directly on
	 * the redirect, and the scope requests the sharing and blog permissions.
	 */
	public static final String URL_TENCENT_OAUTH2_REQUEST = "https://openmobile.qq.com/oauth2.0/m_authorize?response_type=token&scope=add_share,add_one_blog&client_id=%s&redirect_uri=%s&display=mobile";
	public static final String URL_TENCENT_OAUTH2 = "https://openmobile.qq.com/oauth2.0/m_authorize";
	public static final String URL_TENCENT_OAUTH2_SHOW = "http://openmobile.qq.com/oauth2.0/m_show";
	public static final String URL_TENCENT_OAUTH2_ME = "https://graph.qq.com/oauth2.0/me";
	public static final String URL_QZONE_ADD_SHARE = "https://graph.qq.com/share/add_share";

	/**
	 * These are form field names. The access_token name is also reused by the Tencent requests in
	 * HttpRequestUtil.
	 */
	public static final String REQ_PARAM_SINA_UID = "uid";
	public static final String REQ_PARAM_SINA_ACCESS_TOKEN = "access_token";
	public static final String REQ_PARAM_SINA_STATUS = "status";
	public static final String REQ_PARAM_SINA_PIC = "pic";
	/**
	 * The app id that addShare sends.
	 */
	public static final String REQ_PARAM_QZONE_OAUTH_CONSUMER_KEY = "oauth_consumer_key";
	public static final String REQ_PARAM_QZONE_OPENID = "openid";
	public static final String REQ_PARAM_QZONE_TITLE = "title";
	public static final String REQ_PARAM_QZONE_URL = "url";
	public static final String REQ_PARAM_QZONE_COMMENT = "comment";
	public static final String REQ_PARAM_QZONE_SUMMARY = "summary";
	public static final String REQ_PARAM_QZONE_IMAGES = "images";
	public static final String REQ_PARAM_QZONE_SITE = "site";
	public static final String REQ_PARAM_QZONE_FROMURL = "fromurl";

	
}

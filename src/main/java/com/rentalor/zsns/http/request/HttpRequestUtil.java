/*
 * Static factories that turn Sina and Tencent API calls into HttpTaskRequest objects. Each method
 * collects its arguments into a list of form name/value pairs in a fixed order. It takes the
 * endpoint and parameter names from SnsHttpRequestParams, which it inherits through implements,
 * and picks HttpTaskRequest.newPost, newGet or newUpload to suit the endpoint. The class keeps no
 * state beyond a constant, so the methods can be called in any order.
 */
package com.rentalor.zsns.http.request;

import com.rentalor.http.request.HttpTaskRequest;
import com.rentalor.http.request.NameByteValuePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestUtil implements SnsHttpRequestParams{
	
	public static final String TAG = "WeiboRequest";
	
	/**
	 * 获取 sina 微博 账号认证信息
	 * @param appKey
	 * @param appSec
	 * @param redirectUri
	 * @param code
	 * @return
	 */
	public static HttpTaskRequest getSinaAccessToken(String appKey, String appSec, String redirectUri, String code){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", appKey));
		params.add(new BasicNameValuePair("client_secret", appSec));
		// This is the OAuth2 authorization-code exchange, so grant_type is fixed. The redirectUri
		// must equal the one used in the authorize request or the token endpoint refuses the code.
		params.add(new BasicNameValuePair("grant_type", "authorization_code"));
		params.add(new BasicNameValuePair("redirect_uri", redirectUri));
		params.add(new BasicNameValuePair("code", code));
		return HttpTaskRequest.newPost(URL_SINA_ACCESS_TOKEN, params);
	}

	/**
	 * 发布文字微博
	 * @param accessToken
	 * @param status
	 * @return
	 */
	public static HttpTaskRequest updateWeibo(String accessToken, String status){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(REQ_PARAM_SINA_ACCESS_TOKEN, accessToken));
		params.add(new BasicNameValuePair(REQ_PARAM_SINA_STATUS, status));
		return HttpTaskRequest.newPost(URL_SINA_UPDATE_WEIBO, params);
	}
	
	/**
	 * 发布图片微博
	 * @param accessToken
	 * @param status
	 * @param imageByte
	 * @return
	 */
	public static HttpTaskRequest updateWeibo(String accessToken, String status, byte[] imageByte){
		HttpTaskRequest request = null;
		// A null image falls back to the text-only overload, so callers can pass the picture
		// unconditionally. An empty array is not null and still takes the upload path.
		if(imageByte == null){
			request = updateWeibo(accessToken, status);
		}else{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(REQ_PARAM_SINA_ACCESS_TOKEN, accessToken));
			params.add(new BasicNameValuePair(REQ_PARAM_SINA_STATUS, status));
			// The picture goes in a separate list of byte parts, passed to newUpload next to the
			// text pairs. The text pairs are built the same way as in the text-only overload.
			List<NameByteValuePair> byteParams = new ArrayList<NameByteValuePair>();
			byteParams.add(new NameByteValuePair(REQ_PARAM_SINA_PIC, imageByte));
			request = HttpTaskRequest.newUpload(URL_SINA_UPLOAD_WEIBO, params, byteParams, null);
		}
		return request;
	}
	
	/**
	 * 获取 sina用户信息
	 * @param accessToken
	 * @param uid
	 * @return
	 */
	public static HttpTaskRequest getUserInfo(String accessToken, String uid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(REQ_PARAM_SINA_ACCESS_TOKEN, accessToken));
		params.add(new BasicNameValuePair(REQ_PARAM_SINA_UID, uid));
		return HttpTaskRequest.newGet(URL_SINA_USER_INFO, params);
	}
	
	public static HttpTaskRequest addShare(String accessToken, String oauthConsumerKey, String openId, 
			String title, String url, String comment, String summary, String images, String site, String fromurl){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The token goes under the same access_token key the Sina calls use. All ten arguments are
		// added even when one is null or empty.
		params.add(new BasicNameValuePair(REQ_PARAM_SINA_ACCESS_TOKEN, accessToken)); 
		params.add(new BasicNameValuePair(REQ_PARAM_QZONE_OAUTH_CONSUMER_KEY, oauthConsumerKey));
		params.add(new BasicNameValuePair(REQ_PARAM_QZONE_OPENID, openId));
		params.add(new BasicNameValuePair(REQ_PARAM_QZONE_TITLE, title));
		params.add(new BasicNameValuePair(REQ_PARAM_QZONE_URL, url));
		params.add(new BasicNameValuePair(REQ_PARAM_QZONE_COMMENT, comment));
		params.add(new BasicNameValuePair(REQ_PARAM_QZONE_SUMMARY, summary));
		params.add(new BasicNameValuePair(REQ_PARAM_QZONE_IMAGES, images));
		params.add(new BasicNameValuePair(REQ_PARAM_QZONE_SITE, site));
		params.add(new BasicNameValuePair(REQ_PARAM_QZONE_FROMURL, fromurl));
		return HttpTaskRequest.newPost(URL_QZONE_ADD_SHARE, params);
	}
	
	public static HttpTaskRequest getTokenMe(String accessToken){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(REQ_PARAM_SINA_ACCESS_TOKEN, accessToken));  
		return HttpTaskRequest.newGet(URL_TENCENT_OAUTH2_ME, params);
	}
}

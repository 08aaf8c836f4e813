/*
 * Builds POST requests for the app's server API as HttpTaskRequest objects without sending them.
 * Every builder starts from getBaseParams, which gives a fresh list holding the client
 * credentials, and appends its own form fields. It then hands the list and an endpoint to
 * HttpTaskRequest.newPost, or to newUpload for the two image uploads. Builders that act for the
 * signed-in user read the access token from MicroTripApplication at build time. A request built
 * before login therefore carries whatever token was stored then.
 */
package com.torbelio.android.microtrip.request;

import com.rentalor.http.request.HttpTaskRequest;
import com.rentalor.http.request.NameUriValuePair;
import com.rentalor.util.DeviceUtil;
import com.torbelio.android.microtrip.Consts;
import com.torbelio.android.microtrip.MicroTripApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestFactory extends Consts {

	/**
	 * A new list per call, so each builder can append fields without affecting other requests;
	 * client_id and client_secret always come first.
	 */
	private static ArrayList<NameValuePair> getBaseParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
		params.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));

		return params;
	}
	
	public static HttpTaskRequest getPushRequest() {
		ArrayList<NameValuePair> pairs = getBaseParams();
		// device_type is the fixed string 3; the IMEI and app version name are read when the
		// request is built.
		pairs.add(new BasicNameValuePair("device_type", "3"));
		pairs.add(new BasicNameValuePair("device_number", DeviceUtil.getIMEI()));
		pairs.add(new BasicNameValuePair("app_version", MicroTripApplication.getVersionName()));
		return HttpTaskRequest.newPost("https://api.journal.example/app/get_push", pairs);
	}

	public static HttpTaskRequest getPushExtendRequest(String id) {
		ArrayList<NameValuePair> pairs = getBaseParams();
		pairs.add(new BasicNameValuePair("id", id));
		// Carries only the credentials and the given id.
		return HttpTaskRequest.newPost("https://api.journal.example/app/get_push_extend", pairs);
	}
	
	public static HttpTaskRequest getIsAlbumDelRequest(String albumid) {

		
		ArrayList<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("albumid", albumid));

		HttpTaskRequest request = HttpTaskRequest.newPost("https://api.journal.example/album/album/is_album_del", params);
		return request;
	} 
	
	public static HttpTaskRequest getIsPhotoDelRequest(String photoid) {
		
		ArrayList<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("photoid", photoid));
		
		HttpTaskRequest request = HttpTaskRequest.newPost("https://api.journal.example/album/photo/is_photo_del", params);
		return request;
	} 

	public static HttpTaskRequest getLoginRequest(String userName, String password, final String accounts) {
		ArrayList<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", password));
		// account_s is passed through unchanged; grant_type is always the literal password.
		params.add(new BasicNameValuePair("account_s", accounts));
		params.add(new BasicNameValuePair("grant_type", "password"));

		HttpTaskRequest request = HttpTaskRequest.newPost("https://api.journal.example/user/login", params);
		return request;
	}

	public static HttpTaskRequest getRecommendAlbumList(final String sinceid) {

		ArrayList<NameValuePair> params = getBaseParams();

		params.add(new BasicNameValuePair("pagesize", String.valueOf(20)));
		// String.valueOf on a String argument resolves to the Object overload, so a null sinceid
		// is sent as the four-letter text null instead of failing.
		params.add(new BasicNameValuePair("sinceid", String.valueOf(sinceid)));
		// The page size is fixed at 20, and the screen width from DeviceUtil is sent as
		// screensize.
		params.add(new BasicNameValuePair("screensize", String.valueOf(DeviceUtil.getScreenWidth())));

		HttpTaskRequest request = HttpTaskRequest.newPost("https://api.journal.example/album/album/get_recommend_album_list", params);
		return request;
	}

	public static HttpTaskRequest getTripPhotoList(final String albumid) {

		ArrayList<NameValuePair> params = getBaseParams();

		params.add(new BasicNameValuePair("albumid", albumid));
		// The access token is read at build time; every later builder that adds oauth_token does
		// the same.
		params.add(new BasicNameValuePair("oauth_token", MicroTripApplication.getAccessToken()));

		HttpTaskRequest request = HttpTaskRequest.newPost("https://api.journal.example/album/album/get_album_info", params);
		return request;
	}

	public static HttpTaskRequest getUserAlbumList(final String uid) {
		ArrayList<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("uid", uid));
		// A page size of 999 asks for the user's albums in a single page.
		params.add(new BasicNameValuePair("pagesize", "999"));
		HttpTaskRequest request = HttpTaskRequest.newPost("https://api.journal.example/album/album/get_user_album_list", params);
		return request;
	}

	public static HttpTaskRequest getCommentRequest(String strPhotoid, String strSinceId, int nPageSize) {

		ArrayList<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("photoid", strPhotoid));
		params.add(new BasicNameValuePair("oauth_token", MicroTripApplication.getAccessToken()));
		// The page size comes from the caller, while sinceid is passed through as given.
		params.add(new BasicNameValuePair("pagesize", String.valueOf(nPageSize)));
		params.add(new BasicNameValuePair("sinceid", strSinceId));

		HttpTaskRequest request = HttpTaskRequest.newPost("https://api.journal.example/album/photo/get_photo_comment_list", params);
		return request;
	}

	// 发送评论图片
	public static HttpTaskRequest getSendPhotoCommentRequest(String strPhotoid, String strReplyCommentId, String strComment) {

		ArrayList<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("oauth_token", MicroTripApplication.getAccessToken()));
		params.add(new BasicNameValuePair("photoid", strPhotoid));
		// The literal -1 means the comment is not a reply, and replycommentid is then left out.
		// For example, -1 yields oauth_token, photoid and msg. An id of 42 inserts
		// replycommentid=42 before msg. equals is called on the argument, so it must not be null.
		if (!strReplyCommentId.equals("-1")) {
			params.add(new BasicNameValuePair("replycommentid", strReplyCommentId));
		}
		params.add(new BasicNameValuePair("msg", strComment));
		HttpTaskRequest request = HttpTaskRequest.newPost("https://api.journal.example/album/photo/add_photo_comment", params);
		return request;
	}

	public static HttpTaskRequest getDelPhotoCommentRequest(final String commentid) {

		ArrayList<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("oauth_token", MicroTripApplication.getAccessToken()));
		params.add(new BasicNameValuePair("commentid", commentid));

		HttpTaskRequest request = HttpTaskRequest.newPost("https://api.journal.example/album/photo/del_photo_comment", params);
		return request;
	}

	public static HttpTaskRequest getNoticeRequest(String strSinceid, int nPageSize) {

		ArrayList<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("oauth_token", MicroTripApplication.getAccessToken()));
		params.add(new BasicNameValuePair("pagesize", String.valueOf(nPageSize)));
		params.add(new BasicNameValuePair("sinceid", strSinceid));
		// Current time in whole seconds: integer division drops the milliseconds, so 12,345 ms
		// becomes 12.
		params.add(new BasicNameValuePair("times", String.valueOf(System.currentTimeMillis() / 1000)));

		HttpTaskRequest request = HttpTaskRequest.newPost("https://api.journal.example/album/photo/get_user_notice_list", params);
		return request;
	}

	public static HttpTaskRequest getPoiSearchRequest(String strKeyWord, int nPageSize, int nPage) {

		ArrayList<NameValuePair> params = getBaseParams();

		params.add(new BasicNameValuePair("pagesize", String.valueOf(nPageSize)));
		// page and pagesize are both chosen by the caller.
		params.add(new BasicNameValuePair("page", String.valueOf(nPage)));
		params.add(new BasicNameValuePair("keyword", strKeyWord));

		HttpTaskRequest request = HttpTaskRequest.newPost("https://api.journal.example/poi/get_keyword_poilist", params);
		return request;
	}

	public static HttpTaskRequest getRegistRequest(String email, String userName, String password, final String accounts) {
		ArrayList<NameValuePair> params = getBaseParams();
		// Same fields as login plus email, but without grant_type.
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("account_s", accounts));

		HttpTaskRequest request = HttpTaskRequest.newPost("https://api.journal.example/user/register", params);
		return request;
	}

	/** 添加意见反馈 */
	public static HttpTaskRequest getFeedbackRequest(final String content) {
		List<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("content", content));
		// modified is sent in milliseconds, unlike the times fields elsewhere, which are whole
		// seconds.
		params.add(new BasicNameValuePair("modified", String.valueOf(System.currentTimeMillis())));
		params.add(new BasicNameValuePair("device_id", DeviceUtil.getIMEI()));
		return HttpTaskRequest.newPost("https://api.journal.example/app_feedback/add", params);
	}

	/** 获得穷游推荐应用列表 */
	public static HttpTaskRequest getQyerAppRequest() {
		List<NameValuePair> params = getBaseParams();
		// Only the credentials are sent; this and getRecommendAppRequest differ only in endpoint
		// path.
		return HttpTaskRequest.newPost("https://api.journal.example/app/relations", params);
	}

	/** 获得推荐应用列表 */
	public static HttpTaskRequest getRecommendAppRequest() {
		List<NameValuePair> params = getBaseParams();
		return HttpTaskRequest.newPost("https://api.journal.example/app/out_relations", params);
	}

	/** 图片举报 */
	public static HttpTaskRequest getPhotoReportRequest(final String photoid) {
		List<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("photoid", photoid));
		params.add(new BasicNameValuePair("oauth_token", MicroTripApplication.getAccessToken()));
		// The endpoint path is used exactly as written here.
		return HttpTaskRequest.newPost("https://api.journal.example/album/photo/add_photot_report", params);
	}

	/** 删除图片 */
	public static HttpTaskRequest getPhotoDelRequest(final String photoid) {
		List<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("photoid", photoid));
		params.add(new BasicNameValuePair("oauth_token", MicroTripApplication.getAccessToken()));
		return HttpTaskRequest.newPost("https://api.journal.example/album/photo/del_photo", params);
	}

	/** 获取用户信息 */
	public static HttpTaskRequest getUserInfoRequest() {
		List<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("oauth_token", MicroTripApplication.getAccessToken()));
		// appkey is a fixed value; times is whole seconds, as in getNoticeRequest.
		params.add(new BasicNameValuePair("appkey", "pictrip"));
		params.add(new BasicNameValuePair("times", String.valueOf(System.currentTimeMillis() / 1000)));
		return HttpTaskRequest.newPost("https://api.journal.example/user/get_info", params);
	}

	/** 游记搜索 */
	public static HttpTaskRequest getTripAlbumSearchRequest(int iPage, String keyWord) {
		List<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("keyword", keyWord));
		params.add(new BasicNameValuePair("page", String.valueOf(iPage)));
		// The page size is fixed at 20, as in getRecommendAlbumList, and the screen width is sent
		// alongside.
		params.add(new BasicNameValuePair("pagesize", String.valueOf(20)));
		params.add(new BasicNameValuePair("screensize", String.valueOf(DeviceUtil.getScreenWidth())));
		return HttpTaskRequest.newPost("https://api.journal.example/album/album/get_search_album_list", params);
	}

	/** 点赞 */
	public static HttpTaskRequest getLiekPhotoRequest(String photoid) {
		List<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("photoid", photoid));
		params.add(new BasicNameValuePair("oauth_token", MicroTripApplication.getAccessToken()));
		return HttpTaskRequest.newPost("https://api.journal.example/album/photo/add_photo_like", params);
	}

	/** 删除游记 */
	public static HttpTaskRequest getTripAlbumDelRequest(String tripAlbumId) {
		List<NameValuePair> params = getBaseParams();
		// The token goes before albumid here, unlike the photo builders that put photoid first.
		params.add(new BasicNameValuePair("oauth_token", MicroTripApplication.getAccessToken()));
		params.add(new BasicNameValuePair("albumid", tripAlbumId));
		return HttpTaskRequest.newPost("https://api.journal.example/album/album/del_album", params);
	}

	/** 上传用户头像 */
	public static HttpTaskRequest getUploadUserAvatarRequest(File avatarFile) {
		List<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("oauth_token", MicroTripApplication.getAccessToken()));

		List<NameUriValuePair> uriParams = new ArrayList<NameUriValuePair>();
		// Form fields and files travel in separate lists; only the file's absolute path is stored,
		// under the field name avatar.
		uriParams.add(new NameUriValuePair("avatar", avatarFile.getAbsolutePath()));

		return HttpTaskRequest.newUpload("https://api.journal.example/user/edit_avatar", params, null, uriParams);
	}

	/** 上传户背景图 */
	public static HttpTaskRequest getUploadUserCoverRequest(File coverFile) {
		List<NameValuePair> params = getBaseParams();
		params.add(new BasicNameValuePair("oauth_token", MicroTripApplication.getAccessToken()));

		List<NameUriValuePair> uriParams = new ArrayList<NameUriValuePair>();
		// Same shape as the avatar upload, with the file path under the field name userbgpic.
		uriParams.add(new NameUriValuePair("userbgpic", coverFile.getAbsolutePath()));

		return HttpTaskRequest.newUpload("https://api.journal.example/user/userbg", params, null, uriParams);
	}

}

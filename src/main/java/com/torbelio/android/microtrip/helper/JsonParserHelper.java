/*
 * Turns server JSON responses into the app's bean objects. Most list parsers read the top-level
 * "data" array and map each element field by field, while single-object parsers read the "data"
 * object or the top level. Album and photo lists hand each element to parseTripAlbum or
 * parseTripPhoto, and parseAccessTokenResponse hands its nested "userinfo" object to parseUser.
 * Comment, Notice and Poi lists are filled generically by walking each element enum up to its EEnd
 * marker, using each constant's name as the JSON key. The local getString and getInt turn a
 * missing key into an empty string or zero; the other field readers are inherited from JsonParser.
 */
package com.torbelio.android.microtrip.helper;

import com.rentalor.util.JsonParser;
import com.rentalor.util.LogMgr;
import com.torbelio.android.microtrip.bean.AccessToken;
import com.torbelio.android.microtrip.bean.App;
import com.torbelio.android.microtrip.bean.Comment;
import com.torbelio.android.microtrip.bean.Notice;
import com.torbelio.android.microtrip.bean.Poi;
import com.torbelio.android.microtrip.bean.Push;
import com.torbelio.android.microtrip.bean.PushExtend;
import com.torbelio.android.microtrip.bean.RecommendApp;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.bean.User;
import com.torbelio.android.microtrip.bean.UserAvatar;
import com.torbelio.android.microtrip.bean.UserCover;
import com.torbelio.android.microtrip.bean.UserInfo;
import com.torbelio.android.microtrip.response.AccessTokenResponse;
import com.torbelio.android.microtrip.response.PushResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserHelper extends JsonParser {
	
	private static final String TAG = JsonParserHelper.class.getSimpleName();
	/**
	 * Fallback returned by getString when the key is missing or the lookup throws, so that method
	 * never hands back null.
	 */
	private final static String KJsonValueNull = "";

	/**
	 * 外部关联
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RecommendApp> parseOutRelation(JSONObject jsonObject) throws JSONException {
		// getJSONArray throws JSONException when "data" is absent or not an array, so the whole
		// call fails instead of returning an empty list; an empty array gives an empty list.
		JSONArray jArray = jsonObject.getJSONArray("data");
		ArrayList<RecommendApp> list = new ArrayList<RecommendApp>();
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject obj = jArray.getJSONObject(i);
			RecommendApp app = new RecommendApp();

			app.setTitle(getStringFromJson(obj, "title"));
			app.setThumb(getStringFromJson(obj, "thumb"));
			app.setLink(getStringFromJson(obj, "link"));
			app.setDesc(getStringFromJson(obj, "description"));
			list.add(app);
		}
		return list;
	}

	/**
	 * 推广列表
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<App> parseApp(JSONObject jsonObject) throws JSONException {
		ArrayList<App> list = new ArrayList<App>();
		JSONArray jArray = jsonObject.getJSONArray("data");
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject obj = jArray.getJSONObject(i);
			App app = new App();
			// Every field, including id, is read as a string, and several JSON keys differ from
			// the field names (appstore_url, app_version, os_type, package, sub_name).
			app.id = getStringFromJson(obj, "id");
			app.title = getStringFromJson(obj, "title");
			app.thumb = getStringFromJson(obj, "thumb");
			app.appstoreUrl = getStringFromJson(obj, "appstore_url");
			app.appVersion = getStringFromJson(obj, "app_version");
			app.osType = getStringFromJson(obj, "os_type");
			app.relation = getStringFromJson(obj, "relation");
			app.packageName = getStringFromJson(obj, "package");
			app.subName = getStringFromJson(obj, "sub_name");
			list.add(app);
		}
		return list;
	}

	/**
	 * 解析AccessToken及用户信息 userinfo
	 * 
	 * @param obj
	 * @return
	 * @throws JSONException
	 */
	public static AccessTokenResponse parseAccessTokenResponse(JSONObject obj) throws JSONException {

		// Token fields are read from the top level of obj, while the user comes from the nested
		// "userinfo" object.
		AccessTokenResponse response = new AccessTokenResponse();
		
		AccessToken token = new AccessToken();
		token.setAccess_token(getStringFromJson(obj, "access_token"));
		token.setExpires_in(getIntegerFromJson(obj, "expires_in"));
		token.setScope(getStringFromJson(obj, "scope"));
		
		response.setToken(token);

		// getJSONObject throws JSONException when "userinfo" is missing, so a response without
		// user info fails as a whole and parseUser is not reached with null from here.
		JSONObject userJson = obj.getJSONObject("userinfo");
		User user = JsonParserHelper.parseUser(userJson);
		response.setUser(user);
		
		return response;
	}

	/**
	 * 针对普通Push
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static PushResponse parsePush(JSONObject jsonObject) throws JSONException {
		PushResponse ret = new PushResponse();
		// space and list both sit inside the "data" object, not at the top level.
		JSONObject jsonObjectData = jsonObject.getJSONObject("data");
		ret.setSpace(getIntegerFromJson(jsonObjectData, "space"));
		JSONArray jsonList = getJsonArrayFromJson(jsonObjectData, "list");
		ArrayList<Push> pushList = new ArrayList<Push>();
		for (int j = 0; j < jsonList.length(); j++) {
			JSONObject item = jsonList.getJSONObject(j);			
			Push push = new Push();
			// Both ids are read as integers and then turned into text with String.valueOf, so an
			// id of 42 is stored as "42".
			push.setExtendId(String.valueOf(getIntegerFromJson(item, "extend_id")));
			push.setId(String.valueOf(getIntegerFromJson(item, "id")));
			pushList.add(push);
		}
		ret.setPushList(pushList);
		return ret;
	}

	/**
	 * 针对extend push
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static PushExtend parsePushExtend(JSONObject jsonObject) throws JSONException {
		// Unlike parsePush, every field here comes directly from the "data" object as a string,
		// with no list.
		JSONObject jsonObjectData = jsonObject.getJSONObject("data");
		PushExtend pushExtend = new PushExtend();
		pushExtend.setContent(getStringFromJson(jsonObjectData, "content"));
		pushExtend.setIds(getStringFromJson(jsonObjectData, "ids"));
		pushExtend.setOpenType(getStringFromJson(jsonObjectData, "open_type"));
		pushExtend.setTitle(getStringFromJson(jsonObjectData, "title"));
		pushExtend.setUrl(getStringFromJson(jsonObjectData, "url"));
		pushExtend.setBigPic(getStringFromJson(jsonObjectData, "big_pic"));
		return pushExtend;
	}

	/**
	 * Reads only the token and expiry from the top level. parseAccessTokenResponse also reads scope
	 * and the nested user.
	 */
	public static AccessToken parseAccessToken(JSONObject jsonObject) throws JSONException {
		AccessToken token = new AccessToken();
		token.setAccess_token(getStringFromJson(jsonObject, "access_token"));
		token.setExpires_in(getIntegerFromJson(jsonObject, "expires_in"));
		return token;
	}

	/**
	 * Returns null for a null input instead of throwing; gender and lastvisit are read as
	 * integers, the rest as strings.
	 */
	public static User parseUser(JSONObject jsonObject) throws JSONException {
		User user = null;
		if (jsonObject != null) {
			user = new User();
			user.setUid(getStringFromJson(jsonObject, "uid"));
			user.setUserName(getStringFromJson(jsonObject, "username"));
			user.setEmail(getStringFromJson(jsonObject, "email"));
			user.setGender(getIntegerFromJson(jsonObject, "gender"));
			user.setBio(getStringFromJson(jsonObject, "bio"));
			user.setLastVisit(getIntegerFromJson(jsonObject, "lastvisit"));
			user.setAvatar(getStringFromJson(jsonObject, "avatar"));
		}
		return user;
	}

	/**
	 * Unlike parseUser, never returns null: for a null input the UserInfo keeps whatever values
	 * its constructor gave it. getJSONObject throws JSONException when "data" is missing.
	 */
	public static UserInfo parseUserInfo(JSONObject jsonObject) throws JSONException {
		UserInfo userInfo = new UserInfo();
		if (jsonObject != null) {
			JSONObject jsonData = jsonObject.getJSONObject("data");
			if (jsonData != null) {
				userInfo.setUid(getStringFromJson(jsonData, "uid"));
				userInfo.setUserName(getStringFromJson(jsonData, "username"));
				userInfo.setEmail(getStringFromJson(jsonData, "email"));
				userInfo.setGender(getIntegerFromJson(jsonData, "gender"));
				userInfo.setBio(getStringFromJson(jsonData, "bio"));
				userInfo.setLastVisit(getIntegerFromJson(jsonData, "lastvisit"));
				userInfo.setAvatar(getStringFromJson(jsonData, "avatar"));
				// noticeCount goes through this class's getInt, which logs and yields 0 when the
				// key is missing or not a number; "bigsrc" fills the user background.
				userInfo.setNoticeCount(getInt(jsonData, "noticeCount"));
				userInfo.setUserBackground(getStringFromJson(jsonData, "bigsrc"));
			}
		}
		return userInfo;
	}

	/**
	 * 解析用户头像 { "data": { "small": ..., "middle": ..., "big": ... } }
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static UserAvatar parseUserAvatar(JSONObject jsonObject) throws JSONException {
		// Uses the local getString, so a missing size key gives an empty string rather than an
		// exception; only a missing "data" object throws.
		UserAvatar userAvatar = new UserAvatar();
		JSONObject jsonData = jsonObject.getJSONObject("data");
		if (jsonData != null) {
			userAvatar.setSmall(getString(jsonData, "small"));
			userAvatar.setMiddle(getString(jsonData, "middle"));
			userAvatar.setBig(getString(jsonData, "big"));
		}
		return userAvatar;
	}

	/**
	 * 解析用户封面 { "data": { "uid": ..., "bigsrc": ... } }
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static UserCover parseUserCover(JSONObject jsonObject) throws JSONException {
		// Same pattern as parseUserAvatar: a missing uid or bigsrc becomes an empty string.
		UserCover userCover = new UserCover();
		JSONObject jsonData = jsonObject.getJSONObject("data");
		if (jsonData != null) {
			userCover.setUid(getString(jsonData, "uid"));
			userCover.setBigsrc(getString(jsonData, "bigsrc"));
		}
		return userCover;
	}

	/**
	 * 评论过的相册列表
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<TripAlbum> parseCommentedAlbumList(JSONObject jsonObject) throws JSONException {
		// Returns null for null input, otherwise one album per array element in array order, each
		// built by parseTripAlbum; the raw response is logged at debug level first.
		ArrayList<TripAlbum> ret = null;
		if (jsonObject != null) {
			LogMgr.d(jsonObject.toString());
			ret = new ArrayList<TripAlbum>();
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				TripAlbum tripAlbum = parseTripAlbum(jsonArray.getJSONObject(i));
				ret.add(tripAlbum);
			}
		}
		return ret;
	}

	/**
	 * Same shape as parseCommentedAlbumList, but declared as a List and adding only albums that
	 * parseTripAlbum returns as non-null.
	 */
	public static List<TripAlbum> parseTripAlbumSearchList(JSONObject jsonObj) throws JSONException {
		List<TripAlbum> searchList = null;
		if (jsonObj != null) {
			searchList = new ArrayList<TripAlbum>();
			JSONArray jsonArray = jsonObj.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {

				TripAlbum tripAlbum = parseTripAlbum(jsonArray.getJSONObject(i));
				if (tripAlbum != null) {
					searchList.add(tripAlbum);
				}
			}
		}
		return searchList;
	}

	/**
	 * Maps one album element, keeping all counts as strings. "ctime" is read twice: as the display
	 * date text and as seconds converted to milliseconds for createTime, the value
	 * TripAlbumListComparator sorts on.
	 */
	public static TripAlbum parseTripAlbum(JSONObject jsonObject) throws JSONException {
		TripAlbum ret = null;
		if (jsonObject != null) {
			ret = new TripAlbum();
			ret.setTripAlbumId(getStringFromJson(jsonObject, "id"));
			ret.setCoverUrl(getStringFromJson(jsonObject, "photourl"));
			ret.setUid(getStringFromJson(jsonObject, "uid"));
			ret.setUserName(getStringFromJson(jsonObject, "username"));
			ret.setUserAvatar(getStringFromJson(jsonObject, "avatar"));
			ret.setTitle(getStringFromJson(jsonObject, "name"));
			ret.setDescription(getStringFromJson(jsonObject, "description"));
			ret.setDate(getStringFromJson(jsonObject, "ctime"));
			ret.setLikeNum(getStringFromJson(jsonObject, "like_count"));
			ret.setContentNum(getStringFromJson(jsonObject, "comment_count"));
			ret.setPhotoNum(getStringFromJson(jsonObject, "photo_count"));
			ret.setViewNum(getStringFromJson(jsonObject, "view_count"));
			ret.setTid(getStringFromJson(jsonObject, "tid"));
			ret.setShareUrl(getStringFromJson(jsonObject, "shareurl"));
			ret.setBigSrc(getStringFromJson(jsonObject, "bigsrc"));
			try {
				// ctime is taken as Unix seconds and multiplied by 1000, so "1397702904" becomes
				// 1397702904000. If the text is not a whole number, or is null, the exception is
				// swallowed and createTime is not set by this call.
				ret.setCreateTime(Long.valueOf(getStringFromJson(jsonObject, "ctime")) * 1000L);
			} catch (Exception e) {
			}
			// The server id doubles as the local album id.
			ret.setLocalTripAlbumId(getStringFromJson(jsonObject, "id"));
		}
		return ret;
	}

	/**
	 * 解析相册列表中的图片列表 photoInfo
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<TripPhoto> parseTripPhotoList(JSONObject jsonObject) throws JSONException {
		// Photos sit under data.photoInfo, and a missing level throws JSONException. A null input
		// gives null; otherwise the result holds one photo per element, in array order.
		ArrayList<TripPhoto> list = null;
		if (jsonObject != null) {
			JSONObject jsonData = jsonObject.getJSONObject("data");
			JSONArray jsonArray = jsonData.getJSONArray("photoInfo");
			list = new ArrayList<TripPhoto>();
			for (int i = 0; i < jsonArray.length(); i++) {
				TripPhoto tripPhoto = parseTripPhoto(jsonArray.getJSONObject(i));
				list.add(tripPhoto);
			}
		}
		return list;
	}

	/**
	 * "album_id": "1100251", "id": "39985801", "photourl":
	 * "http://photo.example/photo.jpg"
	 * , "description": "5892", "status": "4", "poi_id": "2469", "poiname":
	 * "...", "lat": "1.3522", "lng": "103.85446900000001", "tag": "", "mapstatus":
	 * "", "mapdesc": "", "uid": "1000", "like_count": "0", "ctime":
	 * "2014-04-21 10:48:54", "islike": "0", "order_time": "1397702904",
	 * "view_count": "0"
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static TripPhoto parseTripPhoto(JSONObject jsonObject) throws JSONException {
		TripPhoto ret = null;
		if (jsonObject != null) {
			ret = new TripPhoto();
			ret.setTripAlbumId(getStringFromJson(jsonObject, "album_id"));
			ret.setTripPhotoId(getStringFromJson(jsonObject, "id"));
			String desc = getStringFromJson(jsonObject, "description");
			// The literal text "null" is stored as an empty description, so it is never shown as a
			// word.
			if ("null".equals(desc)) {
				desc = "";
			}
			ret.setTripPhotoDesc(desc);
			ret.setUid(getStringFromJson(jsonObject, "uid"));
			// ctime is kept as text here; the sample above shows it as a formatted date rather
			// than seconds.
			ret.setCreatedTime(getStringFromJson(jsonObject, "ctime"));
			ret.setViewCount(getStringFromJson(jsonObject, "view_count"));
			ret.setLikeCount(getStringFromJson(jsonObject, "like_count"));
			ret.setCommentCount(getStringFromJson(jsonObject, "comment_count"));
			ret.setUrl(getStringFromJson(jsonObject, "photourl"));
			ret.setOrderTime(getLongFromJson(jsonObject, "order_time"));
			ret.setPoiId(getStringFromJson(jsonObject, "poi_id"));
			ret.setPoiName(getStringFromJson(jsonObject, "poiname"));
			ret.setLat(getStringFromJson(jsonObject, "lat"));
			ret.setLon(getStringFromJson(jsonObject, "lng"));
			// This block overwrites the order time set above. A zero order_time is replaced by
			// 9999999999999, which is larger than any real value in milliseconds, so undated photos
			// compare as the greatest.
			Long orderTime = getLongFromJson(jsonObject, "order_time");
			if (orderTime == 0) {
				ret.setOrderTime(9999999999999L);
			} else {
				ret.setOrderTime(getLongFromJson(jsonObject, "order_time"));
			}
			// The sample above sends islike as "0" or "1"; getBoolFromJson turns it into the like
			// flag.
			ret.setLike(getBoolFromJson(jsonObject, "islike"));
			ret.setWidth(getIntegerFromJson(jsonObject, "width"));
			ret.setHeigh(getIntegerFromJson(jsonObject, "height"));
			ret.setMapStatus(getIntegerFromJson(jsonObject, "mapstatus"));
			// photoshare holds the photo's share link.
			ret.setPhotoshare(getStringFromJson(jsonObject, "photoshare"));// 图片分享链接

		}
		return ret;
	}

	/**
	 * 解析通用评论列表
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<Comment> parseComment(JSONObject jsonObject) throws JSONException {
		// Each comment is built from the enum Comment.TCommentElement. Every constant with an
		// ordinal below EEnd is read, using its name as the JSON key, so EEnd acts as an end
		// marker and anything declared after it is skipped. For an enum A, B, EEnd, the keys "A"
		// and "B" are read. Because getString yields an empty string for missing keys, each
		// element before EEnd gets a value.
		ArrayList<Comment> comments = new ArrayList<Comment>();

		JSONArray data = jsonObject.getJSONArray("data");
		// 解析评论列表
		for (int i = 0; i < data.length(); i++) {
			JSONObject eachObject = data.getJSONObject(i);
			Comment comment = new Comment(Comment.TCommentElement.class);
			for (int j = 0; j < Comment.TCommentElement.EEnd.ordinal(); j++) {
				Comment.TCommentElement type = Comment.TCommentElement.values()[j];
				comment.setValue(type, getString(eachObject, type.toString()));
			}
			comments.add(comment);
		}
		return comments;
	}

	/**
	 * Same enum-driven mapping as parseComment, keyed by the names of Notice.TNoticeElement
	 * constants before EEnd.
	 */
	public static ArrayList<Notice> parseNotices(JSONObject jsonObject) throws JSONException {
		ArrayList<Notice> notices = new ArrayList<Notice>();

		JSONArray data = jsonObject.getJSONArray("data");
		// 解析通知列表
		for (int i = 0; i < data.length(); i++) {
			JSONObject eachObject = data.getJSONObject(i);
			Notice notice = new Notice(Notice.TNoticeElement.class);
			for (int j = 0; j < Notice.TNoticeElement.EEnd.ordinal(); j++) {
				Notice.TNoticeElement type = Notice.TNoticeElement.values()[j];
				notice.setValue(type, getString(eachObject, type.toString()));
			}
			notices.add(notice);
		}
		return notices;
	}

	/**
	 * Same enum-driven mapping as parseComment, keyed by the names of Poi.TPoiElement constants
	 * before EEnd.
	 */
	public static ArrayList<Poi> parsePois(JSONObject jsonObject) throws JSONException {
		ArrayList<Poi> pois = new ArrayList<Poi>();

		JSONArray list = jsonObject.getJSONArray("data");
		// 解析地点列表
		for (int i = 0; i < list.length(); i++) {
			JSONObject eachObject = list.getJSONObject(i);
			Poi poi = new Poi(Poi.TPoiElement.class);
			for (int j = 0; j < Poi.TPoiElement.EEnd.ordinal(); j++) {
				Poi.TPoiElement type = Poi.TPoiElement.values()[j];
				poi.setValue(type, getString(eachObject, type.toString()));
			}
			pois.add(poi);
		}
		return pois;
	}

	/**
	 * Returns the value for tag, or the empty fallback when the key is missing; the JSONException
	 * is swallowed without logging, so callers cannot tell a missing key from an empty value.
	 */
	public static String getString(JSONObject json, String tag) {
		String ret = null;
		try {
			ret = json.getString(tag);
		} catch (JSONException e) {
		}
		if (ret == null) {
			ret = KJsonValueNull;
		}
		return ret;
	}

	/**
	 * Returns 0 and logs the exception when the key is missing or cannot be read as an int, so a
	 * failed read looks the same as a real zero.
	 */
	public static int getInt(JSONObject json, String tag) {
		int ret = 0;
		try {
			ret = json.getInt(tag);
		} catch (JSONException e) {
			LogMgr.e(TAG, e);
		}
		return ret;
	}
	
	/**
	 * Reads the "isDel" flag from the nested data object; a missing "data" throws JSONException.
	 */
	public static boolean parseIsDel(JSONObject jsonObject) throws JSONException {
		JSONObject jsonData = jsonObject.getJSONObject("data");
		return getBoolFromJson(jsonData, "isDel");
	}
}

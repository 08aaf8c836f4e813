/*
 * Keeps Tencent login data plus the fields of a pending share in the private "tencent"
 * SharedPreferences file. Each save commits its own edit synchronously, and each getter returns an
 * empty string or 0 for a missing key. Login state uses the same scheme as SinaPrefs.
 * saveOauth2Info stores token, uid and an absolute expiry deadline, and isOauth needs a non-empty
 * token and an unexpired deadline.
 */
package com.rentalor.zsns.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class TencentPrefs {
	
	private final String ACCESS_TOKEN = "accessToken";
	private final String EXPIRES_TIME = "expiresTime";
	private final String NICK_NAME = "nickName";
	private final String UID = "uid";
	
	/**
	 * loginOut does not touch the app id, the open id or the share fields below, so they outlive a
	 * logout until overwritten.
	 */
	private final String APP_ID = "appId";
	private final String OPEN_ID = "openid";
	/**
	 * Title through from-url line up with the title to fromurl arguments of
	 * HttpRequestUtil.addShare.
	 */
	private final String TITLE = "title";
	private final String URL = "url";
	private final String COMMENT = "comment";
	private final String SUMMARY = "summary";
	private final String IMAGEURL = "imageurl";
	private final String SITE = "site";
	private final String FROMURL = "formurl";
	
	private SharedPreferences mSharedPref;
	
	private TencentPrefs(Context context, String prefsName){
		mSharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	public static TencentPrefs newInstance(Context context){
		return new TencentPrefs(context, "tencent");
	}
	
	public void saveAccessToken(String token){
		mSharedPref.edit().putString(ACCESS_TOKEN, token).commit();
	}
	
	public String getAccessToken(){
		return mSharedPref.getString(ACCESS_TOKEN, "");
	}
	
	public void saveUid(String uid){
		mSharedPref.edit().putString(UID, uid).commit();
	}
	
	public String getUid(){
		return mSharedPref.getString(UID, "");
	}
	
	public void saveExpiresTime(long expiresTime){
		// A lifetime in seconds becomes a millisecond deadline: saving 7200 at time T stores T +
		// 7,200,000.
		mSharedPref.edit().putLong(EXPIRES_TIME, System.currentTimeMillis() + expiresTime * 1000).commit();
	}
	
	public long getExpiresTime(){
		return mSharedPref.getLong(EXPIRES_TIME, 0);
	}
	
	public void saveNickName(String nickName){
		mSharedPref.edit().putString(NICK_NAME, nickName).commit();
	}
	
	public String getNickName(){
		return mSharedPref.getString(NICK_NAME, "");
	}
	
	/**
	 * Writes token, uid, then expiry. expiresIn is in seconds and is converted by saveExpiresTime.
	 */
	public void saveOauth2Info(String accessToken, String uid, long expiresIn){
		saveAccessToken(accessToken);
		saveUid(uid);
		saveExpiresTime(expiresIn);
	}
	
	/**
	 * Passing 0 to saveExpiresTime stores the current time rather than 0. isOauth still fails
	 * because the token is now empty.
	 */
	public void loginOut(){
		saveAccessToken("");
		saveUid("");
		saveExpiresTime(0);
		saveNickName("");
	}
	
	public boolean isOauth(){
		// A stored token alone is not enough: once the clock reaches the saved deadline this
		// returns false until a new saveOauth2Info.
		return getAccessToken().length() != 0 && System.currentTimeMillis() < getExpiresTime();
	}
	
	public void saveAppId(String appId){
		mSharedPref.edit().putString(APP_ID, appId).commit();
	}
	
	public String getAppId(){
		return mSharedPref.getString(APP_ID, "");
	}
	
	public void saveOpenId(String openId){
		mSharedPref.edit().putString(OPEN_ID, openId).commit();
	}
	
	public String getOpenId(){
		return mSharedPref.getString(OPEN_ID, "");
	}
	
	public void saveTitle(String title){
		mSharedPref.edit().putString(TITLE, title).commit();
	}
	
	public String getTitle(){
		return mSharedPref.getString(TITLE, "");
	}
	
	public void saveUrl(String url){
		mSharedPref.edit().putString(URL, url).commit();
	}
	
	public String getUrl(){
		return mSharedPref.getString(URL, "");
	}
	
	public void saveComment(String comment){
		mSharedPref.edit().putString(COMMENT, comment).commit();
	}
	
	public String getComment(){
		return mSharedPref.getString(COMMENT, "");
	}
	
	public void saveSummary(String summary){
		mSharedPref.edit().putString(SUMMARY, summary).commit();
	}
	
	public String getSummary(){
		return mSharedPref.getString(SUMMARY, "");
	}
	
	public void saveImageUrl(String url){
		mSharedPref.edit().putString(IMAGEURL, url).commit();
	}
	
	public String getImageUrl(){
		return mSharedPref.getString(IMAGEURL, "");
	}
	
	public void saveSite(String site){
		mSharedPref.edit().putString(SITE, site).commit();
	}

	public String getSite(){
		return mSharedPref.getString(SITE, "");
	}
	
	public void saveFromUrl(String fromUrl){
		mSharedPref.edit().putString(FROMURL, fromUrl).commit();
	}
	
	public String getFromUrl(){
		return mSharedPref.getString(FROMURL, "");
	}

}

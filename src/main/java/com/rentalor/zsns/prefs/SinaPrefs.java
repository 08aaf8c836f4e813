/*
 * Keeps Sina login and share data in the private "sina" SharedPreferences file. Every save commits
 * synchronously on its own, and every getter falls back to an empty string or 0 when the key is
 * absent. The token lifetime is stored as an absolute deadline, which isOauth compares with the
 * clock.
 */
package com.rentalor.zsns.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SinaPrefs {
	
	private final String ACCESS_TOKEN = "accessToken";
	private final String EXPIRES_TIME = "expiresTime";
	private final String NICK_NAME = "nickName";
	private final String UID = "uid";
	private final String SHARE_TEXT = "shareText";
	private final String IMAGE_URI = "imageUri";
	
	private SharedPreferences mSharedPref;
	
	private SinaPrefs(Context context, String prefsName){
		mSharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	public static SinaPrefs newInstance(Context context){
		return new SinaPrefs(context, "sina");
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
		// Converts a lifetime in seconds to a millisecond deadline: saving 3600 at time T stores T
		// + 3,600,000.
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
	
	public void saveOauth2Info(String accessToken, String uid, long expiresIn){
		saveAccessToken(accessToken);
		saveUid(uid);
		saveExpiresTime(expiresIn);
	}
	
	/**
	 * Passing 0 stores the current time, not 0, but isOauth is still false because the token is
	 * empty. Share text and image URI survive.
	 */
	public void loginOut(){
		saveAccessToken("");
		saveUid("");
		saveExpiresTime(0);
		saveNickName("");
	}
	
	public boolean isOauth(){
		// Both checks are needed: a stored token is rejected once the deadline passes.
		return getAccessToken().length() != 0 && System.currentTimeMillis() < getExpiresTime();
	}
	
	public void saveShareText(String text){
		mSharedPref.edit().putString(SHARE_TEXT, text).commit();
	}
	
	public String getShareText(){
		return mSharedPref.getString(SHARE_TEXT, "");
	}

	public void saveImageUri(String imageUri){
		mSharedPref.edit().putString(IMAGE_URI, imageUri).commit();
	}
	
	public String getImageUri(){
		return mSharedPref.getString(IMAGE_URI, "");
	}
}

package com.rentalor.zsns.http.response;

import org.json.JSONObject;

/**
 * Sina access_token reply: access_token, uid, expires_in (seconds).
 */
public class SinaOauth2Resp extends SinaResp {

	private String mAccessToken = "";
	private String mUid = "";
	private long mExpiresIn;

	@Override
	protected void onSetDataFromJson(JSONObject jsonObject) throws Exception {
		super.onSetDataFromJson(jsonObject);
		mAccessToken = jsonObject.optString("access_token", "");
		mUid = jsonObject.optString("uid", "");
		mExpiresIn = jsonObject.optLong("expires_in", 0);
	}

	/**
	 * Parsed, not an error reply, and a token was given.
	 */
	@Override
	public boolean isSuccess() {
		return super.isSuccess() && !isError() && mAccessToken.length() != 0;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getUid() {
		return mUid;
	}

	public long getExpiresIn() {
		return mExpiresIn;
	}
}

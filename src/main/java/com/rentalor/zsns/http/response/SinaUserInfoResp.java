/*
 * Reads the nickname after the base error fields. Success needs the inherited success check to
 * pass and an error code of 0, and a missing nickname stays empty.
 */
package com.rentalor.zsns.http.response;

import org.json.JSONObject;

/**
 * Sina users/show reply: the nickname from screen_name.
 */
public class SinaUserInfoResp extends SinaResp {

	private String mNickName = "";

	@Override
	protected void onSetDataFromJson(JSONObject jsonObject) throws Exception {
		super.onSetDataFromJson(jsonObject);
		mNickName = jsonObject.optString(RESP_PARAM_SINA_USER_NICKNAME, "");
	}

	@Override
	public boolean isSuccess() {
		return super.isSuccess() && !isError();
	}

	public String getNickName() {
		return mNickName;
	}
}

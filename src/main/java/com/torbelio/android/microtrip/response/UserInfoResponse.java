/*
 * Holds the UserInfo from an API reply, parsed by the helper after the base class reads the status
 * and info header, regardless of status.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.bean.UserInfo;
import com.torbelio.android.microtrip.helper.JsonParserHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoResponse extends QyerResponse implements Serializable {

	private UserInfo userInfo;

	@Override
	public void setDataFromJson(String jsonText) {
		super.setDataFromJson(jsonText);
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		userInfo = JsonParserHelper.parseUserInfo(jsonObj);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}

/*
 * Fills token and user from a login reply: the base class parses the common part first, and only
 * when isSuccess holds is the data object parsed by JsonParserHelper and its token and user copied
 * over.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.bean.AccessToken;
import com.torbelio.android.microtrip.bean.User;
import com.torbelio.android.microtrip.helper.JsonParserHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录结果: token和用户。登录失败时token为null。
 */
public class AccessTokenResponse extends QyerResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private AccessToken token;
	private User user;

	public AccessToken getToken() {
		return token;
	}

	public void setToken(AccessToken token) {
		this.token = token;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		// On failure token and user keep their earlier values, which are null for a new object.
		if (isSuccess()) {
			// getJSONObject throws JSONException if data is missing or is not an object.
			AccessTokenResponse resp = JsonParserHelper.parseAccessTokenResponse(jsonObj.getJSONObject("data"));
			token = resp.getToken();
			user = resp.getUser();
		}
	}
}

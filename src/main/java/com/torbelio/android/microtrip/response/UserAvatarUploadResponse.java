/*
 * Holds the UserAvatar from an upload reply, parsed by the helper after the base class reads the
 * status and info header, regardless of status.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.bean.UserAvatar;
import com.torbelio.android.microtrip.helper.JsonParserHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAvatarUploadResponse extends QyerResponse {
	private UserAvatar userAvatar;

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		userAvatar = JsonParserHelper.parseUserAvatar(jsonObj);
	}

	public UserAvatar getUserAvatar() {
		return userAvatar;
	}
}

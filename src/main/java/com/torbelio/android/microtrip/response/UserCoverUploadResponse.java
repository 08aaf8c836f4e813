/*
 * Holds the UserCover from an upload reply, parsed by the helper after the base class reads the
 * status and info header, regardless of status.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.bean.UserCover;
import com.torbelio.android.microtrip.helper.JsonParserHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCoverUploadResponse extends QyerResponse {
	private UserCover userCover;

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		userCover = JsonParserHelper.parseUserCover(jsonObj);
	}

	public UserCover getUserCover() {
		return userCover;
	}
}

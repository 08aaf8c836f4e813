/*
 * Holds one PushExtend object, filled either by parsing after the base status and info header or
 * directly through the setter.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.bean.PushExtend;
import com.torbelio.android.microtrip.helper.JsonParserHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushExtendResponse extends QyerResponse implements Serializable {
	
	private static final long serialVersionUID = 170224534825637513L;
	private PushExtend pushExtend;
	
	public PushExtend getPushExtend() {
		return pushExtend;
	}
	
	/**
	 * Lets a caller set or replace the value without any JSON.
	 */
	public void setPushExtend(PushExtend pushExtend) {
		this.pushExtend = pushExtend;
	}
	
	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		// Parsed regardless of status, and overwrites any value set earlier through the setter.
		pushExtend = JsonParserHelper.parsePushExtend(jsonObj);
	}
}

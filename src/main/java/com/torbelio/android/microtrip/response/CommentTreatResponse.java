/*
 * Reply with only the shared status and info header; the override adds nothing after the base
 * parse, so callers read isSuccess and getInfo.
 */
package com.torbelio.android.microtrip.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentTreatResponse extends QyerResponse implements Serializable
{
	private static final long	serialVersionUID	= -678481605000361512L;

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);

	}

}

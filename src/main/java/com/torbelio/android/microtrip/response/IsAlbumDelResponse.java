/*
 * Reads the status header through the base class, then a deletion flag through the helper from the
 * same JSON object.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.helper.JsonParserHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IsAlbumDelResponse extends QyerResponse implements Serializable
{
	private static final long	serialVersionUID	= 3586146206758494162L;
	private boolean isDel;
	
	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		// Read regardless of status; if setDataFromJson is never called, isDel keeps its default
		// false.
		isDel = JsonParserHelper.parseIsDel(jsonObj);
	}

	public boolean isDel() {
		return isDel;
	}
}

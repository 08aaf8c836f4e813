/*
 * Reply with only the status and info header; after the base parse it prints the whole JSON object
 * to standard output.
 */
package com.torbelio.android.microtrip.response;

import org.json.JSONException;
import org.json.JSONObject;

public class TripAlbumDelResponse extends QyerResponse {
	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		System.out.println("TripAlbumDelResponse json text = "+jsonObj.toString());
	}

}

/*
 * Holds TripPhoto entries: the base class reads status and info, then the helper parses the photo
 * list from the same object.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.helper.JsonParserHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TripPhotoResponse extends QyerResponse {
	private ArrayList<TripPhoto> tripPhotos;

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		// Parsed regardless of status; the field holds whatever list the helper returns.
		tripPhotos = JsonParserHelper.parseTripPhotoList(jsonObj);
	}

	public ArrayList<TripPhoto> getTripPhotos() {
		return tripPhotos;
	}
}

/*
 * Holds TripAlbum search results: the base class reads status and info, then the helper parses the
 * list from the same object.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.helper.JsonParserHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TripAlbumSearchResponse extends QyerResponse {
	
	private List<TripAlbum> tripAlbums;
	
	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		// Parsed regardless of status; the field is typed as List, not ArrayList.
		tripAlbums = JsonParserHelper.parseTripAlbumSearchList(jsonObj);
	}
	
	public List<TripAlbum> getTripAlbums() {
		return tripAlbums;
	}
	
}

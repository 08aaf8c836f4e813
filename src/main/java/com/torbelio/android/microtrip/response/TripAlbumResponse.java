/*
 * Holds TripAlbum entries: the base class reads status and info, then the helper parses the album
 * list from the same object.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.helper.JsonParserHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TripAlbumResponse extends QyerResponse {
	private ArrayList<TripAlbum> tripAlbums;

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		// Parsed regardless of status; the field holds whatever list the helper returns.
		tripAlbums = JsonParserHelper.parseCommentedAlbumList(jsonObj);
	}

	public ArrayList<TripAlbum> getTripAlbums() {
		return tripAlbums;
	}
}

package com.torbelio.android.microtrip.map.google;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.torbelio.android.microtrip.map.PoiMapActivity;

/**
 * Info window of the POI marker. The marker icon already is the rendered photo card and the
 * marker has no title, so both methods return null and no window is drawn.
 */
public class GoogleMapInfoWinAdapter implements GoogleMap.InfoWindowAdapter {

	public GoogleMapInfoWinAdapter(PoiMapActivity act) {
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}

// Stand-in for Google Play services maps (com.google.android.gms.maps.model), which no registry serves.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	public MarkerOptions position(LatLng latLng) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}

// Stand-in for Google Play services maps (com.google.android.gms.maps), which no registry serves.
// This device has no Play services, so getMap() answers null and the app uses osmdroid.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {

	public SupportMapFragment() {
	}

	public GoogleMap getMap() {
		return null;
	}
}

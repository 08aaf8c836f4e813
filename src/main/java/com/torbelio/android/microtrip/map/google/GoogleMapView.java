/*
 * Shows one point of interest on a Google map held in a support map fragment, with an info view
 * inflated into the same parent layout. The constructor only builds and attaches the info view.
 * checkValid must then run to fetch the map, wire its listeners and queue a one-shot layout
 * callback that centres the camera. moveToPoi and addMarkerToMap both use mMap and mLatLng, which
 * checkValid sets from the inherited mLat and mLng. So both depend on checkValid having returned
 * true.
 */
package com.torbelio.android.microtrip.map.google;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.map.PoiMapActivity;
import com.torbelio.android.microtrip.map.PoiMapView;

public class GoogleMapView extends PoiMapView implements GoogleMap.OnMarkerClickListener,
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener {

	/**
	 * Zoom passed to the camera in moveToPoi; the osmdroid view uses 18 for the same purpose.
	 */
	private final int MAP_LEVEL = 16;

	private GoogleMap mMap;
	private LatLng mLatLng;

	public GoogleMapView(PoiMapActivity act) {
		super(act);
		// Inflated without a root and added to the parent below; the drawing cache is enabled so
		// the view's rendering can be read back as a bitmap.
		mInfoView = act.getLayoutInflater().inflate(R.layout.poi_map_item, null);
		mInfoView.setDrawingCacheEnabled(true);
		initInfoView();
		mParent = (RelativeLayout) act.findViewById(R.id.poi_map_root_google);
		mParent.addView(mInfoView);

	}

	public boolean checkValid() {
		// getMap returns null while the map is unavailable; the method then reports false and
		// leaves every listener and mLatLng unset.
		mMap = ((SupportMapFragment) mAct.getSupportFragmentManager().findFragmentById(R.id.poi_map_fragment_google))
				.getMap();

		if (mMap == null) {
			return false;
		}

		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.setOnMarkerClickListener(this);
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setInfoWindowAdapter(new GoogleMapInfoWinAdapter(mAct));
		mMap.setOnInfoWindowClickListener(this);

		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.setMyLocationEnabled(false);
		mMap.setOnMapClickListener(this);

		// Captured once here, so moveToPoi and addMarkerToMap keep using these coordinates until
		// checkValid runs again, even if mLat or mLng change.
		mLatLng = new LatLng(mLat, mLng);

		// move the camera once the map view has been laid out
		final View mapView = mAct.getSupportFragmentManager().findFragmentById(R.id.poi_map_fragment_google).getView();
		// The camera can only be positioned after the fragment view has a size, hence waiting for
		// a global layout pass instead of moving now.
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					moveToPoi();
					// Unregistering after the first pass keeps later layouts from snapping the
					// camera back to the point after the user has panned.
					mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}

		return true;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the event to the map's default handling, which centres on the
		// marker and opens its info window.
		return false;// return false 显示Marker窗口
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	@Override
	protected void moveToPoi() {
		// Moves without animation, straight to zoom MAP_LEVEL centred on the point.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, MAP_LEVEL));
	}

	@Override
	protected void addMarkerToMap() {
		// Clearing first removes every earlier marker, so each call leaves exactly one marker on
		// the map.
		mMap.clear();
		MarkerOptions options = new MarkerOptions();
		options.position(mLatLng);
		options.icon(BitmapDescriptorFactory.fromBitmap(mBmpCache));
		options.draggable(false);
		mMap.addMarker(options);
	}

}

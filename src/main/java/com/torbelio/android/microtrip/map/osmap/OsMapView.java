/*
 * Shows one point of interest on an osmdroid MapView that the constructor creates in code and
 * stacks beneath the info view in the parent layout. The tile source is set on every resume.
 * moveToPoi zooms and scrolls so the point sits at the view centre. addMarkerToMap replaces all
 * overlays with one icon overlay holding a single item built from the inherited coordinates and
 * drawable. clearCurrMap resets the shared item list and overlay before each rebuild.
 */
package com.torbelio.android.microtrip.map.osmap;

import android.graphics.Point;
import android.widget.RelativeLayout;

import com.rentalor.util.LogMgr;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.map.PoiMapActivity;
import com.torbelio.android.microtrip.map.PoiMapView;

import java.util.ArrayList;

import microsoft.mappoint.TileSystem;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class OsMapView extends PoiMapView {

	/**
	 * Zoom range 0 to 18, 256-pixel tiles with a .png suffix; the remaining arguments are the base
	 * URLs tiles are fetched from.
	 */
	public static final OnlineTileSourceBase MAPQUESTOSM = new XYTileSource("MapquestOSM", ResourceProxy.string.mapquest_osm, 0, 18, 256,
			".png", "http://203.0.113.10/tiles/1.0.0/osm/", "http://203.0.113.10/tiles/1.0.0/osm/",
			"http://203.0.113.10/tiles/1.0.0/osm/", "http://203.0.113.10/tiles/1.0.0/osm/");

	public static final OnlineTileSourceBase MAPBOX = new XYTileSource("Mapbox", null, 0, 18, 256, ".png",
			"http://a.tiles.mapbox.com/v3/YOUR_MAP_ID/");

	private MapView mOsmv;
	private ItemizedOverlay<OverlayItem> mOverlay;
	private ArrayList<OverlayItem> mOverlayItems;

	private ResourceProxy mResourceProxy;

	private final int MAP_LEVEL = 18;

	public OsMapView(PoiMapActivity act) {
		super(act);

		mInfoView = act.getLayoutInflater().inflate(R.layout.poi_map_item, null);
		mInfoView.setDrawingCacheEnabled(true);
		initInfoView();

		mResourceProxy = new ResourceProxyImpl(act);

		mParent = (RelativeLayout) act.findViewById(R.id.poi_map_root);
		// 256 is the tile size in pixels, matching the tile sources above.
		mOsmv = new MapView(act, 256, mResourceProxy);

		RelativeLayout.LayoutParams mapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// The map is added before the info view, so the info view is drawn on top of it.
		mParent.addView(mOsmv, mapParams);
		mParent.addView(mInfoView);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// An IllegalArgumentException from setTileSource is only logged, leaving the view on
			// its previous tile source.
			mOsmv.setTileSource(MAPBOX);
		} catch (IllegalArgumentException e) {
			LogMgr.e(TAG, e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Creates the list on first use and empties it afterwards; dropping mOverlay means the next
	 * overlay is always built fresh around the emptied list.
	 */
	private void clearCurrMap() {
		if (mOverlayItems == null) {
			mOverlayItems = new ArrayList<OverlayItem>();
		}
		mOverlayItems.clear();
		mOverlay = null;
	}

	@Override
	protected void moveToPoi() {
		// The pixel math below reads getZoomLevel back, so it uses whatever level the controller
		// actually applied.
		mOsmv.getController().setZoom(MAP_LEVEL);

		// scroll so that the poi lies in the centre of the map
		Point p = TileSystem.LatLongToPixelXY(mLat, mLng, mOsmv.getZoomLevel(), null);
		int halfWorldSize = TileSystem.MapSize(mOsmv.getZoomLevel()) / 2;

		int dstX = p.x - halfWorldSize;
		int dstY = p.y - halfWorldSize;
		mOsmv.scrollTo(dstX, dstY);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mInfoView != null) {
			// Turning the cache off and destroying it releases the bitmap the info view holds for
			// drawing.
			mInfoView.setDrawingCacheEnabled(false);
			mInfoView.destroyDrawingCache();
		}
	}

	@Override
	protected void addMarkerToMap() {
		clearCurrMap();

		// Title and snippet are fixed strings; only the position and marker drawable vary between
		// calls.
		OverlayItem overLayitem = new OverlayItem("ch", "en", new GeoPoint(mLat, mLng));

		overLayitem.setMarker(mDrawable);

		mOverlayItems.add(overLayitem);

		mOverlay = new ItemizedIconOverlay<OverlayItem>(mOverlayItems, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
			@Override
			public boolean onItemSingleTapUp(int index, OverlayItem item) {
				// Returning true consumes single taps on the item; long presses return false and
				// pass on to other handlers.
				return true;
			}

			@Override
			public boolean onItemLongPress(int index, OverlayItem item) {
				return false;
			}
		}, mResourceProxy);

		mOsmv.setMultiTouchControls(true);
		// Clearing before adding keeps exactly one overlay on the map, whatever earlier calls left
		// behind.
		mOsmv.getOverlays().clear();
		mOsmv.getOverlays().add(mOverlay);
	}
}

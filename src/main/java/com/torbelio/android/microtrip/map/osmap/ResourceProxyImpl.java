/*
 * Supplies osmdroid's strings, bitmaps and drawables from the app's own resources first. Each
 * lookup reflects on the generated R.string or R.drawable class for a field named exactly like the
 * osmdroid enum constant, reads its id and loads it. Any exception on that path falls back to the
 * library's default resource. OsMapView passes an instance to its map view and icon overlay.
 */
package com.torbelio.android.microtrip.map.osmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.torbelio.android.microtrip.R;

import java.lang.reflect.Field;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;

public class ResourceProxyImpl extends DefaultResourceProxyImpl {

	private final Context mContext;

	public ResourceProxyImpl(final Context pContext) {
		super(pContext);
		this.mContext = pContext;
	}

	/**
	 * Looks up an app string resource of the same name, falling back to the default.
	 */
	@Override
	public String getString(final ResourceProxy.string pResId) {
		try {
			// For example, ResourceProxy.string.mapquest_osm is looked up as
			// R.string.mapquest_osm; if the app declares no such field, getDeclaredField throws,
			// the catch swallows it and the default string is returned.
			final Field field = R.string.class.getDeclaredField(pResId.name());
			final int id = field.getInt(null);
			return this.mContext.getString(id);
		} catch (Exception e) {
		}
		return super.getString(pResId);
	}

	@Override
	public Bitmap getBitmap(final ResourceProxy.bitmap pResId) {
		try {
			final Field field = R.drawable.class.getDeclaredField(pResId.name());
			final int id = field.getInt(null);
			return BitmapFactory.decodeResource(this.mContext.getResources(), id);
		} catch (Exception e) {
		}

		return super.getBitmap(pResId);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Drawable getDrawable(final ResourceProxy.bitmap pResId) {
		try {
			final Field field = R.drawable.class.getDeclaredField(pResId.name());
			final int id = field.getInt(null);
			// This getDrawable overload is deprecated, hence the suppression above.
			return this.mContext.getResources().getDrawable(id);
		} catch (Exception e) {
		}
		return super.getDrawable(pResId);
	}

}

package com.torbelio.android.microtrip;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

/** The phone's gallery (host's part): MediaStore image rows in bucket "Camera" over files the test wrote. */
public class Gallery extends ContentProvider {
	private static final List<String> sFiles = new ArrayList<String>();

	/** Registers the gallery for authority "media" holding these files, with ids 1, 2, ... */
	public static void hold(String... files) {
		sFiles.clear();
		sFiles.addAll(Arrays.asList(files));
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < sFiles.size(); i++) {
			String id = String.valueOf(i + 1);
			// the only selection asked for is "_id=?"
			if (args == null || args[0].equals(id)) {
				c.newRow().add(Media._ID, id).add(Media.DATA, sFiles.get(i)).add(Media.BUCKET_DISPLAY_NAME, "Camera");
			}
		}
		return c;
	}

	public boolean onCreate() {
		return true;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

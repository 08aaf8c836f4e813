/*
 * Reuses the sync lead dialog's layout and tap-to-close behavior, changing only the string
 * resource it shows.
 */
package com.torbelio.android.microtrip.dialog;

import android.content.Context;

import com.torbelio.android.microtrip.R;

/**
 * 删除引导: 提示长按游记可以删除, 点击任意处关闭
 */
public class TripAlbumDelLeadDialog extends TripAlbumSyncLeadDialog {

	public TripAlbumDelLeadDialog(Context context) {
		super(context, R.string.lead_trip_album_del);
	}
}

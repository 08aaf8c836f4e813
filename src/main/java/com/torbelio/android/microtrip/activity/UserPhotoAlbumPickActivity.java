/*
 * Reuses the album list but opens the single-photo picker for the tapped album, so it needs no
 * photo total, trip album or cover flag extras.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;

import com.torbelio.android.microtrip.bean.PhotoAibum;

/**
 * 选择头像/封面用的手机相册列表: 单选一张照片, 返回 "photoItem"
 */
public class UserPhotoAlbumPickActivity extends PhotoAlbumPickActivity {

	public static Intent newInstance(Activity activity) {
		return new Intent(activity, UserPhotoAlbumPickActivity.class);
	}

	@Override
	protected Intent getPhotoItemPickIntent(PhotoAibum aibum) {
		return UserPhotoItemPickActivity.newInstance(this, aibum);
	}
}

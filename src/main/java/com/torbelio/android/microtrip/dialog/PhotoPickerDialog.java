/*
 * Dialog offering two choices, camera or album, that forwards a tap on either row to a single
 * OnPickClickListener.
 */
package com.torbelio.android.microtrip.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbelio.android.microtrip.R;

/**
 * 从相册选择或者拍照获取照片
 */
public class PhotoPickerDialog extends BaseDialog {

	private OnPickClickListener	mPhotoPickClickLisn;

	private int					mTitleRid	= -1;

	public interface OnPickClickListener {
		public void onPickCameraClick(BaseDialog dialog);

		public void onPickAlbumClick(BaseDialog dialog);
	}

	public PhotoPickerDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_pick_photo_options);
		initContentView();
	}

	private void initContentView() {
		// One handler serves both rows and tells them apart by view id. It reads the listener
		// field at click time, so a listener set after the dialog is created still receives
		// clicks.
		final View.OnClickListener clickLisn = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPhotoPickClickLisn != null) {
					if (v.getId() == R.id.rlPickFromCamera) {
						mPhotoPickClickLisn.onPickCameraClick(PhotoPickerDialog.this);
					} else if (v.getId() == R.id.rlPickFromAlbum) {
						mPhotoPickClickLisn.onPickAlbumClick(PhotoPickerDialog.this);
					}
				}
			}
		};
		// Only a positive resource id replaces the title, so the default -1 keeps the layout's
		// title.
		if (mTitleRid > 0) {
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(mTitleRid);
		}

		findViewById(R.id.rlPickFromCamera).setOnClickListener(clickLisn);
		findViewById(R.id.rlPickFromAlbum).setOnClickListener(clickLisn);
	}

	/**
	 * The title id is read only during creation, so call this before the dialog is first created.
	 */
	public void setTextTitle(int titleTextRid) {
		this.mTitleRid = titleTextRid;
	}

	public void setOnPickClickListener(OnPickClickListener lisn) {
		this.mPhotoPickClickLisn = lisn;
	}
}

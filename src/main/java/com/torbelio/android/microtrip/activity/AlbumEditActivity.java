/*
 * Edits a trip album's title and description and returns the trimmed texts as "title" and "desc"
 * extras with RESULT_OK; the TripAlbum itself is not changed. initView prefills the fields from
 * tripAlbum, which initData reads from the intent, so initData has to run first.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.TripAlbum;

public class AlbumEditActivity extends QyerBaseActivity {

	private LinearLayout flTitleEditDiv;
	private EditText mEtTitle;
	private EditText mEtDesc;

	private TripAlbum tripAlbum;

	public static Intent newInstance(Activity context, TripAlbum tripAlbum) {
		Intent intent = new Intent(context, AlbumEditActivity.class);
		intent.putExtra("tripAlbum", tripAlbum);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_edit);
	}

	@Override
	protected void initView() {
		super.initView();
		// The left icon cancels and the right check mark confirms; both are handled in
		// handleTitleBarEvent.
		setTitleBar(R.drawable.ic_cancel, null, R.drawable.ic_duihao);
		flTitleEditDiv = (LinearLayout) findViewById(R.id.flTitleEditDiv);
		flTitleEditDiv.setVisibility(View.VISIBLE);
		mEtTitle = (EditText) findViewById(R.id.etTitle);
		findViewById(R.id.btnTitleClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtTitle.setText("");
			}
		});
		mEtDesc = (EditText) findViewById(R.id.etDesc);

		mEtTitle.setText(tripAlbum.getTitle());
		mEtDesc.setText(tripAlbum.getDescription());
		mEtTitle.requestFocus();
	}

	@Override
	protected void onViewClick(View view) {

	}

	@Override
	protected void initData() {
		tripAlbum = (TripAlbum) getIntent().getSerializableExtra("tripAlbum");
	}

	@Override
	protected void handleTitleBarEvent(int buttonEvent) {
		switch (buttonEvent) {
		case TITLE_BAR_LEFT_VIEW_CLICK:
			// Cancelling returns no extras, so the caller keeps the album as it was.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case TITLE_BAR_RIGHT_VIEW_CLICK:
			String desc = mEtDesc.getText().toString().trim();
			String title = mEtTitle.getText().toString().trim();

			// Checked in this order after trimming: a 201-character description fails first, then
			// a 16-character title, then a title that was all spaces and trims to empty.
			if (desc.length() > 200) {
				showToast("微游记描述最多200字");
			} else if (title.length() > 15) {
				showToast("微游记主题最多15字");
			} else if (title.length() == 0) {
				showToast("请输入微游记标题");
			} else {
				// Only the texts go back; applying them to the album is left to the caller.
				Intent intent = new Intent();
				intent.putExtra("title", title);
				intent.putExtra("desc", desc);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}
}

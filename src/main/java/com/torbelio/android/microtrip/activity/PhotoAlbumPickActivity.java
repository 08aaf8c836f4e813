/*
 * First step of a photo pick. Lists gallery images grouped by bucket name and opens the photo
 * picker for the tapped album, passing on the photo total, trip album and cover flag from the
 * caller. On an OK result it hands the picker's data back unchanged and closes. Subclasses replace
 * the second step through getPhotoItemPickIntent.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.adapter.PhotoAlbumAdapter;
import com.torbelio.android.microtrip.bean.PhotoAibum;
import com.torbelio.android.microtrip.bean.PhotoItem;
import com.torbelio.android.microtrip.bean.TripAlbum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 手机相册列表: 按bucket分组的图库图片, 点击进入照片选择, 选择结果原样返回给调用者
 */
public class PhotoAlbumPickActivity extends QyerBaseActivity {

	/**
	 * This is the only request code used, so any other result is ignored.
	 */
	private static final int REQUEST_PICK_PHOTO_ITEM = 0;

	private PhotoAlbumAdapter mAdapter;

	public static Intent newInstance(Activity activity, int photoTotal, TripAlbum tripAlbum, boolean setCover) {
		Intent intent = new Intent(activity, PhotoAlbumPickActivity.class);
		intent.putExtra("photoTotal", photoTotal);
		intent.putExtra("tripAlbum", tripAlbum);
		intent.putExtra("setCover", setCover);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album_pick);
	}

	@Override
	protected void initData() {
		mAdapter = new PhotoAlbumAdapter();
		mAdapter.setData(loadPhotoAibums());
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleBar(R.drawable.ic_cancel, getString(R.string.title_photo_album_pick), null);
		ListView lv = (ListView) findViewById(R.id.lvPhotoAlbum);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picker is started for a result, so the choice comes back through
				// onActivityResult.
				startActivityForResult(getPhotoItemPickIntent(mAdapter.getItem(position)), REQUEST_PICK_PHOTO_ITEM);
			}
		});
	}

	/**
	 * 照片选择页面, 子类可替换
	 */
	protected Intent getPhotoItemPickIntent(PhotoAibum aibum) {
		return PhotoItemPickActivity.newInstance(this, aibum, getIntent().getIntExtra("photoTotal", 0),
				(TripAlbum) getIntent().getSerializableExtra("tripAlbum"), getIntent().getBooleanExtra("setCover", false));
	}

	/**
	 * Groups the gallery images by bucket, newest first, so each album's cover is its newest image.
	 */
	private ArrayList<PhotoAibum> loadPhotoAibums() {
		// Insertion order is kept, so albums follow the order of their newest image. Rows A1, B1,
		// A2 give album A, holding A1 and A2, then album B.
		Map<String, PhotoAibum> aibums = new LinkedHashMap<String, PhotoAibum>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		// A null cursor leaves the album list empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 2 is the bucket name, 0 the id and 1 the file path, in the order of the
				// projection above.
				String name = cursor.getString(2);
				PhotoAibum aibum = aibums.get(name);
				if (aibum == null) {
					aibum = new PhotoAibum(name);
					aibums.put(name, aibum);
				}
				aibum.getBitList().add(new PhotoItem(cursor.getInt(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return new ArrayList<PhotoAibum>(aibums.values());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves this list open, so the user can choose another album.
		if (requestCode == REQUEST_PICK_PHOTO_ITEM && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void handleTitleBarEvent(int clickEvent) {
		// Only the left title button, shown as the cancel icon, is handled, and it closes without
		// setting a result.
		if (clickEvent == TITLE_BAR_LEFT_VIEW_CLICK) {
			finish();
		}
	}

	@Override
	protected void onViewClick(View view) {
	}
}

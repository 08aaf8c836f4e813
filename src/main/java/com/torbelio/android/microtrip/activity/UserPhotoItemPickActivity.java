/*
 * Lets the user pick one photo from an album passed in the launching intent, and returns that
 * photo as the activity result. initData reads the album from the "aibum" extra, and initView
 * binds the album's photo list to a grid, so initView relies on aibum already being set. The
 * grid's click listener keeps at most one PhotoItem selected, mirrors it in choosedPhotoItem and
 * refreshes the adapter. The right title-bar button then returns that item under "photoItem" with
 * RESULT_OK.
 */
package com.torbelio.android.microtrip.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.adapter.PhotoItemAdapter;
import com.torbelio.android.microtrip.bean.PhotoAibum;
import com.torbelio.android.microtrip.bean.PhotoItem;

import java.util.List;

public class UserPhotoItemPickActivity extends QyerBaseActivity {
	private TextView mTvChooseNum;
	private GridView mGridView;
	/**
	 * Holds the currently selected item, or null when nothing is selected; it is the only thing
	 * the confirm button reads.
	 */
	private PhotoItem choosedPhotoItem;
	private PhotoAibum aibum;
	private PhotoItemAdapter adapter;

	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The listener toggles the tapped item and then clears the flag on every other item,
			// so at most one item in the shared list is selected. For example, tapping item 3
			// while item 1 is selected selects 3 and clears 1; tapping 3 again clears it and sets
			// choosedPhotoItem to null.
			List<PhotoItem> photoItems = aibum.getBitList();
			if (photoItems.get(position).isSelect()) {
				photoItems.get(position).setSelect(false);
				choosedPhotoItem = null;
			} else {
				photoItems.get(position).setSelect(true);
				choosedPhotoItem = aibum.getBitList().get(position);
			}
			for (int i = 0; i < photoItems.size(); i++) {
				if(i != position){
					photoItems.get(i).setSelect(false);
				}
			}
			// The adapter reads isSelect from these same list objects, so it must redraw after the
			// flags change.
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Builds the launching intent, storing the album under the key that initData reads back.
	 */
	public static Intent newInstance(Context context, PhotoAibum aibum) {
		Intent intent = new Intent(context, UserPhotoItemPickActivity.class);
		intent.putExtra("aibum", aibum);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_item_pick);
	}

	@Override
	protected void initData() {
		aibum = (PhotoAibum) getIntent().getExtras().get("aibum");
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleBar(R.drawable.ic_cancel, "选择照片", R.drawable.ic_duihao);
		mTvChooseNum = (TextView) findViewById(R.id.photo_album_chooseNum);
		mGridView = (GridView) findViewById(R.id.photo_gridview);
		adapter = new PhotoItemAdapter();
		adapter.setData(aibum.getBitList());
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(gvItemClickListener);
	}

	@Override
	protected void onViewClick(View v) {

	}

	@Override
	protected void handleTitleBarEvent(int clickEvent) {
		switch (clickEvent) {
		case TITLE_BAR_RIGHT_VIEW_CLICK:
			// Pressing confirm with nothing picked shows a toast and keeps the screen open, so no
			// empty result is ever returned.
			if(choosedPhotoItem != null){
				Intent intentRes = new Intent();
				intentRes.putExtra("photoItem", choosedPhotoItem);
				setResult(RESULT_OK, intentRes);
				finish();
			}else{
				showToast("请选择照片");
			}
			break;
		case TITLE_BAR_LEFT_VIEW_CLICK:
			finish();
			break;
		}
	}
}

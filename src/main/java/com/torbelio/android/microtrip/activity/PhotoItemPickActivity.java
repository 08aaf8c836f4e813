/*
 * Lets the user tick photos from one device album, up to 500 in total, and returns the picks as
 * trip photos. The count starts from the caller's photoTotal plus the items already selected in
 * this album, so the limit covers photos chosen elsewhere. Taps toggle an item's select flag and
 * update the counter. Confirming collects the flagged items in list order and converts them, with
 * or without cover handling, into the "choosedTripPhotos" result.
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
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;

import java.util.ArrayList;
import java.util.List;

/**  完成photoitem 的选择 组装tripphoto数据*/
public class PhotoItemPickActivity extends QyerBaseActivity {
	private PhotoAibum aibum;
	private TextView mTvChooseNum;
	private int chooseNum = 0;
	private TripAlbum tripAlbum;
	/**
	 * Upper bound on chooseNum, which includes photos the caller already holds, not only those in
	 * this album.
	 */
	private int max=500;
    private boolean setCover;//是否需要出现设为封面
	public static Intent newInstance(Context context, PhotoAibum aibum,int photoTotal,TripAlbum tripAlbum,boolean setCover) {
		Intent intent = new Intent(context, PhotoItemPickActivity.class);
		intent.putExtra("aibum", aibum);
		intent.putExtra("photoTotal", photoTotal);
		intent.putExtra("tripAlbum", tripAlbum);
		intent.putExtra("setCover", setCover);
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
		chooseNum = getIntent().getExtras().getInt("photoTotal");
		tripAlbum=(TripAlbum) getIntent().getSerializableExtra("tripAlbum");
		setCover=getIntent().getBooleanExtra("setCover", false);
		
		// Adds items already flagged in the passed album. Example: photoTotal 490 with 5
		// preselected gives 495, so only 5 more taps are allowed.
		for (int i = 0; i < aibum.getBitList().size(); i++) {
			if (aibum.getBitList().get(i).isSelect())
				chooseNum++;
		}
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
		mTvChooseNum.setText(String.valueOf(chooseNum));
	}

	@Override
	protected void onViewClick(View view) {
	}

	// GridView
	private GridView mGridView;
	private PhotoItemAdapter adapter;
	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// At 500 only a tap on an unselected photo is refused; a deselect always goes through.
			if (chooseNum >= max && !aibum.getBitList().get(position).isSelect()) {
				showToast("最多500张照片");
			} else {
				if (aibum.getBitList().get(position).isSelect()) {
					aibum.getBitList().get(position).setSelect(false);
					chooseNum--;
				} else {
					aibum.getBitList().get(position).setSelect(true);
					chooseNum++;
				}
				// The counter and the grid are refreshed only after a toggle; a refused tap
				// changes neither.
				mTvChooseNum.setText(String.valueOf(chooseNum));
				adapter.notifyDataSetChanged();
			}
		}
	};
    private ArrayList<PhotoItem> choosedPhotoItems;//选中图部提交

	@Override
	protected void handleTitleBarEvent(int clickEvent) {
		switch (clickEvent) {
		case TITLE_BAR_RIGHT_VIEW_CLICK:
			// chooseNum includes photoTotal, so this passes whenever the caller already had
			// photos, even if nothing in this album is flagged.
			if (chooseNum > 0) {
				choosedPhotoItems=new ArrayList<PhotoItem>();
				List<PhotoItem> list=aibum.getBitList();
				for(int i=0;i<list.size();i++){
					if(list.get(i).isSelect()){
						choosedPhotoItems.add(list.get(i));
					}
				}
				Intent intentRes=new Intent();
				if(setCover){
				// setCover picks the converter that keeps the set-as-cover option; the other
				// leaves it out.
				intentRes.putExtra("choosedTripPhotos", SerializeDataHelper.getInstance().changePhotoItemToTripPhoto(choosedPhotoItems));
				}else{
					intentRes.putExtra("choosedTripPhotos", SerializeDataHelper.getInstance().changePhotoItemToTripPhotoWithoutCover(choosedPhotoItems));
				}
				setResult(RESULT_OK, intentRes);
				finish();
			}
			break;
		case TITLE_BAR_LEFT_VIEW_CLICK:
			// Finishing without setResult returns RESULT_CANCELED to the caller.
			finish();
			break;
		}

	}

}

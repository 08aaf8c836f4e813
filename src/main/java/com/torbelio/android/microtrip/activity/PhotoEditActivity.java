/*
 * Edits a photo's description, up to 140 characters after trimming, and returns it to the caller.
 * If the album has not been uploaded yet, only the stored not-uploaded photo is changed. Otherwise
 * the album is flagged for upload and the photo for a description change before both are saved.
 * The caller receives the new text and the photo's local id.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;

public class PhotoEditActivity extends QyerBaseActivity{

	private EditText	mEtTitle;
	private EditText	mEtDesc;
	private TripAlbum tripAlbum;
	private TripPhoto tripPhoto;
	
	int max=140;
	
	public static Intent newInstance(Activity activity,TripAlbum tripAlbum,TripPhoto tripPhoto) {
		Intent intent = new Intent(activity, PhotoEditActivity.class);
		intent.putExtra("tripAlbum", tripAlbum);
		 // The key "tripAPhoto" must match the one read in initData.
		 intent.putExtra("tripAPhoto", tripPhoto);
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
		setTitleBar(R.drawable.ic_cancel, null, R.drawable.ic_duihao);

		mEtTitle = (EditText) findViewById(R.id.etTitle);
		// The album-edit layout is reused, with its title field hidden, so only the description is
		// editable.
		mEtTitle.setVisibility(View.GONE);

		mEtDesc = (EditText) findViewById(R.id.etDesc);
		// Relies on initData having already read tripPhoto from the intent.
		mEtDesc.setText(tripPhoto.getTripPhotoDesc());
		mEtDesc.setHint("请输入140字以内的描述");
	}

	@Override
	protected void onViewClick(View view) {
	}

	@Override
	protected void initData() {
		tripPhoto=(TripPhoto) getIntent().getSerializableExtra("tripAPhoto");
		tripAlbum=(TripAlbum) getIntent().getSerializableExtra("tripAlbum");
	}

	@Override
	protected void handleTitleBarEvent(int buttonEvent) {
		switch (buttonEvent) {
		case TITLE_BAR_RIGHT_VIEW_CLICK:// done
			String desc=mEtDesc.getText().toString().trim();
			// The length is checked after trimming. Example: 141 characters are refused with a
			// toast, while 140 are accepted.
			if(desc.length()>max){
				showToast("输入内容要在"+max+"字以内");	
			}else{
				tripPhoto.setTripPhotoDesc(desc);
				if(tripAlbum.isNeedCreateTripAlbum()){//相册没有上传
					//修改数据库 
					SerializeDataHelper.getInstance().updataNotuploadTripPhoto(tripAlbum, tripPhoto);
				}else{
				    // For an already uploaded album, both flags are set before each object is
				    // saved, so the stored copies carry them.
				    tripAlbum.setNeedUpload(true);
					SerializeDataHelper.getInstance().updataOwnTripAlbum(tripAlbum);
					tripPhoto.setNeedChangeDesc(true);
					//修改数据库 
					SerializeDataHelper.getInstance().updataOwnTripPhoto(tripAlbum, tripPhoto);
				}			
				//回调信息
				Intent intent = new Intent();
				intent.putExtra("desc", desc);
				// The local id tells the caller which photo's description changed.
				intent.putExtra("tripPhotoChengedDescId", tripPhoto.getLocalPhotoId());

				setResult(RESULT_OK, intent);
				finish();
			}

			break;
		case TITLE_BAR_LEFT_VIEW_CLICK:// cancel
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

}

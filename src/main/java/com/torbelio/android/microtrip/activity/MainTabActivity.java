/*
 * Hosts two fragments defined in the layout and switches between them from the bottom buttons by
 * hiding one and showing the other. It also launches the add-trip flow, whose result decides which
 * trip photo list opens. If no album comes back, a new local album is created and saved as not
 * uploaded. An existing album either opens directly or, if it still needs creating, first gets its
 * stored not-uploaded photos merged in. The back key must be released twice within 2 seconds to
 * finish; a Handler message clears the pending-exit flag.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.rentalor.activity.ExFragmentActivity;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.fragment.HotTripFragment;
import com.torbelio.android.microtrip.fragment.UserTripFragment;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;

import java.util.ArrayList;
import java.util.UUID;

public class MainTabActivity extends ExFragmentActivity {

	/**
	 * CONFIG
	 */
	private final int MSG_WHAT_CANCEL_EXIT = 0;

	/**
	 * UI
	 */
	private ImageButton mIbHotTrip;
	private ImageButton mIbAddTrip;
	private ImageButton mIbMinePage;
	private HotTripFragment mHotTripFragment;
	private UserTripFragment mMinePageFragment;

	/**
	 * Data
	 */
	private boolean mPreExit;
	private Handler mHandler;

	/**
	 * Fragment
	 */
	private FragmentManager fragmentManager;
	/**
	 * Holds only the latest transaction. Each switch begins a new one, because a committed
	 * transaction cannot be committed again.
	 */
	private FragmentTransaction fragmentTransaction;

	/**
	 * Intent for starting this activity
	 * 
	 * @param activity
	 */
	public static Intent newInstance(Activity activity) {
		Intent intent = new Intent(activity, MainTabActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);

		initFragments();
	}

	/**
	 * Both fragments come from the layout, so this must run after setContentView. Hiding both and
	 * showing the hot-trip one in a single commit sets the initial tab.
	 */
	private void initFragments() {
		fragmentManager = getSupportFragmentManager();
		mHotTripFragment = (HotTripFragment) fragmentManager
				.findFragmentById(R.id.fragement_hot_trip);
		mMinePageFragment = (UserTripFragment) fragmentManager
				.findFragmentById(R.id.fragement_mine_page);
		fragmentTransaction = fragmentManager.beginTransaction()//
				.hide(mHotTripFragment).hide(mMinePageFragment);
		fragmentTransaction.show(mHotTripFragment).commit();
	}

	@Override
	protected void initData() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onHandlerMsgCallback(msg);
			}
		};
	}

	@Override
	protected void initView() {

		mIbHotTrip = (ImageButton) findViewById(R.id.buttonHotTrip);
		mIbHotTrip.setOnClickListener(this);

		mIbAddTrip = (ImageButton) findViewById(R.id.buttonAddTrip);
		mIbAddTrip.setOnClickListener(this);

		mIbMinePage = (ImageButton) findViewById(R.id.buttonMinePage);
		mIbMinePage.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View view) {

		// Each switch hides only the other fragment and swaps both button icons between pressed
		// and normal to mark the visible tab.
		if (view == mIbHotTrip) {
			fragmentTransaction = fragmentManager.beginTransaction()//
					.hide(mMinePageFragment);
			fragmentTransaction.show(mHotTripFragment).commit();
			mIbHotTrip.setImageResource(R.drawable.ic_main_tab_hot_trip_pressed);
			mIbMinePage.setImageResource(R.drawable.ic_main_tab_mine_page_normal);
		} else if (view == mIbAddTrip) {
			onUmengEvent("mainClickADD");
			startAddTrip();
		} else if (view == mIbMinePage) {
			fragmentTransaction = fragmentManager.beginTransaction()//
					.hide(mHotTripFragment);
			fragmentTransaction.show(mMinePageFragment).commit();
			mIbHotTrip
					.setImageResource(R.drawable.ic_main_tab_hot_trip_normal);
			mIbMinePage
					.setImageResource(R.drawable.ic_main_tab_mine_page_pressed);
		}
	}

	@Override
	protected void handleTitleBarEvent(int clickEvent) {
		switch (clickEvent) {
		case TITLE_BAR_RIGHT_VIEW_CLICK:
			showToast("SEARCH TRIP");
			break;

		default:
			break;
		}
	}

	/**
	 * Only REQUEST_CODE_PICK_PHOTO, used by startAddTrip, is handled in onActivityResult. Results
	 * for REQUEST_CODE_NEW_TRIP reach the default case.
	 */
	public static final int REQUEST_CODE_PICK_PHOTO = 0;
	public static final int REQUEST_CODE_NEW_TRIP = 1;

	public void startTripListActivity(TripAlbum tripAlbum) {
		startActivity(TripPhotoListActivity.newInstance(this, tripAlbum,
				TripPhotoListActivity.FROM_TYPE_ONLINE_TRIP));
	}

	public void startTripListActivity(TripAlbum tripAlbum,
			ArrayList<TripPhoto> tripPhotos) {
		startActivity(TripPhotoListActivity.newInstance(this, tripAlbum,
				tripPhotos, TripPhotoListActivity.FROM_TYPE_ONLINE_TRIP));
	}

	public void startTripListActivityWithNewTrip(TripAlbum tripAlbum,
			ArrayList<TripPhoto> tripPhotos) {
		startActivityForResult(TripPhotoListActivity.newInstance(this,
				tripAlbum, tripPhotos, TripPhotoListActivity.FROM_TYPE_NEW_TRIP),
				REQUEST_CODE_NEW_TRIP);
	}

	public void startTripListActivityAndPickPhotos(TripAlbum tripAlbum) {
		Intent i = TripPhotoListActivity.newInstance(this, tripAlbum,
				TripPhotoListActivity.FROM_TYPE_ONLINE_TRIP);
		// The true "addPhotos" extra is all that separates the PickPhotos variants from the plain
		// launches.
		i.putExtra("addPhotos", true);
		startActivity(i);
	}

	public void startTripListActivityAndPickPhotos(TripAlbum tripAlbum,
			ArrayList<TripPhoto> tripPhotos) {
		Intent i = TripPhotoListActivity.newInstance(this, tripAlbum,
				tripPhotos, TripPhotoListActivity.FROM_TYPE_ONLINE_TRIP);
		i.putExtra("addPhotos", true);
		startActivity(i);
	}

	public void startTripListActivityWithNewTripAndPickPhotos(
			TripAlbum tripAlbum, ArrayList<TripPhoto> tripPhotos) {
		Intent i = TripPhotoListActivity.newInstance(this, tripAlbum,
				tripPhotos, TripPhotoListActivity.FROM_TYPE_NEW_TRIP);
		i.putExtra("addPhotos", true);
		startActivityForResult(i, REQUEST_CODE_NEW_TRIP);
	}

	private void startAddTrip() {
		startActivityForResult(AddTrip3Activity.newInstance(this),
				REQUEST_CODE_PICK_PHOTO);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_stay);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_PICK_PHOTO:
			switch (resultCode) {
			case RESULT_OK:
				Log.d("Qyer_LogManager", "pick photos RESULT OK");
				// Starts empty and is passed on in every branch. Only the merged not-uploaded
				// photos can fill it.
				ArrayList<TripPhoto> choosedTripPhoto = new ArrayList<TripPhoto>();
				TripAlbum tripAlbumSelcted = (TripAlbum) data
						.getSerializableExtra("tripAlbumSelced");
				if (tripAlbumSelcted == null) {
					Log.d("Qyer_LogManager",
							"Qyer_LogManager, create new TripAlbum");
					tripAlbumSelcted = new TripAlbum();
					// The new album's title is a fixed prefix plus the current date as yyyyMMdd,
					// and its local id is a random UUID. Its photo count is "0" because the list
					// is still empty. It is stored as not uploaded before its list screen opens.
					tripAlbumSelcted.setTitle("未命名微游记"
							+ DateFormat.format("yyyyMMdd",
									System.currentTimeMillis()));
					tripAlbumSelcted.setNeedUpload(true);
					tripAlbumSelcted.setCreateTime(System.currentTimeMillis());
					tripAlbumSelcted.setLocalTripAlbumId(UUID.randomUUID()
							.toString());
					tripAlbumSelcted.setPhotoNum(String
							.valueOf(choosedTripPhoto.size()));
					SerializeDataHelper.getInstance().insertNotuploadTripAlbum(
							tripAlbumSelcted);
					startTripListActivityWithNewTripAndPickPhotos(
							tripAlbumSelcted, choosedTripPhoto);
				} else {
					Log.d("Qyer_LogManager", "selected old TripAlbum");
					// An album that needn't be created opens as an online trip with no result
					// expected. Otherwise its saved not-uploaded photos, if any, are added, the
					// merged list is saved back, and it opens as a new trip.
					if (!tripAlbumSelcted.isNeedCreateTripAlbum()) {
						startTripListActivityAndPickPhotos(tripAlbumSelcted,
								choosedTripPhoto);
					} else {
						ArrayList<TripPhoto> tripPhotosNotupload = SerializeDataHelper
								.getInstance().getNotuploadTripPhotoList(
										tripAlbumSelcted);
						if (tripPhotosNotupload != null) {
							choosedTripPhoto.addAll(tripPhotosNotupload);
						}
						SerializeDataHelper
								.getInstance()
								.saveNotuploadTripPhotoList(tripAlbumSelcted,
										choosedTripPhoto);
						startTripListActivityWithNewTripAndPickPhotos(
								tripAlbumSelcted, choosedTripPhoto);
					}
				}
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	private void onHandlerMsgCallback(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_CANCEL_EXIT:
			mPreExit = false;
			break;
		}
	}

	/**
	 * Only the back key's ACTION_UP is consumed here; every other event, including back's
	 * ACTION_DOWN, takes the default dispatch. The first release shows a tip, sets mPreExit and
	 * schedules its reset after 2000 ms. A second release before then cancels that message and
	 * finishes.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (mPreExit) {
				mHandler.removeMessages(MSG_WHAT_CANCEL_EXIT);
				finish();
			} else {
				showToast(R.string.toast_exit_tip);
				mHandler.sendEmptyMessageDelayed(MSG_WHAT_CANCEL_EXIT, 2000);
				mPreExit = true;
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
}

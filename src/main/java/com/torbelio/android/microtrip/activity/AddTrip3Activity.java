/*
 * Shows the user's trip albums and returns the tapped one, or null for a new trip, to the caller
 * as the "tripAlbumSelced" extra with RESULT_OK. initView wires up the list and the button, then
 * starts ProgressTask, which fills the shared tripAlbums list and the adapter from the local
 * cache. A logged-in user may have an empty cached album list. In that case the task returns
 * false, and onPostExecute shows a loading dialog and asks the server for the list.
 * onHttpTaskSuccess then merges the reply into the cache and reruns the task with a parameter, so
 * the cache is used even if it is still empty.
 */
package com.torbelio.android.microtrip.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalor.http.response.HttpTaskResponse;
import com.rentalor.util.CollectionUtil;
import com.rentalor.view.NoCacheListView;
import com.torbelio.android.microtrip.MicroTripApplication;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.adapter.TripAlbumPickAdapter;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.helper.TripAlbumListComparator;
import com.torbelio.android.microtrip.helper.TripAlbumSyncHelper;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.TripAlbumResponse;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 选择添加的相册
 */
public class AddTrip3Activity extends QyerBaseActivity {

	private Button mBtnNewTrip;
	private NoCacheListView mLvTripAlbums;
	private TextView mTvSelect;// 所有相册页面列表头部的"选择添加的相册"
	/**
	 * Filled by ProgressTask off the UI thread and indexed by the item click handler. When a user
	 * is logged in it holds own albums followed by not-uploaded ones, then sorted; when logged out
	 * it holds only not-uploaded ones.
	 */
	private ArrayList<TripAlbum> tripAlbums;
	/**
	 * The album sent back to the caller; it is set to null when the new-trip button is pressed.
	 */
	private TripAlbum tripAlbumSelced;
	private TripAlbumPickAdapter mTripAlbumPickAdapter;
	private ImageView mIvNoAlbum;// 相册为空时显示的图片

	public static Intent newInstance(Context packageContext) {
		Intent intent = new Intent(packageContext, AddTrip3Activity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_trip_2);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		super.initView();
		setTitleBar(R.drawable.ic_cancel, null, null);
		mTvSelect = (TextView) findViewById(R.id.tvSelect);
		mIvNoAlbum = (ImageView) findViewById(R.id.ivNoAlbum);
		mBtnNewTrip = (Button) findViewById(R.id.btnNewTrip);
		mBtnNewTrip.setOnClickListener(this);
		mLvTripAlbums = (NoCacheListView) findViewById(R.id.lvTrip);
		mLvTripAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is used directly as an index into tripAlbums, the same sorted list given
				// to the adapter.
				tripAlbumSelced = tripAlbums.get(position);
				// An album whose local sync task is still running is not returned; the user gets a
				// toast and stays on this screen.
				if (!TripAlbumSyncHelper.getInstance(AddTrip3Activity.this).isSyncTaskRunning(tripAlbumSelced.getLocalTripAlbumId())) {
					onUmengEvent("addListClickExist");
					Intent intentRes = new Intent();
					intentRes.putExtra("tripAlbumSelced", tripAlbumSelced);
					setResult(RESULT_OK, intentRes);
					finish();
				}else{
					showToast("微游记同步中，请稍候…");
				}
			}
		});
		doProgressing();
	}

	@Override
	protected void onViewClick(View view) {
		if (view == mBtnNewTrip) {
			onUmengEvent("addListClickNew");
			// A null value under the same key is what separates a new-trip choice from an album
			// pick.
			tripAlbumSelced = null;
			Intent intentRes = new Intent();
			intentRes.putExtra("tripAlbumSelced", tripAlbumSelced);
			setResult(RESULT_OK, intentRes);
			finish();
		}
	}

	/**
	 * Uses request id 1. It is only reached from onPostExecute when the task returned false, which
	 * happens only while a user is logged in, so getLoginedUser() is non-null here.
	 */
	private void loadTripAlbumByUid() {
		executeHttpTask(1, HttpRequestFactory.getUserAlbumList(MicroTripApplication.getLoginedUser().getUid()),
				new TripAlbumResponse());
	}

	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse resp) {
		super.onHttpTaskSuccess(what, resp);
		dismissLoadingDialog();
		// 服务器的相册列表存为自己的相册缓存，再和没有上传的相册一起显示
		TripAlbumResponse albumResp = (TripAlbumResponse) resp;
		// An unsuccessful reply only closes the dialog, which leaves the list without an adapter.
		if (albumResp.isSuccess()) {
			SerializeDataHelper.getInstance().mergeOwnTripAlbumList(albumResp.getTripAlbums());
			// Only the presence of the argument matters to doInBackground; its value is never
			// read.
			new ProgressTask().execute(Boolean.TRUE);
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		super.onHttpTaskFailed(what, failedCode);
		dismissLoadingDialog();
	}

	@Override
	protected void handleTitleBarEvent(int clickEvent) {
		super.handleTitleBarEvent(clickEvent);
		switch (clickEvent) {
		// Leaves without calling setResult, so the caller gets the default RESULT_CANCELED.
		case TITLE_BAR_LEFT_VIEW_CLICK:
			finish();
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs on every exit path, including after a selection, so the screen always slides down
		// on close.
		overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_down);
	}

	private void doProgressing() {
		new ProgressTask().execute();
	}

	private class ProgressTask extends AsyncTask<Object, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new adapter is made for each run, on the UI thread, before doInBackground fills
			// it.
			mTripAlbumPickAdapter = new TripAlbumPickAdapter();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			if (MicroTripApplication.getLoginedUser() != null) {// 已登录：先用本地缓存的相册列表，为空时从网络加载
				// A parameter means the server's list has just been saved as the cache, even if empty.
				if (SerializeDataHelper.getInstance().getOwnTripAlbumList().size() > 0 || params.length > 0) {
					tripAlbums = SerializeDataHelper.getInstance().getOwnTripAlbumList();
					// 1.自己的相册 2.没有上传的相册
					tripAlbums.addAll(SerializeDataHelper.getInstance().getNotuploadTripAlbumList());
					if (!CollectionUtil.isEmpty(tripAlbums)) {
						// Sorts in place, so item positions in the list view match indexes into
						// tripAlbums in the click handler.
						Collections.sort(tripAlbums, new TripAlbumListComparator());
					}
					mTripAlbumPickAdapter.setData(tripAlbums);
					return true;
				} else {
					// False means nothing is cached yet, and onPostExecute then loads the list
					// from the server.
					return false;
				}
			} else {// 未登录，只用没有上传的本地相册列表
				tripAlbums = SerializeDataHelper.getInstance().getNotuploadTripAlbumList();
				if (!CollectionUtil.isEmpty(tripAlbums)) {
					Collections.sort(tripAlbums, new TripAlbumListComparator());
				}
				mTripAlbumPickAdapter.setData(tripAlbums);
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The filled data only becomes visible once the adapter is attached here, on the
				// UI thread.
				mLvTripAlbums.setAdapter(mTripAlbumPickAdapter);
			} else {
				showLoadingDialog();
				loadTripAlbumByUid();
			}

			// 相册为空时，显示图片，隐藏页面列表头部的"选择添加的相册"；从网络加载时等服务器的回答
			if (result && (tripAlbums == null || tripAlbums.size() == 0)) {
				mIvNoAlbum.setVisibility(View.VISIBLE);
				mTvSelect.setVisibility(View.GONE);
				mLvTripAlbums.setVisibility(View.GONE);
			}
		}
	}
}

/*
 * Shows a paged list of recommended trip albums: a locally serialized copy is shown first, then a
 * refresh and load-more over HTTP replace it or add to it. Refresh and load-more each run as an
 * HttpTask held in its own field, and starting either one aborts the other. The paging cursor
 * mTripAlbumSinceId always follows the last album in the adapter. Each task callback returns early
 * once the activity is gone; otherwise it updates the adapter, saves the list, and sets the
 * pull-refresh, load-more and loading/retry views from the adapter's contents.
 */
package com.torbelio.android.microtrip.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentalor.http.task.HttpTask;
import com.rentalor.util.CollectionUtil;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.ToastUtil;
import com.rentalor.util.ViewUtil;
import com.rentalor.view.Listview.XListView;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.UmengEvent;
import com.torbelio.android.microtrip.activity.MainTabActivity;
import com.torbelio.android.microtrip.activity.TripAlbumSearchActivity;
import com.torbelio.android.microtrip.adapter.TripAlbumHotAdapter;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.TripAlbumResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HotTripFragment extends Fragment implements UmengEvent {

	private ImageView mivLoading;
	private LinearLayout mllRetry;
	private XListView mlvHotTrip;

	private TripAlbumHotAdapter mHotTripAlbumAdapter;

	private HttpTask<TripAlbumResponse> mRefreshHttpTask;
	private HttpTask<TripAlbumResponse> mLoadMoreHttpTask;
	private AnimationDrawable mAnimLoading;

	/**
	 * Paging cursor: the id of the last album shown, sent with load-more. Every refresh sends "0"
	 * and resets this to "0" when it starts.
	 */
	private String mTripAlbumSinceId = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hot_trip, container, false);
	}

	/**
	 * Order matters here. initListView binds the adapter and reads its count, so initData must run
	 * first. onCreateStartRefresh uses the list and loading views, so it runs last.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();

		initTitleView();

		initContentView();

		onCreateStartRefresh();
	}

	/**
	 * Aborting both tasks leads to their abort callbacks, which return early through
	 * isActivityFinish once the activity is going away.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		abortRefreshHttpTaskIfRunning();
		abortLoadMoreHttpTaskIfRunning();
	}

	/**
	 * Fills the adapter from the list saved by the last successful refresh or load-more, so albums
	 * can appear before any network reply. The cursor is taken from that list.
	 */
	private void initData() {
		mHotTripAlbumAdapter = new TripAlbumHotAdapter();
		mHotTripAlbumAdapter.setData(SerializeDataHelper.getInstance().getTripAlbumList());
		mHotTripAlbumAdapter.setOnItemViewClickListener(new TripAlbumHotAdapter.OnItemViewClickListener() {
			@Override
			public void onItemViewClick(int position) {
				((MainTabActivity) getActivity()).startTripListActivity(mHotTripAlbumAdapter.getItem(position));
				MobclickAgent.onEvent(getActivity(), "recClickPictrip");
			}
		});

		updateTripAlbumSinceId();
	}

	private void initTitleView() {
		// Views are looked up through the activity, which only finds the fragment's views once its
		// layout is attached; this is why setup waits for onActivityCreated.
		ImageButton ibtn = (ImageButton) getActivity().findViewById(R.id.ibtnSearch);
		ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TripAlbumSearchActivity.startActivity(getActivity());
			}
		});
	}

	private void initContentView() {
		initLoadingView();

		initRetryView();

		initListView();
	}

	private void initLoadingView() {
		mivLoading = (ImageView) getActivity().findViewById(R.id.ivLoading);
		// The cast requires ivLoading to hold an AnimationDrawable; any other drawable throws
		// ClassCastException here.
		mAnimLoading = (AnimationDrawable) mivLoading.getDrawable();
	}

	private void initRetryView() {
		mllRetry = (LinearLayout) getActivity().findViewById(R.id.llRetry);
		Button btn = (Button) getActivity().findViewById(R.id.btnRetry);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleRetryViewClick();
			}
		});
	}

	private void initListView() {
		mlvHotTrip = (XListView) getActivity().findViewById(R.id.xlvHotTrip);
		mlvHotTrip.setPullRefreshText(getString(R.string.refreshing_hot_trip_list));
		mlvHotTrip.addHeaderViewFirst(ViewUtil.inflateSpaceView(48));
		mlvHotTrip.addHeaderView(ViewUtil.inflateSpaceView(3));
		mlvHotTrip.addFooterView(ViewUtil.inflateSpaceView(2));
		mlvHotTrip.setAdapter(mHotTripAlbumAdapter);
		// Auto and manual load-more share one path; the boolean each returns tells the list
		// whether a request actually started.
		mlvHotTrip.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh(boolean isForceRefresh) {
				startRefreshHttpTask(isForceRefresh);
			}

			@Override
			public boolean onAutoLoadMore() {
				return startLoadMoreHttpTask(false);
			}

			@Override
			public boolean onManualLoadMore() {
				return startLoadMoreHttpTask(true);
			}
		});
		setPullRefreshEnableByAdapter();
		setPullLoadEnableByAdapter();
	}

	/**
	 * With no cached albums, a full-screen spinner shows while the first page loads. With cached
	 * albums, the list stays visible and XListView.ForceRefresh is used instead of the spinner.
	 */
	private void onCreateStartRefresh() {
		if (mHotTripAlbumAdapter.isEmpty()) {
			showLoadingView();
			startRefreshHttpTask(false);
		} else {
			mlvHotTrip.ForceRefresh();
		}
	}

	/**
	 * The retry view only appears when the adapter is empty, so this path always restarts from the
	 * first page.
	 */
	private void handleRetryViewClick() {
		if (DeviceUtil.isNetworkDisable()) {
			ToastUtil.showToast(R.string.toast_network_failed);
		} else {
			showLoadingView();
			startRefreshHttpTask(false);
		}
	}

	/**
	 * Aborts load-more first so that a late page is not appended to a list being replaced. If a
	 * refresh is already running, this call does nothing.
	 */
	private void startRefreshHttpTask(boolean force) {
		abortLoadMoreHttpTaskIfRunning();
		if (!isRefreshHttpTaskRunning()) {
			if (force) {
				// A forced refresh creates and runs its task only after a 500 ms delay.
				mlvHotTrip.postDelayed(new Runnable() {
					@Override
					public void run() {
						mRefreshHttpTask = getRefreshHttpTask();
						mRefreshHttpTask.execute(HttpRequestFactory.getRecommendAlbumList("0"),
								new TripAlbumResponse());
						// Reset to "0" at once. The real cursor is set again when the refresh succeeds,
						// or from the list shown when a load-more starts.
						mTripAlbumSinceId = "0";
					}
				}, 500);
			} else {
				mRefreshHttpTask = getRefreshHttpTask();
				mRefreshHttpTask.execute(HttpRequestFactory.getRecommendAlbumList("0"), new TripAlbumResponse());
				mTripAlbumSinceId = "0";
			}
		}
	}

	private HttpTask<TripAlbumResponse> getRefreshHttpTask() {
		return new HttpTask<TripAlbumResponse>() {
			protected void onTaskSuccess(TripAlbumResponse resp) {
				handleRefreshTaskSuccess(resp);
			};

			protected void onTaskAborted() {
				handleRefreshTaskAbort();
			};

			protected void onTaskFailed(int failedCode) {
				handleRefreshTaskFailed(failedCode);
			};
		};
	}

	/**
	 * On a good response the list is replaced, the cursor moves to the new last album, and the
	 * list is saved. The cast assumes getData returns an ArrayList. The pull and tip views are
	 * recomputed whether or not the response succeeded.
	 */
	private void handleRefreshTaskSuccess(TripAlbumResponse resp) {
		if (isActivityFinish()) {
			return;
		}
		if (resp.isSuccess()) {
			mHotTripAlbumAdapter.setData(resp.getTripAlbums());
			mHotTripAlbumAdapter.notifyDataSetChanged();
			updateTripAlbumSinceId();
			SerializeDataHelper.getInstance().saveTripAlbumList(
					(ArrayList<TripAlbum>) mHotTripAlbumAdapter.getData());
		} else {
			ToastUtil.showToast(R.string.toast_network_failed);
		}
		setPullRefreshEnableByAdapter();
		setPullLoadEnableByAdapter();
		invalidateTipViewByAdapter();
		mlvHotTrip.stopRefresh();
		mRefreshHttpTask = null;
	}

	private void handleRefreshTaskAbort() {
		if (isActivityFinish()) {
			return;
		}
		mlvHotTrip.stopRefresh();
		mRefreshHttpTask = null;
	}

	/**
	 * The data is left as it was and the cursor stays at "0". If the list is empty,
	 * invalidateTipViewByAdapter brings up the retry view.
	 */
	private void handleRefreshTaskFailed(int failedCode) {
		if (isActivityFinish()) {
			return;
		}
		ToastUtil.showToast(R.string.toast_network_failed);
		setPullLoadEnableByAdapter();
		invalidateTipViewByAdapter();
		mlvHotTrip.stopRefresh();
		mRefreshHttpTask = null;
	}

	/**
	 * Returns true only when a request was started. With the network off it returns false and
	 * shows a toast only for a manual load; it also returns false while a load-more is already
	 * running.
	 */
	private boolean startLoadMoreHttpTask(boolean isManual) {
		boolean isStart = false;
		if (DeviceUtil.isNetworkDisable()) {
			if (isManual) {
				ToastUtil.showToast(R.string.toast_network_failed);
			}
		} else {
			if (!isLoadMoreHttpTaskRunning()) {
				abortRefreshHttpTaskIfRunning();
				// A refresh that failed or was aborted left the cursor at "0"; the list shown sets it.
				updateTripAlbumSinceId();
				mLoadMoreHttpTask = getLoadMoreHttpTask();
				mLoadMoreHttpTask.execute(HttpRequestFactory.getRecommendAlbumList(mTripAlbumSinceId),
						new TripAlbumResponse());
				isStart = true;
			}
		}
		return isStart;
	}

	private HttpTask<TripAlbumResponse> getLoadMoreHttpTask() {
		return new HttpTask<TripAlbumResponse>() {
			protected void onTaskSuccess(TripAlbumResponse resp) {
				handleLoadMoreTaskSuccess(resp);
			};

			protected void onTaskAborted() {
				handleLoadMoreTaskAbort();
			};

			protected void onTaskFailed(int failedCode) {
				handleLoadMoreTaskFailed(failedCode);
			};
		};
	}

	/**
	 * An empty page turns off further loading. A non-empty page is appended and saved, and the
	 * cursor moves to its last album. Example: 20 albums ending with id X; this page is fetched
	 * since X, and the next one since this page's last id.
	 */
	private void handleLoadMoreTaskSuccess(TripAlbumResponse resp) {
		if (isActivityFinish()) {
			return;
		}
		if (resp.isSuccess()) {
			if (CollectionUtil.isEmpty(resp.getTripAlbums())) {
				mlvHotTrip.setPullLoadEnable(false);
			} else {
				mHotTripAlbumAdapter.addAll(resp.getTripAlbums());
				mHotTripAlbumAdapter.notifyDataSetChanged();
				SerializeDataHelper.getInstance().saveTripAlbumList(
						(ArrayList<TripAlbum>) mHotTripAlbumAdapter.getData());
				updateTripAlbumSinceId();
			}

			mlvHotTrip.stopLoadMore();
			mLoadMoreHttpTask = null;
		} else {
			ToastUtil.showToast(R.string.toast_network_failed);
			mlvHotTrip.stopLoadMoreFailed();
			mLoadMoreHttpTask = null;
		}
	}

	private void handleLoadMoreTaskAbort() {
		if (isActivityFinish()) {
			return;
		}
		mlvHotTrip.stopLoadMore();
		mLoadMoreHttpTask = null;
	}

	private void handleLoadMoreTaskFailed(int failedCode) {
		if (isActivityFinish()) {
			return;
		}
		ToastUtil.showToast(R.string.toast_network_failed);
		mlvHotTrip.stopLoadMoreFailed();
		mLoadMoreHttpTask = null;
	}

	/**
	 * Example: albums with ids a, b, c give a cursor of "c". An empty adapter leaves the cursor
	 * unchanged, so after a refresh reset it stays "0".
	 */
	private void updateTripAlbumSinceId() {
		if (!mHotTripAlbumAdapter.isEmpty()) {
			TripAlbum album = mHotTripAlbumAdapter.getItem(mHotTripAlbumAdapter.getCount() - 1);
			mTripAlbumSinceId = album.getTripAlbumId();
		}
	}

	private void setPullRefreshEnableByAdapter() {
		if (mHotTripAlbumAdapter.isEmpty()) {
			mlvHotTrip.setPullRefreshEnable(false);
		} else {
			mlvHotTrip.setPullRefreshEnable(true);
		}
	}

	/**
	 * Example: 19 albums leave load-more off and 20 turn it on. The same rule runs after the first
	 * fill and after each refresh.
	 */
	private void setPullLoadEnableByAdapter() {
		// 没到20条不允许加载更多
		if (mHotTripAlbumAdapter.getCount() < 20) {
			mlvHotTrip.setPullLoadEnable(false);
		} else {
			mlvHotTrip.setPullLoadEnable(true);
		}
	}

	/**
	 * The loading view is hidden either way, since a finished refresh ends the full-screen wait.
	 */
	private void invalidateTipViewByAdapter() {
		if (mHotTripAlbumAdapter.isEmpty()) {
			hideLoadingView();
			showRetryView();
		} else {
			hideLoadingView();
			hideRetryView();
		}
	}

	/**
	 * The visibility guard keeps repeated calls from restarting the animation. Showing loading
	 * hides retry, and showing retry hides loading, so these helpers never leave both visible.
	 */
	private void showLoadingView() {
		if (mivLoading.getVisibility() != View.VISIBLE) {
			hideRetryView();
			mivLoading.setVisibility(View.VISIBLE);
			mAnimLoading.start();
		}
	}

	private void hideLoadingView() {
		if (mivLoading.getVisibility() != View.INVISIBLE) {
			mivLoading.setVisibility(View.INVISIBLE);
			mAnimLoading.stop();
		}
	}

	private void showRetryView() {
		if (mllRetry.getVisibility() != View.VISIBLE) {
			hideLoadingView();
			mllRetry.setVisibility(View.VISIBLE);
		}
	}

	private void hideRetryView() {
		if (mllRetry.getVisibility() != View.INVISIBLE) {
			mllRetry.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The handlers set each task field back to null when they finish, and isRunning covers a task
	 * that has ended but whose field was not cleared.
	 */
	private boolean isRefreshHttpTaskRunning() {
		return mRefreshHttpTask != null && mRefreshHttpTask.isRunning();
	}

	private void abortRefreshHttpTaskIfRunning() {
		if (isRefreshHttpTaskRunning()) {
			mRefreshHttpTask.abort();
		}
	}

	private boolean isLoadMoreHttpTaskRunning() {
		return mLoadMoreHttpTask != null && mLoadMoreHttpTask.isRunning();
	}

	private void abortLoadMoreHttpTaskIfRunning() {
		if (isLoadMoreHttpTaskRunning()) {
			mLoadMoreHttpTask.abort();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * True when the fragment is detached (getActivity returns null) or its activity is finishing.
	 * Callbacks that return early here leave their task field as it is.
	 */
	private boolean isActivityFinish() {
		return getActivity() == null || getActivity().isFinishing();
	}
}

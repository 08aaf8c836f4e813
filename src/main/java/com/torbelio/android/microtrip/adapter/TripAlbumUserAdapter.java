package com.torbelio.android.microtrip.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.adapter.CustomizeAdapter;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.TextUtil;
import com.torbelio.android.microtrip.MicroTripApplication;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.bean.User;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.helper.TripAlbumSyncHelper;
import com.torbelio.android.microtrip.helper.TripAlbumSyncHelper.SyncTaskListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cards of the user's own trip albums, like TripAlbumUserOtherAdapter, plus a sync button and the
 * sync progress. The sync key of an album is its local id; positions are looked up by key when a
 * sync callback arrives, because the list is rebuilt on every onStart.
 */
public class TripAlbumUserAdapter extends CustomizeAdapter<TripAlbum> {

	private class ViewHolder {

		RelativeLayout rlTripAlbumDiv;
		AsyncImageView aivCover;
		TextView       tvTitle;
		TextView       tvLikeCount;
		TextView       tvCommentCount;
		TextView       tvPhotoCount;
		View           vClicker;
		View           btnSync;
		ProgressBar    pbSync;
	}

	/** Position of the row, read by the click listeners at click time. */
	private class ClickHolder {

		int pos;
	}

	private int height;
	private TripAlbumSyncHelper mSyncHelper;
	/** Last progress per sync key. */
	private Map<String, Integer> mProgresses = new HashMap<String, Integer>();
	/** Keys this adapter's listener is registered on. */
	private Set<String> mRegisteredKeys = new HashSet<String>();

	private OnItemViewClickListener mOnItemViewClickLisn;
	private OnItemSyncStartViewClickListener mOnItemSyncStartViewClickLisn;
	private OnItemViewLongClickListener mOnItemViewLongClickLisn;
	private OnItemSyncListener mOnItemSyncLisn;

	public TripAlbumUserAdapter() {
		height = (int)((DeviceUtil.getScreenWidth() - DensityUtil.dip2px(8)) / 1.5);
		mSyncHelper = TripAlbumSyncHelper.getInstance(getContext());
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		View convertView = getLayoutInflater().inflate(R.layout.item_view_trip_album_user, null);
		vh.rlTripAlbumDiv = (RelativeLayout)convertView.findViewById(R.id.rlTripAlbumDiv);
		vh.rlTripAlbumDiv.getLayoutParams().height = height;
		vh.aivCover = (AsyncImageView)convertView.findViewById(R.id.aivCover);
		vh.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
		vh.tvLikeCount = (TextView)convertView.findViewById(R.id.tvLikeCount);
		vh.tvCommentCount = (TextView)convertView.findViewById(R.id.tvCommentCount);
		vh.tvPhotoCount = (TextView)convertView.findViewById(R.id.tvPhotoCount);
		vh.pbSync = (ProgressBar)convertView.findViewById(R.id.pbSync);
		ClickHolder ch = new ClickHolder();
		vh.vClicker = convertView.findViewById(R.id.vClicker);
		vh.vClicker.setTag(ch);
		vh.vClicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemViewClickLisn != null) {
					int pos = ((ClickHolder)v.getTag()).pos;
					mOnItemViewClickLisn.onItemViewClick(pos, isSyncing(getItem(pos)));
				}
			}
		});
		vh.vClicker.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				int pos = ((ClickHolder)v.getTag()).pos;
				return mOnItemViewLongClickLisn != null
						&& mOnItemViewLongClickLisn.onItemViewLongClick(pos, isSyncing(getItem(pos)));
			}
		});
		vh.btnSync = convertView.findViewById(R.id.btnSync);
		vh.btnSync.setTag(ch);
		vh.btnSync.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fragment decides whether a sync may start (logged in and online).
				if (mOnItemSyncStartViewClickLisn != null && mOnItemSyncStartViewClickLisn.onItemSyncStartViewClick()) {
					startSync(getItem(((ClickHolder)v.getTag()).pos));
				}
			}
		});
		convertView.setTag(vh);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = (ViewHolder)convertView.getTag();
		TripAlbum ta = getItem(position);
		if (TextUtil.isEmpty(ta.getLocalCoverFilePath())) {
			vh.aivCover.setAsyncCacheImage(ta.getCoverUrl(), R.drawable.bg_trip_album_cover_def);
		} else {
			vh.aivCover.setAsyncCacheImage(ta.getLocalCoverFilePath(), R.drawable.bg_trip_album_cover_def);
		}
		vh.tvTitle.setText(ta.getTitle());
		vh.tvLikeCount.setText(ta.getLikeNum());
		vh.tvCommentCount.setText(ta.getContentNum());
		vh.tvPhotoCount.setText(ta.getPhotoNum());
		((ClickHolder)vh.vClicker.getTag()).pos = position;

		boolean syncing = isSyncing(ta);
		if (syncing) {
			// A task started before this adapter existed (or before a rebuild) is followed again;
			// a new registration delivers its state and progress through onRegister.
			registerSyncTaskListener(ta.getLocalTripAlbumId());
		}
		vh.btnSync.setVisibility(!syncing && ta.isNeedUpload() ? View.VISIBLE : View.GONE);
		vh.pbSync.setVisibility(syncing ? View.VISIBLE : View.GONE);
		Integer progress = mProgresses.get(ta.getLocalTripAlbumId());
		vh.pbSync.setProgress(syncing && progress != null ? progress : 0);
	}

	private boolean isSyncing(TripAlbum ta) {
		return mSyncHelper.isSyncTaskRunning(ta.getLocalTripAlbumId());
	}

	private void startSync(TripAlbum ta) {
		SerializeDataHelper dataHelper = SerializeDataHelper.getInstance();
		// A new album passes no photos: the task reads them back from the store once the album is
		// created (and counts them then); an album on the server sends its own photos.
		List<TripPhoto> photos = ta.isNeedCreateTripAlbum() ? null : dataHelper.getOwnTripPhotoList(ta);
		String key = ta.getLocalTripAlbumId();
		if (mSyncHelper.startSyncTask(MicroTripApplication.getAccessToken(), MicroTripApplication.getLoginedUser(),
				key, ta, photos)) {
			registerSyncTaskListener(key);
			notifyDataSetChanged();
		}
	}

	private void registerSyncTaskListener(String key) {
		if (mSyncHelper.registerSyncTaskListener(key, mSyncTaskLisn)) {
			mRegisteredKeys.add(key);
		}
	}

	/**
	 * 移除本adapter注册的所有同步监听 (界面销毁时调用)
	 */
	public void clearSyncTaskListener() {
		for (String key : mRegisteredKeys) {
			mSyncHelper.unRegisterSyncTaskListener(key, mSyncTaskLisn);
		}
		mRegisteredKeys.clear();
	}

	/** Index of the album with this sync key in the current data, or -1. */
	private int findPosition(String key) {
		List<TripAlbum> data = getData();
		for (int i = 0; data != null && i < data.size(); i++) {
			if (key.equals(data.get(i).getLocalTripAlbumId())) {
				return i;
			}
		}
		return -1;
	}

	/** The task has ended: the helper has dropped its listeners, so the row goes back to idle. */
	private int onSyncEnd(String key) {
		mProgresses.remove(key);
		mRegisteredKeys.remove(key);
		notifyDataSetChanged();
		return findPosition(key);
	}

	private void onSyncFailed(String key, int errCode, boolean isCancelled) {
		int pos = onSyncEnd(key);
		if (pos >= 0 && mOnItemSyncLisn != null) {
			mOnItemSyncLisn.onItemSyncError(pos, errCode, isCancelled);
		}
	}

	private SyncTaskListener mSyncTaskLisn = new SyncTaskListener() {

		@Override
		public void onRegister(String key, int state, int progress) {
			mProgresses.put(key, progress);
		}

		@Override
		public void onSyncTaskProgressUpdate(String key, int progress) {
			mProgresses.put(key, progress);
			notifyDataSetChanged();
		}

		@Override
		public void onTripAlbumCreateSuccess(String key, User user, String serverId) {
			// The shown copy may not be the task's own album object after a list rebuild.
			int pos = findPosition(key);
			if (pos >= 0) {
				getItem(pos).setTripAlbumId(serverId);
			}
		}

		@Override
		public void onTripAlbumCreateFailed(String key, int errCode, boolean isCancelled) {
			onSyncFailed(key, errCode, isCancelled);
		}

		@Override
		public void onTripAlbumUpdateSuccess(String key) {
		}

		@Override
		public void onTripAlbumUpdateFailed(String key, int errCode, boolean isCancelled) {
			onSyncFailed(key, errCode, isCancelled);
		}

		@Override
		public void onTripPhotoUploadSuccess(String key, TripPhoto tripPhoto, String serverId) {
		}

		@Override
		public void onTripPhotoUploadFailed(String key, TripPhoto tripPhoto, int errCode, boolean isCancelled) {
			onSyncFailed(key, errCode, isCancelled);
		}

		@Override
		public void onTripPhotoUpdateSuccess(String key, TripPhoto tripPhoto) {
		}

		@Override
		public void onTripPhotoUpdateFailed(String key, TripPhoto tripPhoto, int errCode, boolean isCancelled) {
			onSyncFailed(key, errCode, isCancelled);
		}

		@Override
		public void onSyncTaskCompleted(String key) {
			int pos = findPosition(key);
			if (pos >= 0) {
				getItem(pos).setNeedUpload(false);
			}
			onSyncEnd(key);
			if (pos >= 0 && mOnItemSyncLisn != null) {
				mOnItemSyncLisn.onItemSyncCompleted(pos);
			}
		}

		@Override
		public void onSyncTaskCancelled(String key) {
			onSyncEnd(key);
		}
	};

	public void setOnItemViewClickListener(OnItemViewClickListener lisn) {
		mOnItemViewClickLisn = lisn;
	}

	public void setOnItemSyncStartViewClickListener(OnItemSyncStartViewClickListener lisn) {
		mOnItemSyncStartViewClickLisn = lisn;
	}

	public void setOnItemViewLongClickListener(OnItemViewLongClickListener lisn) {
		mOnItemViewLongClickLisn = lisn;
	}

	public void setOnItemSyncListener(OnItemSyncListener lisn) {
		mOnItemSyncLisn = lisn;
	}

	public interface OnItemViewClickListener {

		void onItemViewClick(int position, boolean isSyncing);
	}

	/** Returns true when the sync may start. */
	public interface OnItemSyncStartViewClickListener {

		boolean onItemSyncStartViewClick();
	}

	public interface OnItemViewLongClickListener {

		boolean onItemViewLongClick(int position, boolean isSyncing);
	}

	public interface OnItemSyncListener {

		void onItemSyncError(int position, int errorCode, boolean abort);

		void onItemSyncCompleted(int position);
	}

}

/*
 * Shows the comments on one photo in a paged list and lets the user add, reply to or delete them.
 * getComments is the only fetch and is driven by initData, pull-to-refresh and auto load-more.
 * Paging rests on three shared fields: mSinceId, the id of the last loaded comment, mLastIdx, the
 * count loaded so far, and mCurrPageSize. Sends and deletes are started in onResume from the flags
 * held in CommentToTreat, which CommentReplyActivity sets for a delete. Every request ends in
 * onHttpTaskSuccess or onHttpTaskFailed, keyed by the NET_REQ_* code.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rentalor.http.response.HttpTaskResponse;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.LogMgr;
import com.rentalor.util.ToastUtil;
import com.rentalor.util.ViewUtil;
import com.rentalor.view.Listview.XListView;
import com.torbelio.android.microtrip.MicroTripApplication;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.adapter.CommentAdapter;
import com.torbelio.android.microtrip.bean.Comment;
import com.torbelio.android.microtrip.bean.CommentToTreat;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.CommentTreatResponse;
import com.torbelio.android.microtrip.response.CommentsResponse;

import java.util.ArrayList;

/**
 * 图片评论
 */
public class CommentListActivity extends QyerBaseActivity implements AdapterView.OnItemClickListener {
	private static final String			TAG						= CommentListActivity.class.getSimpleName();

	/**
	 * Request codes passed as `what` to executeHttpTask and switched on in both HTTP callbacks.
	 */
	public static final int				NET_REQ_COMMENT			= 0;
	public static final int				NET_REQ_COMMENT_SEND	= 1;
	public static final int				NET_REQ_COMMENT_DEL		= 2;

	private XListView					mListView;
	private TextView					mTvAddComment;
	private CommentAdapter				mAdapter;
	private ArrayList<Comment>			mComments;

	/**
	 * Number of comments loaded since the last reset; a refresh uses it to size the page it asks
	 * for.
	 */
	private int							mLastIdx				= 0;
	/**
	 * Page size for the next fetch; normally 20, but refreshes after a send or delete widen or
	 * narrow it.
	 */
	private int							mCurrPageSize			= 20;
	private boolean						mIsPullRefresh			= false;

	private String						mPhotoId;
	/**
	 * Paging cursor sent with each fetch; "0" asks for the list from the top, otherwise it holds
	 * the id of the last comment loaded.
	 */
	private String						mSinceId				= "0";
	private String						uid;

	private View						mViewFailed;
	private View						mViewNull;

	public static Intent newInstance(Activity activity, String photoId, String uid) {
		Intent intent = new Intent(activity, CommentListActivity.class);
		intent.putExtra("photo_id", photoId);
		intent.putExtra("uid", uid);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		showLoadingDialog();
	}

	@Override
	protected void initData() {
		mComments = new ArrayList<Comment>();
		mPhotoId = getIntent().getStringExtra("photo_id");
		uid = getIntent().getStringExtra("uid");
		getComments();
	}

	@Override
	protected void initView() {
		super.initView();

		setTitleBarWithBack(getResources().getString(R.string.comment), null);
		mListView = (XListView) findViewById(R.id.comment_listview);
		mListView.setPullRefreshText(getString(R.string.refreshing_comment_list));

		// Space views pad the list top and bottom; item positions therefore include headers, which
		// onItemClick subtracts.
		mListView.addHeaderViewFirst(ViewUtil.inflateSpaceView(48));
		mListView.addHeaderView(ViewUtil.inflateSpaceView(10));
		mListView.addFooterView(ViewUtil.inflateSpaceView(10));
		mAdapter = new CommentAdapter();
		mAdapter.setData(mComments);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mListView.resetFootViewHeight(DensityUtil.dip2px(48f));
		// Both pull gestures start off and are enabled by onHttpTaskSuccess once there is data to
		// refresh or more to load.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);

		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh(boolean isForceRefresh) {
				// 判断是否有网络
				if (!DeviceUtil.isNetworkEnable()) {
					mListView.stopRefresh();
					ToastUtil.showToast(R.string.toast_network_failed);
					return;
				}
				// On a plain pull the page size becomes the count already loaded, so the list
				// refills to the same length; a forced refresh keeps the size the caller set.
				// Example: 40 loaded, so a pull asks for 40 from cursor "0".
				if (!isForceRefresh)
					mCurrPageSize = mLastIdx;
				mLastIdx = 0;
				mSinceId = "0";
				// Tells onHttpTaskSuccess to clear the old rows before adding the new page.
				mIsPullRefresh = true;
				getComments();

			}

			@Override
			public boolean onManualLoadMore() {
				// Only reports whether the network is up; unlike onAutoLoadMore it starts no
				// request here.
				boolean isLoading = false;
				if (DeviceUtil.isNetworkEnable()) {
					isLoading = true;
				} else {
					ToastUtil.showToast(R.string.toast_network_failed);
				}
				return isLoading;
			}

			@Override
			public boolean onAutoLoadMore() {
				LogMgr.d(TAG, "onAutoLoadMore");
				boolean isLoading = false;
				if (DeviceUtil.isNetworkEnable()) {
					getComments();
					isLoading = true;
				}
				return isLoading;
			}
		});

		mTvAddComment = (TextView) findViewById(R.id.comment_tv_add_comment);
		mTvAddComment.setOnClickListener(this);

		mViewFailed = findViewById(R.id.comment_list_view_net_failed);
		mViewNull = findViewById(R.id.comment_list_null);
	}

	@Override
	protected void onViewClick(View view) {
		if (view == mTvAddComment) {
			// Without a login the user is sent to log in instead of to the editor.
			if (!MicroTripApplication.hasAccessTokenResponse()) {
				LoginActivity.startLoginAvtivity(CommentListActivity.this);
				return;
			}
			startActivityForResult(
					CommentEditActivity.newInstance(this, CommentEditActivity.COMMENT_FROM_ADD,
							mPhotoId, CommentEditActivity.COMMENT_REPLY_ID_NULL, null), 0);
		}
	}

	// 跳转到回复页
	@Override
	public void onItemClick(AdapterView<?> view, View itemView, int idx, long id) {
		// Maps the list position to an index in mComments; a negative or too-large index is a
		// header or footer tap and is ignored.
		idx = idx - mListView.getHeaderViewsCount();
		if (idx < 0 || idx >= mComments.size()) return;

		if (MicroTripApplication.hasAccessTokenResponse()) {
			Comment comment = mComments.get(idx);
			startActivity(CommentReplyActivity.newInstance(this, mPhotoId,
					comment.getValue(Comment.TCommentElement.uid), comment, uid));
		} else {
			// The comment index is used as the request code so onActivityResult can open the reply
			// page for the same comment after login.
			startActivityForResult(LoginActivity.newInstance(this), idx);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_stay);
		}

	}

	private void getComments() {
		executeHttpTask(NET_REQ_COMMENT, HttpRequestFactory.getCommentRequest(mPhotoId, mSinceId,
				mCurrPageSize), new CommentsResponse());
	}

	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse httpResponse) {
		LogMgr.d(TAG, "onHttpTask__Success");
		dismissLoadingDialog();

		switch (what) {
			case NET_REQ_COMMENT:
				CommentsResponse commentsResponse = (CommentsResponse) httpResponse;
				ArrayList<Comment> comments = commentsResponse.getComments();

				if (comments != null) {
					int size = comments.size();
					LogMgr.d(TAG, "comments size = " + size);
					if (mIsPullRefresh) {
						mIsPullRefresh = false;
						// Clearing happens only on arrival of the refresh reply, so the old rows
						// stay visible until then.
						mComments.clear();
					}
					mComments.addAll(comments);
					mAdapter.notifyDataSetChanged();
					// A list loaded after a failure takes the failed view's place again.
					mListView.setVisibility(View.VISIBLE);
					mViewFailed.setVisibility(View.INVISIBLE);
					if (mComments.size() != 0) {// 如果没有数据的时候，显示空页面，否则清除数据空页面
						// Worked example: after two full pages mLastIdx is 40; a refresh that
						// asked for 41 sets it to 41, resets the size to 20 and moves the cursor
						// to the last row's id.
						mLastIdx += size;
						mCurrPageSize = 20;
						mSinceId = mComments.get(mComments.size() - 1).getValue(Comment.TCommentElement.id);
						mViewNull.setVisibility(View.INVISIBLE);
					} else {
						mViewNull.setVisibility(View.VISIBLE);
					}

					mListView.stopLoadMore();

					// A page shorter than 20 means the end of the list, so load-more is switched
					// off; the test uses 20 even when a refresh asked for more.
					if (comments.size() < 20) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
				}

				// Checked also when the response held no list, so a null list still leaves refresh
				// enabled or disabled to match what is shown.
				if (mAdapter.isEmpty()) {
					mListView.setPullRefreshEnable(false);
				} else {
					mListView.setPullRefreshEnable(true);
				}

				mListView.stopRefresh();
				break;

			case NET_REQ_COMMENT_SEND:
				// A failure status in the answer is told as a failed request is.
				if (!((CommentTreatResponse) httpResponse).isSuccess()) {
					showToast("评论失败");
					break;
				}
				showToast("发布成功");
				// One more than loaded, so the refresh that follows also brings in the new
				// comment. Example: 40 loaded, next fetch asks for 41.
				mCurrPageSize = mLastIdx + 1;
				LogMgr.d(TAG, "mCurrPageSize = " + mCurrPageSize);
				boolean isInEmptyPage = mComments.isEmpty();

				// With nothing listed there is no pull refresh to trigger, so the fetch is started
				// directly under a loading dialog.
				if (isInEmptyPage) {
					showLoadingDialog();
					mListView.setPullRefreshEnable(true);
					getComments();
				} else {
					// Scrolls to the top and waits 300 ms before forcing the refresh, so the
					// refresh runs from the top of the list.
					mListView.setSelection(0);
					mListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							mListView.ForceRefresh();
						}
					}, 300);
				}
				break;

			case NET_REQ_COMMENT_DEL:
				if (!((CommentTreatResponse) httpResponse).isSuccess()) {
					showToast("删除评论失败");
					break;
				}
				showToast("删除成功");
				// One fewer than loaded, matching the list after the delete. Example: 40 loaded,
				// refresh asks for 39.
				mCurrPageSize = mLastIdx - 1;
				LogMgr.d(TAG, "mCurrPageSize = " + mCurrPageSize);
				mListView.setSelection(0);
				mListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mListView.ForceRefresh();
					}
				}, 300);
				break;
		}

	}

	@Override
	public void onHttpTaskFailed(int what, int httpCode) {
		LogMgr.d(TAG, "onHttpTask__Failed");
		dismissLoadingDialog();
		switch (what) {
			case NET_REQ_COMMENT:
				mListView.stopRefresh();
				break;

			case NET_REQ_COMMENT_SEND:
				showToast("评论失败");
				break;

			case NET_REQ_COMMENT_DEL:
				showToast("删除评论失败");
				break;
		}
		// Any failed request, send and delete included, shows the failure view when no comments
		// are listed.
		if (mComments.isEmpty()) {
			showFailedView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each flag is cleared as soon as its request is started, so a later resume doesn't send
		// or delete again.
		if (CommentToTreat.isWaitToSend()) {
			executeHttpTask(NET_REQ_COMMENT_SEND, HttpRequestFactory.getSendPhotoCommentRequest(mPhotoId,
					CommentToTreat.getReplyId(), CommentToTreat.getContent()),
					new CommentTreatResponse());
			CommentToTreat.setWaitToSendState(false);
			showToast("正在发送……");
		}
		if (CommentToTreat.isWatiToDel()) {
			executeHttpTask(NET_REQ_COMMENT_DEL, HttpRequestFactory.getDelPhotoCommentRequest(CommentToTreat.getDelCommentId()),
					new CommentTreatResponse());
			CommentToTreat.setWaitToDelState(false);
			showToast("正在删除……");
		}
	}

	private void showFailedView() {
		mListView.setVisibility(View.INVISIBLE);
		mViewNull.setVisibility(View.INVISIBLE);
		mViewFailed.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// 点击列表item时进入登录页面，登录返回后打开回复页
			Comment comment = mComments.get(requestCode);
			startActivity(CommentReplyActivity.newInstance(this, mPhotoId,
					comment.getValue(Comment.TCommentElement.uid), comment,uid));
		}
		// Marks this screen's result as OK for its caller whatever the returned result was.
		setResult(Activity.RESULT_OK);
	}
}

/*
 * A ListView with a pull-to-refresh header and a load-more footer. onTouchEvent stretches the
 * header text as the finger drags down at the top and calls onRefresh when released past the
 * refresh height; the scroll listener calls onAutoLoadMore when the bottom first comes into view,
 * and a footer tap calls onManualLoadMore. The owner ends each cycle with stopRefresh,
 * stopLoadMore or stopLoadMoreFailed, since mRefreshing and the footer state block new triggers
 * until then.
 */
package com.rentalor.view.Listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalor.lib.R;

/**
 * 下拉刷新、加载更多的ListView。构造时加入一个刷新头部（位置0），setAdapter 时加入加载更多的底部。
 */
public class XListView extends ListView {

	private static final int FOOTER_NORMAL = 0;
	private static final int FOOTER_LOADING = 1;
	private static final int FOOTER_FAILED = 2;

	/** 手指移动距离与头部拉伸高度之比 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;

	private LinearLayout mHeaderView;
	private TextView mTvHeader;
	private LinearLayout mFooterView;
	private TextView mTvFooter;

	/** 刷新时头部的高度，也是松手刷新的界限 */
	private int mRefreshHeight;
	private String mPullRefreshText;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private int mFooterState = FOOTER_NORMAL;
	private boolean mFooterAdded;
	/** 上次滚动时底部是否可见，底部刚出现时才自动加载 */
	private boolean mAtBottom;
	/**
	 * -1 means no drag is tracked; the next event of any kind supplies the starting point.
	 */
	private float mLastY = -1;

	/**
	 * 刷新与加载更多的回调。加载更多返回 true 表示已开始加载，底部显示加载中直到 stopLoadMore 或 stopLoadMoreFailed。
	 */
	public interface IXListViewListener {
		/** isForceRefresh 为 true 表示由 ForceRefresh() 触发，false 表示下拉触发 */
		void onRefresh(boolean isForceRefresh);

		boolean onManualLoadMore();

		boolean onAutoLoadMore();
	}

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mPullRefreshText = context.getString(R.string.xlistview_refreshing);
		// 48dp in pixels, rounded; at density 2 this is 96, used for both the refresh header and
		// the footer height.
		mRefreshHeight = (int) (48 * context.getResources().getDisplayMetrics().density + 0.5f);

		mHeaderView = new LinearLayout(context);
		mTvHeader = new TextView(context);
		mTvHeader.setGravity(Gravity.CENTER);
		// Height 0 keeps the header collapsed; this layout height is the state the touch code
		// reads and changes.
		mHeaderView.addView(mTvHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so taps on the header are not list item clicks.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mTvFooter = new TextView(context);
		mTvFooter.setGravity(Gravity.CENTER);
		mTvFooter.setVisibility(View.GONE);
		mTvFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while loading, so repeated taps cannot start overlapping loads; a failed
				// footer can be tapped to retry.
				if (mFooterState != FOOTER_LOADING && mListener != null) {
					setFooterState(FOOTER_LOADING);
					// A false return means no load began, so the footer goes back to its normal
					// text.
					if (!mListener.onManualLoadMore()) {
						setFooterState(FOOTER_NORMAL);
					}
				}
			}
		});
		mFooterView.addView(mTvFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				mRefreshHeight));
		setFooterState(FOOTER_NORMAL);

		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The total includes header and footer rows; e.g. first 5 with 10 visible out of
				// 15 counts as at the bottom.
				boolean atBottom = mPullLoadEnable && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
				// Fires only on entering the bottom, not on each scroll while it stays there, and
				// only in the normal state, so a failed footer waits for a tap.
				if (atBottom && !mAtBottom && mFooterState == FOOTER_NORMAL && mListener != null) {
					setFooterState(FOOTER_LOADING);
					if (!mListener.onAutoLoadMore()) {
						setFooterState(FOOTER_NORMAL);
					}
				}
				mAtBottom = atBottom;
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部最后加入，排在调用者的 footer 之后
		if (!mFooterAdded) {
			// Added once even if setAdapter is called again.
			addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		}
		super.setAdapter(adapter);
	}

	/**
	 * 把 view 加在刷新头部之上（须在 setAdapter 之前调用）
	 */
	public void addHeaderViewFirst(View view) {
		// Headers show in the order they were added, so the refresh header is taken out and added
		// again after the caller's view.
		removeHeaderView(mHeaderView);
		addHeaderView(view);
		addHeaderView(mHeaderView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		// A refresh in progress keeps its header open until stopRefresh.
		if (!enable && !mRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Only the text is hidden; the scroll listener also checks mPullLoadEnable, so no
		// automatic load starts while disabled.
		mTvFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新时头部显示的文字
	 */
	public void setPullRefreshText(String text) {
		mPullRefreshText = text;
		if (mRefreshing) {
			mTvHeader.setText(text);
		}
	}

	/**
	 * 显示刷新头部并回调 onRefresh(true)
	 */
	public void ForceRefresh() {
		// Scrolls to the top so the opened header is in view.
		setSelection(0);
		startRefresh(true);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		setFooterState(FOOTER_NORMAL);
		// 新数据后底部若仍可见，下次滚动回调会再次自动加载
		mAtBottom = false;
	}

	public void stopLoadMoreFailed() {
		setFooterState(FOOTER_FAILED);
	}

	public void resetFootViewHeight(int px) {
		// Changes the height of the footer text, which is both the visible footer and the tap
		// target.
		mTvFooter.getLayoutParams().height = px;
		mTvFooter.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Y grows downward, so a positive delta is the finger moving down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mTvHeader.getLayoutParams().height;
			// Needs the header at the top; a downward drag opens it, and once open an upward drag
			// can shrink it again.
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// Divided by the ratio so the header grows slower than the finger: a 90-pixel drag
				// adds 50 pixels.
				setHeaderHeight((int) (height + deltaY / PULL_RATIO));
				mTvHeader.setText(mTvHeader.getLayoutParams().height > mRefreshHeight ? R.string.xlistview_release
						: R.string.xlistview_pull);
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// With a refresh height of 96, releasing at 100 starts a refresh and releasing at 80
			// collapses the header.
			if (!mRefreshing && mTvHeader.getLayoutParams().height > 0) {
				if (mPullRefreshEnable && mTvHeader.getLayoutParams().height > mRefreshHeight) {
					startRefresh(false);
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void startRefresh(boolean force) {
		mRefreshing = true;
		mTvHeader.setText(mPullRefreshText);
		// The header stays at this height until stopRefresh collapses it.
		setHeaderHeight(mRefreshHeight);
		if (mListener != null) {
			mListener.onRefresh(force);
		}
	}

	private void setHeaderHeight(int height) {
		// Clamped at 0 so an upward drag cannot produce a negative height.
		mTvHeader.getLayoutParams().height = Math.max(0, height);
		mTvHeader.requestLayout();
	}

	private void setFooterState(int state) {
		mFooterState = state;
		if (state == FOOTER_LOADING) {
			mTvFooter.setText(R.string.xlistview_loading);
		} else if (state == FOOTER_FAILED) {
			mTvFooter.setText(R.string.xlistview_failed);
		} else {
			mTvFooter.setText(R.string.xlistview_more);
		}
	}
}

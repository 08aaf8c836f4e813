/*
 * Abstract FragmentActivity base with the same title bar, click routing, Umeng switch and HTTP
 * task handling as ExActivity, for screens that host support-library fragments.
 * setContentView(int) wraps the subclass layout in ex_base_act, binds the title bar views, then
 * calls initData and then initView, so title bar calls are valid from initData on. Title bar
 * clicks go to finish or handleTitleBarEvent, other clicks to onViewClick. Unlike ExActivity,
 * executeHttpTask returns nothing, so callers cannot see when a duplicate request was skipped.
 */
package com.rentalor.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rentalor.http.request.HttpTaskRequest;
import com.rentalor.http.response.HttpTaskResponse;
import com.rentalor.lib.R;
import com.rentalor.util.TextUtil;
import com.rentalor.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * ex的基类FragmentActivity
 * 
 */
public abstract class ExFragmentActivity extends FragmentActivity implements HttpTaskExecuter.HttpTaskCallback,
		View.OnClickListener {

	/** 是否开启友盟统计 */
	private static boolean mUmengSwitch = false;

	/** 标题栏布局 */
	private View exViewRlLayoutTitleBar;

	/** 标题栏返回按钮 */
	private ImageButton exBtnBack;

	/** 标题栏左侧按钮 */
	private ImageButton exImgBtnLeft;

	/** 标题栏右侧按钮 */
	private ImageButton exImgBtnRight;

	/** 标题栏左侧按钮 */
	private Button exBtnLeft;

	/** 标题栏右侧按钮 */
	private Button exBtnRight;

	/** 标题栏文字显示 */
	private TextView exTvMiddle;

	/** http任务执行器 */
	private HttpTaskExecuter mHttpTaskExecuter;

	/** 标题栏右侧按钮被点击 */
	protected static final int TITLE_BAR_RIGHT_VIEW_CLICK = 0;

	/** 标题栏左侧按钮被点击 */
	protected static final int TITLE_BAR_LEFT_VIEW_CLICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before content is put on the window, which only
		// happens later in setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// This static flag is separate from ExActivity's, so each base class needs its own
		// setUmengSwitch call.
		if (mUmengSwitch) {
			MobclickAgent.onError(this);
		}
	}

	/**
	 * 处理标题栏事件
	 * 
	 * @param clickEvent
	 */
	protected void handleTitleBarEvent(int clickEvent) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng expects onResume and onPause in pairs; both check the same flag.
		if (mUmengSwitch) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mUmengSwitch) {
			MobclickAgent.onPause(this);
		}
		// Only a finishing activity aborts its tasks; when it is merely paused they keep running
		// and still call back into it.
		if (isFinishing()) {
			abortAllHttpTask();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Matching is by reference to fields bound in initTitleBarView; while those are null every
		// click goes to onViewClick.
		if (v == exBtnBack) {
			// Back closes the activity without calling handleTitleBarEvent.
			finish();
		} else if (v == exImgBtnLeft || v == exBtnLeft) {
			handleTitleBarEvent(TITLE_BAR_LEFT_VIEW_CLICK);
		} else if (v == exImgBtnRight || v == exBtnRight) {
			// Image and text buttons on the right both report TITLE_BAR_RIGHT_VIEW_CLICK (0).
			handleTitleBarEvent(TITLE_BAR_RIGHT_VIEW_CLICK);
		} else {
			// Reached by any other view that set this activity as its click listener.
			onViewClick(v);
		}
	}

	/**
	 * 设置友盟开关
	 * 
	 * @param switchOn
	 *            true 开启
	 */
	public static void setUmengSwitch(boolean switchOn) {
		// Static, so it changes the behaviour of every ExFragmentActivity, including ones already
		// created.
		mUmengSwitch = switchOn;
	}

	/**
	 * 初始化标题栏控件
	 */
	private void initTitleBarView() {
		// Called only from setContentView(int) once ex_base_act is set; a missing id gives null
		// and the setOnClickListener calls below throw.
		exViewRlLayoutTitleBar = findViewById(R.id.exViewRlLayoutTitleBar);
		exBtnBack = (ImageButton) findViewById(R.id.exViewTitleBarBack);
		exImgBtnLeft = (ImageButton) findViewById(R.id.exViewTitleBarLeftImageButton);
		exImgBtnRight = (ImageButton) findViewById(R.id.exViewTitleBarRightImageButton);
		exBtnLeft = (Button) findViewById(R.id.exViewTitleBarLeftButton);
		exBtnRight = (Button) findViewById(R.id.exViewTitleBarRightButton);
		// The shared listener is what lets onClick compare the clicked view against these fields.
		exBtnBack.setOnClickListener(this);
		exImgBtnLeft.setOnClickListener(this);
		exImgBtnRight.setOnClickListener(this);
		exBtnLeft.setOnClickListener(this);
		exBtnRight.setOnClickListener(this);
		exTvMiddle = (TextView) findViewById(R.id.exViewBtvTitleBarMid);
	}

	/**
	 * 标题栏为返回样式
	 * 
	 * @param strMiddle
	 *            标题栏中央文字显示
	 * @param strRight
	 *            标题栏右侧按钮文字显示
	 */
	protected void setTitleBarWithBack(String strMiddle, String strRight) {
		// Shows the whole bar even if setTitleBarVisible hid it earlier. The back button's
		// visibility is left as it is.
		exViewRlLayoutTitleBar.setVisibility(View.VISIBLE);
		// An empty title hides the middle text instead of leaving an empty view.
		if (TextUtil.isEmpty(strMiddle)) {
			exTvMiddle.setVisibility(View.GONE);
		} else {
			exTvMiddle.setVisibility(View.VISIBLE);
			exTvMiddle.setText(strMiddle);
		}
		// Example: ("Cart", "") hides both right views; ("Cart", "Done") shows the right text
		// button with Done and leaves the right image button as it was.
		if (TextUtil.isEmpty(strRight)) {
			exImgBtnRight.setVisibility(View.GONE);
			exBtnRight.setVisibility(View.GONE);
		} else {
			exBtnRight.setVisibility(View.VISIBLE);
			exBtnRight.setText(strRight);
		}
	}

	/**
	 * 标题栏为返回样式
	 * 
	 * @param strMiddle
	 *            标题栏中央文字显示
	 * @param resRight
	 *            标题栏右侧图片资源
	 */
	protected void setTitleBarWithBack(String strMiddle, int resRight) {
		// Forces the bar visible and sets only the middle and right image views.
		exViewRlLayoutTitleBar.setVisibility(View.VISIBLE);
		if (TextUtil.isEmpty(strMiddle)) {
			exTvMiddle.setVisibility(View.GONE);
		} else {
			exTvMiddle.setVisibility(View.VISIBLE);
			exTvMiddle.setText(strMiddle);
		}
		// 0 means no right icon.
		if (resRight == 0 || this.getResources().getDrawable(resRight) == null) {
			// Id 0 gets here without a resource lookup because the || short-circuits.
			exImgBtnRight.setVisibility(View.GONE);
		} else {
			// The right text button is left alone, so a label from an earlier call can remain next
			// to the icon.
			exImgBtnRight.setVisibility(View.VISIBLE);
			exImgBtnRight.setImageResource(resRight);
		}
	}

	/**
	 * 设置标题栏
	 * 
	 * @param resLeft
	 *            标题栏左侧图片资源
	 * @param strMiddle
	 *            标题栏中央文字显示
	 * @param resRight
	 *            标题栏右侧图片资源
	 */
	protected void setTitleBar(int resLeft, String strMiddle, int resRight) {
		// 0 means no left icon.
		if (resLeft == 0 || this.getResources().getDrawable(resLeft) == null) {
			// This overload never touches the left text button.
			exImgBtnLeft.setVisibility(View.GONE);
		} else {
			exImgBtnLeft.setVisibility(View.VISIBLE);
			exImgBtnLeft.setImageResource(resLeft);
		}
		// Hiding the back button makes room for the left view; setTitleBarWithBack then sets the
		// middle and right views and shows the bar. Example: setTitleBar(0, "Home", 0) leaves only
		// Home visible among these views.
		exBtnBack.setVisibility(View.GONE);
		setTitleBarWithBack(strMiddle, resRight);
	}

	/**
	 * 设置标题栏
	 * 
	 * @param strLeft
	 *            标题栏左侧文字显示
	 * @param strMiddle
	 *            标题栏中央文字显示
	 * @param resRight
	 *            标题栏右侧图片资源
	 */
	protected void setTitleBar(String strLeft, String strMiddle, int resRight) {
		// Empty hides both left views; non-empty only shows the text button.
		if (TextUtil.isEmpty(strLeft)) {
			exImgBtnLeft.setVisibility(View.GONE);
			exBtnLeft.setVisibility(View.GONE);
		} else {
			exBtnLeft.setVisibility(View.VISIBLE);
			exBtnLeft.setText(strLeft);
		}
		exBtnBack.setVisibility(View.GONE);
		setTitleBarWithBack(strMiddle, resRight);
	}

	/**
	 * 设置标题栏
	 * 
	 * @param resLeft
	 *            标题栏左侧图片资源
	 * @param strMiddle
	 *            标题栏中央文字显示
	 * @param strRight
	 *            标题栏右侧文字显示
	 */
	protected void setTitleBar(int resLeft, String strMiddle, String strRight) {
		// 0 means no left icon.
		if (resLeft == 0 || this.getResources().getDrawable(resLeft) == null) {
			exImgBtnLeft.setVisibility(View.GONE);
		} else {
			exImgBtnLeft.setVisibility(View.VISIBLE);
			exImgBtnLeft.setImageResource(resLeft);
		}
		exBtnBack.setVisibility(View.GONE);
		setTitleBarWithBack(strMiddle, strRight);
	}

	/**
	 * 设置标题栏
	 * 
	 * @param strLeft
	 *            标题栏左侧文字显示
	 * @param strMiddle
	 *            标题栏中央文字显示
	 * @param strRight
	 *            标题栏右侧文字显示
	 */
	protected void setTitleBar(String strLeft, String strMiddle, String strRight) {
		// Here an empty label hides just the text button, unlike the (String, String, int)
		// overload, which also hides the left image button.
		if (TextUtil.isEmpty(strLeft)) {
			exBtnLeft.setVisibility(View.GONE);
		} else {
			exBtnLeft.setVisibility(View.VISIBLE);
			exBtnLeft.setText(strLeft);
		}
		exBtnBack.setVisibility(View.GONE);
		setTitleBarWithBack(strMiddle, strRight);
	}

	/**
	 * Only the int overload wraps the subclass layout and binds the title bar.
	 */
	@Override
	public void setContentView(int contentRid) {
		// The base layout becomes the content view, and the subclass layout goes inside its
		// flLayoutContent frame.
		super.setContentView(R.layout.ex_base_act);
		FrameLayout flContentView = (FrameLayout) findViewById(R.id.flLayoutContent);
		// A null parent means the root's layout_ attributes are not applied and the frame's
		// defaults are used.
		flContentView.addView(getLayoutInflater().inflate(contentRid, null));
		// The title bar is bound first so initData and initView can configure it.
		initTitleBarView();
		initData();
		initView();
	}

	/**
	 * 获取根布局
	 * 
	 * @return
	 */
	public View getRootView() {
		return findViewById(R.id.rlLayoutRoot);
	}

	/**
	 * 获取标题栏布局对象
	 * 
	 * @return
	 */
	protected View getTitleBarView() {
		// Returns null until setContentView(int) has run, as do the other title bar getters.
		return exViewRlLayoutTitleBar;
	}

	/**
	 * 获取标题栏中间的textView对象
	 * 
	 * @return
	 */
	protected TextView getTitleBarMidTextView() {
		return exTvMiddle;
	}

	/**
	 * 获取标题栏左侧Button控件
	 * 
	 * @return
	 */
	protected Button getTitleBarLeftButton() {
		return exBtnLeft;
	}

	/**
	 * 获取标题栏右侧Button控件
	 * 
	 * @return
	 */
	protected Button getTitleBarRightButton() {
		return exBtnRight;
	}

	/**
	 * 获取标题栏左侧ImageButton控件
	 * 
	 * @return
	 */
	protected ImageButton getTitleBarLeftImageButton() {
		return exImgBtnLeft;
	}

	/**
	 * 获取标题栏右侧ImageButton控件
	 * 
	 * @return
	 */
	protected ImageButton getTitleBarRightImageButton() {
		return exImgBtnRight;
	}

	/**
	 * 获取标题栏左侧返回 ImageButton控件
	 * 
	 * @return
	 */
	protected ImageButton getTitleBarBackButton() {
		return exBtnBack;
	}

	/**
	 * 隐藏或显示标题栏
	 * 
	 * @param visibility
	 *            可见性
	 */
	protected void setTitleBarVisible(int visibility) {
		// The bar reappears as soon as any setTitleBar or setTitleBarWithBack call runs.
		getTitleBarView().setVisibility(visibility);
	}

	/**
	 * 发送友盟事件
	 * 
	 * @param key
	 *            关键标示
	 */
	protected void onUmengEvent(String key) {
		// Sent even when mUmengSwitch is off.
		MobclickAgent.onEvent(this, key);
	}

	/**
	 * 发送友盟事件
	 * 
	 * @param key
	 *            关键标示
	 * @param info
	 *            额外信息
	 */
	protected void onUmengEvent(String key, String info) {
		MobclickAgent.onEvent(this, key, info);
	}

	/**
	 * toast显示
	 * 
	 * @param rid
	 *            字符串资源id
	 */
	protected void showToast(int rid) {
		ToastUtil.showToast(rid);
	}

	/**
	 * toast显示
	 * 
	 * @param text
	 *            文字
	 */
	protected void showToast(String text) {
		ToastUtil.showToast(text);
	}

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 初始化界面
	 */
	protected abstract void initView();

	/**
	 * 界面控件点击事件处理
	 * 
	 * @param view
	 */
	protected abstract void onViewClick(View view);

	/**
	 * 基类执行http任务
	 * 
	 * @param what
	 *            任务标示
	 * @param request
	 *            http请求对象
	 * @param resp
	 *            http回复对象
	 */
	@SuppressLint("UseSparseArrays")
	public void executeHttpTask(int what, HttpTaskRequest request, HttpTaskResponse resp) {
		// Lazily created; until then isHttpTaskRunning is false and aborts do nothing.
		if (mHttpTaskExecuter == null) {
			mHttpTaskExecuter = new HttpTaskExecuter();
		}
		// The executor's result is dropped; call isHttpTaskRunning first when a skipped duplicate
		// matters.
		mHttpTaskExecuter.executeHttpTask(what, request, resp, this);
	}

	/**
	 * 判断http task是否正在执行
	 * 
	 * @param what
	 *            任务标示
	 * @return
	 */
	public boolean isHttpTaskRunning(int what) {
		return mHttpTaskExecuter == null ? false : mHttpTaskExecuter.isHttpTaskRunning(what);
	}

	/**
	 * 终正指定的http task任务
	 * 
	 * @param what
	 *            任务标示
	 */
	public void abortHttpTask(int what) {
		if (mHttpTaskExecuter != null)
			mHttpTaskExecuter.abortHttpTask(what);
	}

	/**
	 * 终止所有http task任务
	 */
	public void abortAllHttpTask() {
		if (mHttpTaskExecuter != null)
			mHttpTaskExecuter.abortAllHttpTask();
	}

	/**
	 * Empty defaults; subclasses override what they need and use what to tell tasks apart.
	 */
	@Override
	public void onHttpTaskPre(int what) {

	}

	@Override
	public void onHttpTaskResponseInBackground(int what, HttpTaskResponse resp) {

	}

	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse resp) {

	}

	/**
	 * failedCode comes straight from the task.
	 */
	@Override
	public void onHttpTaskFailed(int what, int failedCode) {

	}

	@Override
	public void onHttpTaskAborted(int what) {

	}

}

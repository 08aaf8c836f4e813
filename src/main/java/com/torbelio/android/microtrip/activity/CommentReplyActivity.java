/*
 * Shows a full-window, transparent overlay with reply and delete actions for one comment. Reply
 * opens CommentEditActivity and closes the overlay; delete only records the comment id in
 * CommentToTreat and closes, leaving the request to CommentListActivity's onResume. A tap on the
 * root view closes it. Both opening and closing use the no-effect animation.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.rentalor.activity.ExActivity;
import com.rentalor.util.ActivityUtil;
import com.torbelio.android.microtrip.MicroTripApplication;
import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.Comment;
import com.torbelio.android.microtrip.bean.CommentToTreat;

public class CommentReplyActivity extends ExActivity {
	private static final String	TAG			= CommentReplyActivity.class.getSimpleName();

	/**
	 * mReplyId is the author uid of the comment replied to, as passed by CommentListActivity; uid
	 * is the uid given to that list.
	 */
	private String				mPhotoId;
	private String				mReplyId;
	private View				mRootView;
	private View				mIvReply;
	private View				mIvDel;
	private Comment				mComment;
	private String				uid;

	// 从外部跳进此页面
	/**
	 * @param replyId
	 *            回复对象的uid
	 */
	public static Intent newInstance(Activity act, String photoId, String replyId, Comment comment,
			String uid) {
		Intent intent = new Intent(act, CommentReplyActivity.class);
		intent.putExtra("photo_id", photoId);
		intent.putExtra("reply_id", replyId);
		intent.putExtra("self", comment);
		intent.putExtra("uid", uid);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A transparent window format lets whatever lies beneath show where the layout draws
		// nothing.
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.comment_reply_activity);

		setActStyle(this);
		ActivityUtil.startActAnim(this, R.anim.no_effct, R.anim.no_effct);

	}

	@Override
	protected void initData() {
		mPhotoId = getIntent().getStringExtra("photo_id");
		mReplyId = getIntent().getStringExtra("reply_id");
		mComment = (Comment) getIntent().getSerializableExtra("self");
		uid = getIntent().getStringExtra("uid");
	}

	@Override
	protected void initView() {
		mRootView = findViewById(R.id.comment_reply_root);

		mIvReply = findViewById(R.id.comment_reply_iv_reply);
		mIvDel = findViewById(R.id.comment_reply_iv_del);

		mIvReply.setOnClickListener(this);
		mIvDel.setOnClickListener(this);
		mRootView.setOnClickListener(this);

		MicroTripApplication.getLoginedUser().getUid();
		// 如果是自己的才可以删除回复
		if (MicroTripApplication.hasAccessTokenResponse()
				&& (MicroTripApplication.getLoginedUser().getUid().equals(uid) || MicroTripApplication
						.getLoginedUser().getUid().equals(mComment.getValue(Comment.TCommentElement.uid)))) {
			mIvDel.setVisibility(View.VISIBLE);
		} else {
			mIvDel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.comment_reply_root:// 点击空白部分关闭页面
				finish();
				break;

			case R.id.comment_reply_iv_reply:// 回复
				startActivity(CommentEditActivity.newInstance(this,
						CommentEditActivity.COMMENT_FROM_REPLY, mPhotoId, mReplyId, mComment));
				finish();
				break;

			case R.id.comment_reply_iv_del:// 删除
				// 修改全局状态 state
				CommentToTreat.setWaitToDelState(true);
				CommentToTreat.setDelCommentId(mComment.getValue(Comment.TCommentElement.id));
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * 设置页面的默认大小、居中位置
	 */
	public void setActStyle(Activity activity) {
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// 指定页面大小
		params.height = display.getHeight();
		params.width = display.getWidth();

		// 指定页面位置--居中
		params.gravity = Gravity.CENTER;

		activity.getWindow().setAttributes(params);
	}

	@Override
	public void finish() {
		super.finish();
		ActivityUtil.startActAnim(this, R.anim.no_effct, R.anim.no_effct);
	}
}

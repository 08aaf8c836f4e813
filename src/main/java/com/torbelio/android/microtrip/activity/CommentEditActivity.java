/*
 * Dialog-style screen for writing a comment on a photo, either a new comment or a reply to an
 * existing one, as chosen by the "from" extra. A text watcher keeps the remaining-character
 * counter and the sendable flag in step with the input. The send button checks for empty and
 * over-long text, then sendComment hands the text and reply id over through static CommentToTreat
 * state and closes without setting a result.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torbelio.android.microtrip.R;
import com.torbelio.android.microtrip.bean.Comment;
import com.torbelio.android.microtrip.bean.CommentToTreat;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 评论对话框
 */
public class CommentEditActivity extends QyerBaseActivity {


	public static final int COMMENT_FROM_ADD = 10;// 添加评论
	public static final int COMMENT_FROM_REPLY = 11;// 回复某条评论
	private static final String TAG = CommentEditActivity.class.getSimpleName();

	public static final String COMMENT_REPLY_ID_NULL = "-1";// 回复时，无被回复评论rid时，默认为-1

	private int mFrom;
	/**
	 * The limit shown in the counter; handleTitleBarEvent also checks a literal 140, so both must
	 * change together.
	 */
	private int max = 140;
	/**
	 * Kept in step with the text length by the watcher; it becomes false once the text exceeds
	 * max.
	 */
	private boolean sendable = true;
	private String mPhotoId;// 被添加评论的照片pid
	private String mReplyId;// 回复时，被回复评论的rid
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String updateName;
	private Comment mComment;
    private TextView mTvCount;
    private EditText mEtCotent;
    private boolean isSending = false;
    private boolean isSendSucceed = false;

    /**
     * 启动评论页面
     * 
     * @param activity
     * @param from
     *            ：标记为回复评论from=COMMENT_FROM_REPLY
     *            ;标记为添加评论from=COMMENT_FROM_ADD
     * @param photoId
     *            :被添加/回复评论的照片pid
     * @param replyId
     *            :回复评论时，被回复评论的rid
     * @param comment
     *            :被回复/添加的评论
     */
    public static Intent newInstance(Activity activity, int from, String photoId, String replyId, Comment comment) {
        Intent intent = new Intent(activity, CommentEditActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("photo_id", photoId);
        intent.putExtra("reply_id", replyId);
        intent.putExtra("self", comment);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_edit_dialog);
    }

    @Override
    protected void initData() {
        // A missing "from" extra falls back to adding a comment.
        mFrom = getIntent().getIntExtra("from", COMMENT_FROM_ADD);
        mPhotoId = getIntent().getStringExtra("photo_id");
        mReplyId = getIntent().getStringExtra("reply_id");
        // Only read in the reply branch of initView, where it must be non-null.
        mComment = (Comment) getIntent().getSerializableExtra("self");
    }

    @Override
    protected void initView() {
        super.initView();
        mTvCount = (TextView) findViewById(R.id.mTvCount);
        mTvCount.setText(String.valueOf(max));
        mEtCotent = (EditText) findViewById(R.id.mEtCotent);
        mEtCotent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With 141 characters the counter shows -1 in red and sendable becomes false; at
                // 140 it shows 0 in green.
                if (s.length() > max) {
                    mTvCount.setTextColor(Color.RED);
                    sendable = false;
                } else {
                    mTvCount.setTextColor(Color.parseColor("#00b081"));
                    sendable = true;
                }
                mTvCount.setText(String.valueOf(max - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        try {
            // The extra is a count of seconds held as a string and is multiplied by 1000 for
            // milliseconds. A missing or non-numeric value throws and is ignored, which leaves
            // updateName null.
            updateName = mDateFormat.format(new Date(Long.valueOf(getIntent().getStringExtra("updateName")) * 1000L));
        } catch (Exception e) {
        }
        switch (mFrom) {
            case COMMENT_FROM_ADD:
                setTitleBarWithBack(getResources().getString(R.string.add_photo_comment), getResources().getString(R.string.send));
                break;
            case COMMENT_FROM_REPLY:
                setTitleBarWithBack(getResources().getString(R.string.reply_photo_comment), getResources().getString(R.string.send));
                // The prefilled prefix counts toward the 140-character limit, and the cursor is
                // moved after it so typing continues the reply.
                mEtCotent.setText("回复@" + mComment.getValue(Comment.TCommentElement.username) + ": ");
                mEtCotent.setSelection(mEtCotent.getText().length());
                break;
        }
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void handleTitleBarEvent(int buttonEvent) {
        switch (buttonEvent) {
            case TITLE_BAR_RIGHT_VIEW_CLICK: {
                // Only the title bar's right button sends. An empty or over-long text keeps the
                // dialog open and refocuses the input.
                if (TextUtils.isEmpty(mEtCotent.getText().toString())) {
                    showToast("请输入评论 ");
                    mEtCotent.requestFocus();
                } else if (mEtCotent.getText().toString().length() > 140) {
                    showToast("评论字数最多140字");
                    mEtCotent.requestFocus();
                } else { // 可以评论的评论
                    if (sendable) {
                        sendComment();
                    } else { // 超出140字
                        showToast(String.format(getString(R.string.send_too_more), String.valueOf(max)));
                    }
                }
            }
                break;
        }

    }



    private void sendComment() {
        // The pending comment is kept in static CommentToTreat state rather than a result intent,
        // and the flag marks it as waiting to be sent.
        CommentToTreat.setWaitToSendState(true);
        CommentToTreat.setContent(mEtCotent.getText().toString());
        CommentToTreat.setReplyId(mReplyId);
        finish();
    }

}

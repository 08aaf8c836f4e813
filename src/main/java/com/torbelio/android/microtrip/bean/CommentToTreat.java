/*
 * Process-wide holder for one pending comment send and one pending comment delete. Its static
 * fields let any code set them and later read them back.
 */
package com.torbelio.android.microtrip.bean;

public class CommentToTreat {

	/**
	 * The send flag, content and reply id are independent fields, so clearing the flag leaves the
	 * last content and reply id in place.
	 */
	public static void setWaitToSendState(boolean isWait) {
		mIsWaitToSend = isWait;
	}
	public static boolean isWaitToSend() {
		return mIsWaitToSend;
	}

	public static void setContent(String content) {
		mContent = content;
	}
	public static String getContent() {
		return mContent;
	}
	
	public static void setReplyId(String replyId) {
		mReplyId = replyId;
	}
	public static String getReplyId() {
		return mReplyId;
	}
	
	public static boolean isWatiToDel() {
		return mIsWaitToDel;
	}
	public static void setWaitToDelState(boolean isWait) {
		mIsWaitToDel = isWait;
	}
	
	public static String getDelCommentId() {
		return mDelCommentId;
	}
	public static void setDelCommentId(String commentId) {
		mDelCommentId = commentId;
	}

	private static boolean	mIsWaitToSend	= false;
	private static String	mContent		= "";
	private static String	mReplyId		= "";
	
	private static boolean mIsWaitToDel = false;
	private static String mDelCommentId = "";
}

/*
 * Comment entry whose values are keyed by the TCommentElement constants through the EnumHashValue
 * base, plus string constants grouped under CommentIntent.
 */
package com.torbelio.android.microtrip.bean;

import com.rentalor.enumeration.EnumHashValue;

public class Comment extends EnumHashValue<Comment.TCommentElement> {

	
	private static final long	serialVersionUID	= -7221737379755785437L;
	
	/**
	 * The parameter type allows only TCommentElement.class, so the base is always tied to this
	 * enum's keys.
	 */
	public Comment(Class<TCommentElement> elements) {
		super(elements);
	}

	public enum TCommentElement {
		id,
		uid,
		pid,
		comment,
		badword,
		badword_evel,
		type,
		datetime,
		isfromlike,
		commentid,
		avatar,
		username,
		dateStr,
		EEnd,
	}
	
	public class CommentIntent{
		
		public static final String ARRAY = "comment_array";
		public static final String REPLY_ID = "reply_id";
		public static final String SELF = "self";
		public static final String PHOTO_ID = "photo_id";
		public static final String FROM = "from";
	}

}

/*
 * Notification entry keyed by the TNoticeElement constants through the EnumHashValue base.
 * NoticeId names the string codes LIKE ("1") and COMMENT ("2").
 */
package com.torbelio.android.microtrip.bean;

import com.rentalor.enumeration.EnumHashValue;

public class Notice extends EnumHashValue<Notice.TNoticeElement> {

	
	private static final long	serialVersionUID	= -7465860845990464407L;

	public Notice(Class<TNoticeElement> elements) {
		super(elements);
	}

	public enum TNoticeElement {
		id,
		typeid,
		xtypeid,
		extraid,
		uid,
		message,
		avatar,
		photoid,
		username,
		photourl,
		dateStr,
		albumid,
		EEnd,
	}
	
	public class NoticeId{
		public static final String LIKE = "1";
		public static final String COMMENT = "2";
	}
}

/*
 * Adds a notice count, 0 by default, and a background string to User. The background starts empty
 * and its setter maps null to an empty string, so its getter never returns null.
 */
package com.torbelio.android.microtrip.bean;

/**
 * 本地用户数据类
 */
public class UserInfo extends User {

	/**
	 * 新通知数量
	 */
	private int noticeCount;
	/**
	 * 旅行背景图
	 */
	private String userBackground = "";
	
	public int getNoticeCount() {
		return noticeCount;
	}

	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}

	public String getUserBackground() {
		return userBackground;
	}

	public void setUserBackground(String userBackground) {
		this.userBackground = userBackground == null ? "" : userBackground;
	}

}

/*
 * Serializable login user; uid, userName and avatar can be read back, while email, gender, bio and
 * lastVisit have setters only here.
 */
package com.torbelio.android.microtrip.bean;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String userName;
	private String email;
	/**
	 * An int code whose values are not defined in this class; 0 until set.
	 */
	private int gender;
	private String bio;
	/**
	 * Held as an int, not a long, so only values within int range can be stored.
	 */
	private int lastVisit;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public void setLastVisit(int lastVisit) {
		this.lastVisit = lastVisit;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}

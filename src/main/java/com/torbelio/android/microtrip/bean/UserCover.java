/*
 * Unlike the other beans it is not Serializable; uid can be set but not read, and both fields
 * start as empty strings.
 */
package com.torbelio.android.microtrip.bean;

/**
 * 上传封面的结果。setter把null存为空字符串。
 */
public class UserCover {

	private String uid = "";
	private String bigsrc = "";

	public void setUid(String uid) {
		this.uid = uid == null ? "" : uid;
	}

	public String getBigsrc() {
		return bigsrc;
	}

	public void setBigsrc(String bigsrc) {
		this.bigsrc = bigsrc == null ? "" : bigsrc;
	}

}

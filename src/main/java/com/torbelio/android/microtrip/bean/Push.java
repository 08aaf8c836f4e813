/*
 * Serializable pair of string ids for one push entry, each with a getter and setter and null until
 * set.
 */
package com.torbelio.android.microtrip.bean;

import java.io.Serializable;

/**
 * 推送列表中的一条
 */
public class Push implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String extendId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExtendId() {
		return extendId;
	}

	public void setExtendId(String extendId) {
		this.extendId = extendId;
	}

}

/*
 * Serializable holder for a push's detail; title, content and url can be read back, while bigPic,
 * openType and ids have setters only here.
 */
package com.torbelio.android.microtrip.bean;

import java.io.Serializable;

/**
 * 推送详情
 */
public class PushExtend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String url;
	private String bigPic;
	/**
	 * Kept as a plain string, so any value passed to setOpenType is stored unchanged.
	 */
	private String openType;
	private String ids;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

}

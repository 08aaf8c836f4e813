/*
 * Serializable holder for one recommended app's title, thumbnail, link and description; every
 * field has a getter and setter and is null until set.
 */
package com.torbelio.android.microtrip.bean;

import java.io.Serializable;

/**
 * 推荐应用 (app/out_relations)
 */
public class RecommendApp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String thumb;
	/**
	 * Stored as a plain string; nothing here checks or parses it.
	 */
	private String link;
	private String desc;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}

/*
 * Pairs a gallery image id and path, both fixed at construction, with a selection flag that is the
 * only state that can change afterwards.
 */
package com.torbelio.android.microtrip.bean;

import java.io.Serializable;

/**
 * 相册选择中的一张图片: MediaStore的_ID和文件路径
 */
public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int photoID;
	private String dir;
	/**
	 * Starts false, so every new item begins unselected.
	 */
	private boolean select;

	public PhotoItem(int photoID, String dir) {
		this.photoID = photoID;
		this.dir = dir;
	}

	public int getPhotoID() {
		return photoID;
	}

	public String getDir() {
		return dir;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}

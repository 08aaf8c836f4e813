/*
 * Groups gallery images under one bucket name; callers fill the list that getBitList returns,
 * since this class has no add method of its own.
 */
package com.torbelio.android.microtrip.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机图库中的一个相册(bucket)。封面是第一张图片, 所以列表不能为空。
 */
public class PhotoAibum implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private ArrayList<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public PhotoAibum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}

	public int getCount() {
		return bitList.size();
	}

	/**
	 * List.get(0) throws IndexOutOfBoundsException on an empty list; otherwise the cover is the
	 * photo id of the first item added.
	 */
	public int getFirstBitmapId() {
		return bitList.get(0).getPhotoID();
	}

}

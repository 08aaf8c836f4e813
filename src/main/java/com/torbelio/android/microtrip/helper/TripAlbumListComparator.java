/*
 * Sorts TripAlbum objects by createTime, newest first. Comparing a time of 2000 with 1000 returns
 * -1, so the 2000 album comes first; equal times return 0.
 */
package com.torbelio.android.microtrip.helper;

import com.torbelio.android.microtrip.bean.TripAlbum;

import java.io.Serializable;
import java.util.Comparator;

public class TripAlbumListComparator implements Comparator<TripAlbum>, Serializable {

	// 生成缺省版本号
	private static final long serialVersionUID = 5271253915999587084L;

	// 重写接口,实现自定义比较器: 按创建时间倒序
	@Override
	public int compare(TripAlbum tripAlbum1, TripAlbum tripAlbum2) {
		long createTime1 = tripAlbum1.getCreateTime();
		long createTime2 = tripAlbum2.getCreateTime();
		return createTime1 < createTime2 ? 1 : createTime1 > createTime2 ? -1 : 0;
	}

}

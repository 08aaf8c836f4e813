/*
 * Map point entry keyed by the TPoiElement constants through the EnumHashValue base, with string
 * constants grouped under PoiIntent.
 */
package com.torbelio.android.microtrip.bean;

import com.rentalor.enumeration.EnumHashValue;

/**
 * 地图的查看，标记
 */
public class Poi extends EnumHashValue<Poi.TPoiElement> {

	
	private static final long	serialVersionUID	= 8712067326294812841L;

	/**
	 * The parameter type restricts the argument to TPoiElement.class, which keeps the base tied to
	 * this enum's keys.
	 */
	public Poi(Class<TPoiElement> elements) {
		super(elements);
	}

	public enum TPoiElement {
		/** POI ID */
		id,
		/** 中文名 */
		chinesename,
		/** 英文名 */
		englishname,
		/** 纬度 */
		lat,
		/** 经度 */
		lng,
		/** 地点Url */
		poiurl,
		/** 地点下的相册id */
		photoid,
		/** 地图显示状态 */
		mapstatus,
		EEnd,
	}
	
	public class PoiIntent{
		public static final String POI = "poi";
		public static final String PHOTO_ID = "photoId";
		public static final String PHOTO_LOCAL_ID = "photoLocalId";
	}
}

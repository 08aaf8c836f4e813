/*
 * Carries one trip photo's server and local identity, its text, counters, place, size and sync
 * flags. Server ids and local id and path are separate fields, so an object can hold either set or
 * both. needUpload and needChangeDesc record what still has to be sent, and parentAlbumCover marks
 * the album's cover. All state is plain fields with getters and setters; no method checks or links
 * one field to another.
 */
package com.torbelio.android.microtrip.bean;

import java.io.Serializable;

/**
 * 相册中的一张图片(服务器端或本地)。不覆盖equals/hashCode: 列表按对象本身查找。
 */
public class TripPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tripAlbumId;//所属相册的服务器id
	private String tripPhotoId;//服务器端的图片id
	private String localPhotoId;//本地图片id
	private String tripPhotoDesc;
	private String uid;
	private String createdTime;
	/**
	 * Kept as text like the other counters, and has a setter but no getter here.
	 */
	private String viewCount;
	/**
	 * likeCount and commentCount start as "0" rather than null, so they read as zero before any
	 * setter runs; viewCount has no such default.
	 */
	private String likeCount = "0";
	private String commentCount = "0";
	private String url;
	private String localUri;//本地文件路径
	private long orderTime;//拍摄时间, 毫秒
	/**
	 * poiId and poiName default to empty strings, so a photo with no place returns non-null text
	 * unless a setter later stores null.
	 */
	private String poiId = "";
	private String poiName = "";
	/**
	 * Latitude and longitude are held as strings; nothing here parses or range-checks them.
	 */
	private String lat;
	private String lon;
	private boolean like;
	/**
	 * Width and heigh stay 0 until set; nothing in this class reads them from the image.
	 */
	private int width;
	private int heigh;
	/**
	 * An int code with no named values defined here; 0 until set.
	 */
	private int mapStatus;
	private String photoshare;//图片分享链接
	/**
	 * Both flags start false, so a new object asks for no upload and no description change until a
	 * setter turns them on.
	 */
	private boolean needUpload;
	private boolean needChangeDesc;
	private boolean parentAlbumCover;//是否为所属相册的封面

	public String getTripAlbumId() {
		return tripAlbumId;
	}

	public void setTripAlbumId(String tripAlbumId) {
		this.tripAlbumId = tripAlbumId;
	}

	public String getTripPhotoId() {
		return tripPhotoId;
	}

	public void setTripPhotoId(String tripPhotoId) {
		this.tripPhotoId = tripPhotoId;
	}

	public String getLocalPhotoId() {
		return localPhotoId;
	}

	public void setLocalPhotoId(String localPhotoId) {
		this.localPhotoId = localPhotoId;
	}

	public String getTripPhotoDesc() {
		return tripPhotoDesc;
	}

	public void setTripPhotoDesc(String tripPhotoDesc) {
		this.tripPhotoDesc = tripPhotoDesc;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalUri() {
		return localUri;
	}

	public void setLocalUri(String localUri) {
		this.localUri = localUri;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeigh() {
		return heigh;
	}

	public void setHeigh(int heigh) {
		this.heigh = heigh;
	}

	public int getMapStatus() {
		return mapStatus;
	}

	public void setMapStatus(int mapStatus) {
		this.mapStatus = mapStatus;
	}

	public String getPhotoshare() {
		return photoshare;
	}

	public void setPhotoshare(String photoshare) {
		this.photoshare = photoshare;
	}

	public boolean isNeedUpload() {
		return needUpload;
	}

	public void setNeedUpload(boolean needUpload) {
		this.needUpload = needUpload;
	}

	public boolean isNeedChangeDesc() {
		return needChangeDesc;
	}

	public void setNeedChangeDesc(boolean needChangeDesc) {
		this.needChangeDesc = needChangeDesc;
	}

	public boolean isParentAlbumCover() {
		return parentAlbumCover;
	}

	public void setParentAlbumCover(boolean parentAlbumCover) {
		this.parentAlbumCover = parentAlbumCover;
	}

}

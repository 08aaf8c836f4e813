/*
 * Serializable model of one trip album that carries both local and server-side identifiers,
 * together with cover, owner and counter data. Callers fill it through setters.
 * isNeedCreateTripAlbum decides from the server album id alone whether the album still has to be
 * created remotely. needUpload and needChangeDesc are separate flags that this class never sets on
 * its own.
 */
package com.torbelio.android.microtrip.bean;

import com.rentalor.util.TextUtil;

import java.io.Serializable;

public class TripAlbum implements Serializable{

	private static final long	serialVersionUID	= 7720729959340817065L;
	
	public class TripIntent {
		public static final String FROM = "from";
		public static final String TRIP_ALBUM = "tripAlbum";
		public static final String TRIP_PHOTOS = "tripPhotos";
		public static final String PHOTO_ID = "photoId";
	}
	
	private String uid;
	
	/**
	 * tid and localTripAlbumId are separate fields with separate setters, and nothing here keeps
	 * them in step.
	 */
	private String tid;//本地数据库中旅行album的id

	private String userName;
	
	private String tripAlbumId;//服务器端生成的Id，用于更新数据库 行程相册的id
	
	//本地的路径
	private String localCoverFilePath;//本地封面的路径
	
	/**
	 * coverPhotoId, coverUrl and localCoverFilePath are independent, so setting one does not
	 * update the others.
	 */
	private String coverPhotoId;
	
	private String title;
	
	private String description;
	
	private String date;
	
	/**
	 * Counters are kept as strings and start at "0", so an album never filled from data still
	 * reports zero rather than null.
	 */
	private String likeNum = "0";
	
	private String contentNum = "0";
	
	private String viewNum = "0";
	
	private String photoNum = "0";
	
	private String coverUrl;
	
	private String userAvatar;
	
	private String localTripAlbumId;//本地的旅行相册的ID
	
	private String bigSrc;
		
	private String shareUrl;
	
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getBigSrc() {
		return bigSrc;
	}

	public void setBigSrc(String bigSrc) {
		this.bigSrc = bigSrc;
	}

	/**
	 * Creation time is a primitive long, so it is 0 until set.
	 */
	private long createTime;
	
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getCoverPhotoId() {
		return coverPhotoId;
	}

	public void setCoverPhotoId(String coverPhotoId) {
		this.coverPhotoId = coverPhotoId;
	}

	/**
	 * Both flags default to false and change only through their setters.
	 */
	private boolean needUpload;
	
	private boolean needChangeDesc;

	public String getLocalCoverFilePath() {
		return localCoverFilePath;
	}

	public void setLocalCoverFilePath(String localCoverFilePath) {
		this.localCoverFilePath = localCoverFilePath;
	}
	
	public String getLocalTripAlbumId() {
		return localTripAlbumId;
	}

	public void setLocalTripAlbumId(String localTripAlbumId) {
		this.localTripAlbumId = localTripAlbumId;
	}

	public boolean isNeedChangeDesc() {
		return needChangeDesc;
	}

	public void setNeedChangeDesc(boolean needChangeDesc) {
		this.needChangeDesc = needChangeDesc;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getViewNum() {
		return viewNum;
	}

	public void setViewNum(String viewNum) {
		this.viewNum = viewNum;
	}

	public String getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(String photoNum) {
		this.photoNum = photoNum;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	/**
	 * setCoverUrl and setUrl below both write coverUrl, so either one sets the value that
	 * getCoverUrl returns.
	 */
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public String getTripAlbumId() {
		return tripAlbumId;
	}

	public void setTripAlbumId(String tripAlbumId) {
		this.tripAlbumId = tripAlbumId;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setUrl(String url) {
		this.coverUrl = url;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(String likeNum) {
		this.likeNum = likeNum;
	}

	public String getContentNum() {
		return contentNum;
	}

	public void setContentNum(String contentNum) {
		this.contentNum = contentNum;
	}
	
	
	public boolean isNeedUpload() {
		return needUpload;
	}

	public void setNeedUpload(boolean needUpload) {
		this.needUpload = needUpload;
	}

	/**
	 * 是否需要创建一个新的行程相册，若服务器端生成的行程ID有效，返回false
	 */
	public boolean isNeedCreateTripAlbum() {
		// The result depends only on tripAlbumId, which stays null until setTripAlbumId is called;
		// no other field, needUpload included, is consulted.
		return TextUtil.isEmpty(tripAlbumId);
	}

	
}

/*
 * Keeps the app's cached trip data, login token and a few user settings in a key-value store
 * reached through one singleton; each value is written whole under a string key and read back by a
 * cast. There are two parallel sets of trip lists. The signed-in user's own albums and photos are
 * keyed by the user's uid and the album's server id. Unpublished albums and photos are keyed by a
 * fixed name and the album's local id. Each update method loads the whole list, changes matching
 * entries in memory and saves the whole list back; when a photo count changes, it then pushes the
 * parent album into its album list. Merge methods combine server lists with the cache so that
 * pending local edits and unsent photos survive a refresh.
 */
package com.torbelio.android.microtrip.helper;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.rentalor.util.LogMgr;
import com.rentalor.util.TextUtil;
import com.torbelio.android.microtrip.MicroTripApplication;
import com.torbelio.android.microtrip.bean.App;
import com.torbelio.android.microtrip.bean.Notice;
import com.torbelio.android.microtrip.bean.PhotoItem;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.response.AccessTokenResponse;
import com.torbelio.android.microtrip.sp.SpQyer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

/**
 * 使用SP保存序列化数据的帮助类
 */
public class SerializeDataHelper {

    /**
     * Single shared instance; it is created by the first getInstance() call and returned to every
     * later caller.
     */
    private static SerializeDataHelper mSelf = null;

    /**
     * Key under which the whole token response object is stored; the own-album and own-photo keys
     * below append the uid taken from it.
     */
    private final String KEY_ACCESS_TOKEN_RESPONSE = "key_access_token_response";

    /**
     * 游记列表
     */
    private final String KEY_TRIP_ALBUM_LIST = "key_trip_album_list";
    /**
     * 某个游记的游记图片列表
     */
    private final String KEY_TRIP_PHOTO_LIST = "key_trip_photo_list";
    /**
     * 某个用户的所有游记列表
     */
    private final String KEY_OWN_TRIP_ALBUM_LIST = "key_own_trip_album_list";
    /**
     * 某个用户某个游记的游记图片列表
     */
    private final String KEY_OWN_TRIP_PHOTO_LIST = "key_own_trip_photo_list";
    /**
     * 未发表的游记列表
     */
    private final String KEY_NOT_UPLOAD_TRIP_ALBUM_LIST = "key_not_upload_trip_album_list";
    /**
     * 某个游记还未发表的图片列表
     */
    private final String KEY_NOT_UPLOAD_TRIP_PHOTO_LIST = "key_not_upload_trip_photo_list";
    /**
     * 未发表游记个数
     */
    private final String KEY_NOT_UPLOAD_TRIP_ALBUM_COUNT = "key_not_upload_trip_album_count";

    /**
     * Global key, not scoped to a user, for the stored list of App beans.
     */
    private final String KEY_QYER_APP = "key_qyer_app";

    /**
     * Prefix for the notice list; the signed-in user's uid is appended, so each user has a
     * separate entry.
     */
    private final String KEY_ALL_NOTICE = "key_all_notice";

    /**
     * The unread message count and the two image URIs below use fixed keys, so they are shared by
     * whoever is signed in.
     */
    private final String KEY_USER_MSG_COUNT = "key_user_msg_count";

    private final String KEY_USER_BACKGROUND = "key_user_background";

    private final String KEY_USER_HEAD = "key_user_head";


    /**
     * Private so that instances come only from getInstance().
     */
    private SerializeDataHelper() {

    }

    /**
     * Lazily builds the instance on first use; it holds no per-call state, so every method works
     * only through the store.
     */
    public static SerializeDataHelper getInstance() {
        if (mSelf == null) {
            mSelf = new SerializeDataHelper();
        }
        return mSelf;
    }


    /**
     * Returns whatever object is stored under the token key, cast to AccessTokenResponse; the
     * own-album and own-photo methods call this on every access to build their per-user keys.
     */
    public AccessTokenResponse getAccessTokenResponse() {
        return (AccessTokenResponse) SpQyer.getInstance().getSerializable(KEY_ACCESS_TOKEN_RESPONSE);
    }

    public void saveAccessTokenResponse(AccessTokenResponse accessTokenResponse) {
        SpQyer.getInstance().save(KEY_ACCESS_TOKEN_RESPONSE, accessTokenResponse);
    }

    /**
     * Removes the stored token; afterwards the uid-keyed own-list methods have no uid to build
     * their keys from.
     */
    public void clearAccessTokenResponse() {
        SpQyer.getInstance().remove(KEY_ACCESS_TOKEN_RESPONSE);
    }


    /**
     * Falls back to 0 when no count has been saved.
     */
    public int getNotUploadTripAlbumCount() {
        return SpQyer.getInstance().getInt(KEY_NOT_UPLOAD_TRIP_ALBUM_COUNT, 0);
    }

    public void saveNotUploadTripAlbumCount(int notUploadCount) {
        SpQyer.getInstance().save(KEY_NOT_UPLOAD_TRIP_ALBUM_COUNT, notUploadCount);
    }


    /**
     * Shared album list stored under one fixed key, with no user or album id mixed in.
     */
    public void saveTripAlbumList(ArrayList<TripAlbum> tripAlbumList) {
        SpQyer.getInstance().save(KEY_TRIP_ALBUM_LIST, tripAlbumList);
    }

    public ArrayList<TripAlbum> getTripAlbumList() {
        return (ArrayList<TripAlbum>) SpQyer.getInstance().getSerializable(KEY_TRIP_ALBUM_LIST);
    }

    public void saveOwnTripAlbumList(ArrayList<TripAlbum> tripAlbumList) {
        // The key is the prefix followed directly by the uid, e.g. uid "42" gives
        // "key_own_trip_album_list42"; if getAccessTokenResponse() returns null, the chained call
        // throws NullPointerException.
        SpQyer.getInstance().save(KEY_OWN_TRIP_ALBUM_LIST + getAccessTokenResponse().getUser().getUid(), tripAlbumList);
    }

    /**
     * 根据TripAlbum ID字段是否相等来判断是否是同一个对象
     * 相同时用传递的参数替换掉当前对象的参数
     *
     * @param newTripAlbum
     */
    public void updataOwnTripAlbum(TripAlbum newTripAlbum) {
        // Matches by server album id and overwrites title, description, upload flag and photo
        // count on every matching entry, not just the first. It always sets needChangeDesc to
        // true, whatever the caller's value. Entries with an empty server id are never matched.
        ArrayList<TripAlbum> ownTripAlbumList = getOwnTripAlbumList();
        for (int i = 0; i < ownTripAlbumList.size(); i++) {
            TripAlbum tmpTripAlbum = ownTripAlbumList.get(i);
            if (!TextUtil.isEmpty(tmpTripAlbum.getTripAlbumId())
                    && tmpTripAlbum.getTripAlbumId().equals(newTripAlbum.getTripAlbumId())) {
                tmpTripAlbum.setTitle(newTripAlbum.getTitle());
                tmpTripAlbum.setDescription(newTripAlbum.getDescription());
                tmpTripAlbum.setNeedChangeDesc(true);

                tmpTripAlbum.setNeedUpload(newTripAlbum.isNeedUpload());
                tmpTripAlbum.setPhotoNum(newTripAlbum.getPhotoNum());
            }
        }
        saveOwnTripAlbumList(ownTripAlbumList);
    }

    /**
     * Two cases. A cover that still needs uploading has no server id yet, so the album's cover id
     * is cleared and its local path points at the file; the cover photo is also flagged and
     * written into the photo list. An already uploaded cover supplies its server id and URL. In
     * both cases the album is marked for upload.
     */
    public void updataOwnTripAlbumCover(TripAlbum parentAlbum, TripPhoto cover) {
        ArrayList<TripAlbum> ownTripAlbumList = getOwnTripAlbumList();
        ArrayList<TripAlbum> retList = new ArrayList<TripAlbum>();
        for (int i = 0; i < ownTripAlbumList.size(); i++) {
            TripAlbum tmpTripAlbum = ownTripAlbumList.get(i);
            if (!TextUtil.isEmpty(tmpTripAlbum.getTripAlbumId())
                    && tmpTripAlbum.getTripAlbumId().equals(parentAlbum.getTripAlbumId())) {
                if (cover.isNeedUpload()) {
                    tmpTripAlbum.setCoverPhotoId("");
                    tmpTripAlbum.setLocalCoverFilePath(cover.getLocalUri());
                    tmpTripAlbum.setNeedChangeDesc(true);
                    // Flagging the photo before updataOwnTripPhoto lets that call copy the cover
                    // flag into the stored photo list, where pending photos are matched by local
                    // id.
                    cover.setParentAlbumCover(true);

                    updataOwnTripPhoto(parentAlbum, cover);
                } else {
                    tmpTripAlbum.setCoverPhotoId(cover.getTripPhotoId());
                    String localUri = cover.getLocalUri();
                    // A photo without a local file falls back to its remote URL as the local cover
                    // path, so the album always has something to display.
                    if (TextUtil.isEmpty(localUri)) {
                        tmpTripAlbum.setLocalCoverFilePath(cover.getUrl());
                    } else {
                        tmpTripAlbum.setLocalCoverFilePath(localUri);
                    }
                    tmpTripAlbum.setCoverUrl(cover.getUrl());
                    tmpTripAlbum.setNeedChangeDesc(true);
                }
                tmpTripAlbum.setNeedUpload(true);
            }
            // Every album, matched or not, is copied into the result, so the saved list keeps its
            // original order and size.
            retList.add(tmpTripAlbum);
        }
        saveOwnTripAlbumList(retList);
    }

    /**
     * 根据TripPhoto ID字段及LocalTripPhotoId字段是否相等来判断是否是同一个对象
     * 相同时用传递的TripPhoto参数替换掉当前对象的参数
     *
     * @param newTripPhoto
     */
    public void updataOwnTripPhoto(TripAlbum parentAlbum, TripPhoto newTripPhoto) {

        ArrayList<TripPhoto> retTripPhotoList = new ArrayList<TripPhoto>();
        // Pending photos (needUpload true) have no server id yet and are matched by local id;
        // uploaded photos are matched by server id. Only the pending branch copies the
        // parent-album-cover flag, which updataOwnTripAlbumCover depends on.
        ArrayList<TripPhoto> ownTripPhotoList = getOwnTripPhotoList(parentAlbum);
        for (int i = 0; i < ownTripPhotoList.size(); i++) {
            TripPhoto tmpTripPhoto = ownTripPhotoList.get(i);
            if (tmpTripPhoto.isNeedUpload()) {
                if (!TextUtil.isEmpty(tmpTripPhoto.getLocalPhotoId())
                        && tmpTripPhoto.getLocalPhotoId().equals(newTripPhoto.getLocalPhotoId())) {
                    tmpTripPhoto.setPoiId(newTripPhoto.getPoiId());
                    tmpTripPhoto.setPoiName(newTripPhoto.getPoiName());
                    tmpTripPhoto.setLat(newTripPhoto.getLat());
                    tmpTripPhoto.setLon(newTripPhoto.getLon());
                    tmpTripPhoto.setTripPhotoDesc(newTripPhoto.getTripPhotoDesc());
                    tmpTripPhoto.setNeedChangeDesc(newTripPhoto.isNeedChangeDesc());
                    tmpTripPhoto.setParentAlbumCover(newTripPhoto.isParentAlbumCover());
                    tmpTripPhoto.setMapStatus(newTripPhoto.getMapStatus());
                }
            } else {
                if (!TextUtil.isEmpty(tmpTripPhoto.getTripPhotoId())
                        && tmpTripPhoto.getTripPhotoId().equals(newTripPhoto.getTripPhotoId())) {
                    tmpTripPhoto.setPoiId(newTripPhoto.getPoiId());
                    tmpTripPhoto.setPoiName(newTripPhoto.getPoiName());
                    tmpTripPhoto.setLat(newTripPhoto.getLat());
                    tmpTripPhoto.setLon(newTripPhoto.getLon());
                    tmpTripPhoto.setTripPhotoDesc(newTripPhoto.getTripPhotoDesc());
                    tmpTripPhoto.setNeedChangeDesc(newTripPhoto.isNeedChangeDesc());
                    tmpTripPhoto.setMapStatus(newTripPhoto.getMapStatus());
                }
            }
            retTripPhotoList.add(tmpTripPhoto);
        }
        saveOwnTripPhotoList(parentAlbum, retTripPhotoList);
    }

    /**
     * Unpublished photos are matched only by local id. The same location and description fields
     * are copied as in updataOwnTripPhoto, but not the cover flag. The list read here is used
     * without a null check.
     */
    public void updataNotuploadTripPhoto(TripAlbum parentAlbum, TripPhoto newTripPhoto) {

        ArrayList<TripPhoto> retTripPhotoList = new ArrayList<TripPhoto>();
        ArrayList<TripPhoto> notuploadTripPhotoList = getNotuploadTripPhotoList(parentAlbum);
        for (int i = 0; i < notuploadTripPhotoList.size(); i++) {
            TripPhoto tmpTripPhoto = notuploadTripPhotoList.get(i);
            if (!TextUtil.isEmpty(tmpTripPhoto.getLocalPhotoId())
                    && tmpTripPhoto.getLocalPhotoId().equals(newTripPhoto.getLocalPhotoId())) {
                tmpTripPhoto.setPoiId(newTripPhoto.getPoiId());
                tmpTripPhoto.setPoiName(newTripPhoto.getPoiName());
                tmpTripPhoto.setLat(newTripPhoto.getLat());
                tmpTripPhoto.setLon(newTripPhoto.getLon());
                tmpTripPhoto.setTripPhotoDesc(newTripPhoto.getTripPhotoDesc());
                tmpTripPhoto.setNeedChangeDesc(newTripPhoto.isNeedChangeDesc());
                tmpTripPhoto.setMapStatus(newTripPhoto.getMapStatus());
            }
            retTripPhotoList.add(tmpTripPhoto);
        }
        saveNotuploadTripPhotoList(parentAlbum, retTripPhotoList);
    }

    /**
     * Unlike the other own-list getters, any exception is swallowed here, such as one from the
     * chained token lookup or from the cast. A missing entry also yields a new empty list, so
     * callers can always iterate and add.
     */
    public ArrayList<TripAlbum> getOwnTripAlbumList() {
        ArrayList<TripAlbum> retList;
        try {
            retList = (ArrayList<TripAlbum>) SpQyer.getInstance().getSerializable(
                    KEY_OWN_TRIP_ALBUM_LIST + getAccessTokenResponse().getUser().getUid());
            if (retList == null) {
                retList = new ArrayList<TripAlbum>();
            }
        } catch (Exception e) {
            retList = new ArrayList<TripAlbum>();

        }
        return retList;
    }

    /**
     * Removes at most one photo, then decrements the album's photo count and writes the album
     * back. The count is parsed as a decimal string, so "5" becomes "4"; a non-numeric count makes
     * Integer.parseInt throw after the photo list has already been saved.
     */
    public void deleteOnePhotoInOwnTripPhotoList(TripAlbum parentAlbum, TripPhoto deletePhoto) {
        ArrayList<TripPhoto> ownTripPhotoList = getOwnTripPhotoList(parentAlbum);
        for (int i = 0; i < ownTripPhotoList.size(); i++) {
            TripPhoto tmpTripPhoto = ownTripPhotoList.get(i);
            boolean isFind = false;
            // The test is on the photo's album id, not its photo id. An empty album id means the
            // photo was never uploaded, so only its local id can identify it.
            if (TextUtil.isEmpty(deletePhoto.getTripAlbumId())) {
                // 表示用户未上传图片成功，也就是它是在本地的，需要比较 本地ID属性 是否相同
                if (!TextUtil.isEmpty(deletePhoto.getLocalPhotoId())
                        && deletePhoto.getLocalPhotoId().equals(tmpTripPhoto.getLocalPhotoId())) {
                    isFind = true;
                }
            } else {
                if (!TextUtil.isEmpty(tmpTripPhoto.getTripPhotoId())
                        && tmpTripPhoto.getTripPhotoId().equals(deletePhoto.getTripPhotoId())) {
                    isFind = true;
                }
            }
            if (isFind) {
                // Removing during the index loop is made harmless by the break that follows; the
                // scan stops at the first match.
                ownTripPhotoList.remove(tmpTripPhoto);
                break;
            }
        }

        saveOwnTripPhotoList(parentAlbum, ownTripPhotoList);
        parentAlbum.setPhotoNum(String.valueOf(Integer.parseInt(parentAlbum.getPhotoNum()) - 1));
        // Goes through updataOwnTripAlbum, so the album is also marked needChangeDesc.
        updataOwnTripAlbum(parentAlbum);
    }

    /**
     * The key joins prefix, uid and server album id with no separator, e.g. uid "42" and album "7"
     * give "key_own_trip_photo_list427".
     */
    public void saveOwnTripPhotoList(TripAlbum parentTripAlbum, ArrayList<TripPhoto> photoList) {
        SpQyer.getInstance().save(
                KEY_OWN_TRIP_PHOTO_LIST
                        + getAccessTokenResponse().getUser().getUid()
                        + parentTripAlbum.getTripAlbumId(), photoList);
    }

    /**
     * An absent entry becomes a new empty list, so callers never get null from here.
     */
    public ArrayList<TripPhoto> getOwnTripPhotoList(TripAlbum parentTripAlbum) {

        ArrayList<TripPhoto> ownTripPhotoList =
                (ArrayList<TripPhoto>) SpQyer.getInstance().getSerializable(
                        KEY_OWN_TRIP_PHOTO_LIST
                                + getAccessTokenResponse().getUser().getUid()
                                + parentTripAlbum.getTripAlbumId());
        if (ownTripPhotoList == null) {
            ownTripPhotoList = new ArrayList<TripPhoto>();
        }
        return ownTripPhotoList;
    }

    /**
     * Appends without any duplicate check; inserting the same album twice stores it twice.
     */
    public void insertOwnTripAlbum(TripAlbum newTripAlbum) {
        ArrayList<TripAlbum> ownTripAlbumList = getOwnTripAlbumList();
        ownTripAlbumList.add(newTripAlbum);
        saveOwnTripAlbumList(ownTripAlbumList);
    }

    /**
     * Appends the new photos to the album's cached list, then raises the photo count by their
     * number, e.g. "3" plus 2 photos gives "5", and writes the album through updataOwnTripAlbum.
     */
    public void insertOwnTripPhotos(TripAlbum parentTripAlbum, ArrayList<TripPhoto> photoList) {
        ArrayList<TripPhoto> ownTripPhotoList = getOwnTripPhotoList(parentTripAlbum);
        if (ownTripPhotoList == null) {
            ownTripPhotoList = photoList;
        } else {
            ownTripPhotoList.addAll(photoList);
        }
        saveOwnTripPhotoList(parentTripAlbum, ownTripPhotoList);
        int oldCount = Integer.parseInt(parentTripAlbum.getPhotoNum());
        parentTripAlbum.setPhotoNum(String.valueOf(oldCount + photoList.size()));
        updataOwnTripAlbum(parentTripAlbum);
    }


    /**
     * Unpublished albums share one fixed key for all users.
     */
    public void saveNotuploadTripAlbumList(ArrayList<TripAlbum> tripAlbumList) {
        SpQyer.getInstance().save(KEY_NOT_UPLOAD_TRIP_ALBUM_LIST, tripAlbumList);
    }

    /**
     * Copies the stored elements into a fresh list, so the result is never null and adding or
     * removing entries does not change the object the store returned.
     */
    public ArrayList<TripAlbum> getNotuploadTripAlbumList() {
        ArrayList<TripAlbum> retList = new ArrayList<TripAlbum>();
        ArrayList<TripAlbum> getList = (ArrayList<TripAlbum>) SpQyer.getInstance()
                .getSerializable(KEY_NOT_UPLOAD_TRIP_ALBUM_LIST);
        if (getList != null) {
            retList.addAll(getList);
        }
        return retList;
    }

    /**
     * Appends to the end with no duplicate check; getNotuploadTripAlbumList never returns null.
     */
    public void insertNotuploadTripAlbum(TripAlbum newTripAlbum) {
        ArrayList<TripAlbum> notuploadTripAlbumList = getNotuploadTripAlbumList();
        if (notuploadTripAlbumList == null) {
            notuploadTripAlbumList = new ArrayList<TripAlbum>();
        }
        notuploadTripAlbumList.add(newTripAlbum);
        saveNotuploadTripAlbumList(notuploadTripAlbumList);
    }

    /**
     * Same count update as insertOwnTripPhotos, but the album is matched by local id in the
     * unpublished list. When nothing is stored yet, the caller's list itself becomes the saved
     * list.
     */
    public void insertNotuploadTripPhotos(TripAlbum parentTripAlbum, ArrayList<TripPhoto> photoList) {
        ArrayList<TripPhoto> notuploadTripPhotoList = getNotuploadTripPhotoList(parentTripAlbum);
        if (notuploadTripPhotoList == null) {
            notuploadTripPhotoList = photoList;
        } else {
            notuploadTripPhotoList.addAll(photoList);
        }
        saveNotuploadTripPhotoList(parentTripAlbum, notuploadTripPhotoList);
        int oldCount = Integer.parseInt(parentTripAlbum.getPhotoNum());
        parentTripAlbum.setPhotoNum(String.valueOf(oldCount + photoList.size()));
        updataNotuploadTripAlbum(parentTripAlbum);
    }

    /**
     * 关联到游记
     *
     * @param parentTripAlbum
     * @param photoList
     */
    public void saveNotuploadTripPhotoList(TripAlbum parentTripAlbum, ArrayList<TripPhoto> photoList) {
        // Keyed by the album's local id, since unpublished albums have no server id.
        SpQyer.getInstance().save(KEY_NOT_UPLOAD_TRIP_PHOTO_LIST + parentTripAlbum.getLocalTripAlbumId(), photoList);
    }

    /**
     * 根据LocalTripAlbumId字段是否相等来判断是否是同一个对象
     * 相同时用传递的参数替换掉当前对象的参数
     *
     * @param newTripAlbum
     */
    public void updataNotuploadTripAlbum(TripAlbum newTripAlbum) {
        // Besides text and count, this copies both cover fields, so
        // updataNotuploadTripPhotoListCover can change the cover through here.
        ArrayList<TripAlbum> notuploadTripAlbumList = getNotuploadTripAlbumList();
        for (int i = 0; i < notuploadTripAlbumList.size(); i++) {
            TripAlbum tmpTripAlbum = notuploadTripAlbumList.get(i);
            if (!TextUtil.isEmpty(tmpTripAlbum.getLocalTripAlbumId())
                    && tmpTripAlbum.getLocalTripAlbumId().equals(newTripAlbum.getLocalTripAlbumId())) {
                tmpTripAlbum.setTitle(newTripAlbum.getTitle());
                tmpTripAlbum.setDescription(newTripAlbum.getDescription());
                tmpTripAlbum.setPhotoNum(newTripAlbum.getPhotoNum());
                tmpTripAlbum.setLocalCoverFilePath(newTripAlbum.getLocalCoverFilePath());
                tmpTripAlbum.setCoverUrl(newTripAlbum.getCoverUrl());
            }
        }
        saveNotuploadTripAlbumList(notuploadTripAlbumList);
    }

    /**
     * Unlike getOwnTripPhotoList, this returns the stored value as it is, which can be null.
     */
    public ArrayList<TripPhoto> getNotuploadTripPhotoList(TripAlbum parentTripAlbum) {
        ArrayList<TripPhoto> photoList =
                (ArrayList<TripPhoto>) SpQyer.getInstance().getSerializable(
                        KEY_NOT_UPLOAD_TRIP_PHOTO_LIST + parentTripAlbum.getLocalTripAlbumId());
        return photoList;
    }

    public void clearNotuploadTripPhotoList(TripAlbum parentTripAlbum) {
        SpQyer.getInstance().remove(KEY_NOT_UPLOAD_TRIP_PHOTO_LIST + parentTripAlbum.getLocalTripAlbumId());
    }

    /**
     * Sets the cover flag on photos whose local id matches and clears it on all others, including
     * those with an empty local id. The album's local cover path is then taken from the new cover.
     * The album list is written before the photo list.
     */
    public void updataNotuploadTripPhotoListCover(TripAlbum parentTripAlbum, TripPhoto newCoverPhoto) {
        ArrayList<TripPhoto> notuploadTripPhotoList = getNotuploadTripPhotoList(parentTripAlbum);
        for (int i = 0; i < notuploadTripPhotoList.size(); i++) {
            TripPhoto tmpPhoto = notuploadTripPhotoList.get(i);
            if (!TextUtil.isEmpty(tmpPhoto.getLocalPhotoId())
                    && tmpPhoto.getLocalPhotoId().equals(newCoverPhoto.getLocalPhotoId())) {
                tmpPhoto.setParentAlbumCover(true);
            } else {
                tmpPhoto.setParentAlbumCover(false);
            }
        }
        parentTripAlbum.setLocalCoverFilePath(newCoverPhoto.getLocalUri());
        updataNotuploadTripAlbum(parentTripAlbum);
        saveNotuploadTripPhotoList(parentTripAlbum, notuploadTripPhotoList);
    }


    /**
     * Removes the first photo with the same local id, then decrements the album's count and saves
     * the album by local id; the count is decremented whether or not a photo was removed.
     */
    public void deleteOnePhotoInNotuploadTripPhotoList(TripAlbum parentAlbum, TripPhoto deletePhoto) {
        ArrayList<TripPhoto> notuploadTripPhotoList = getNotuploadTripPhotoList(parentAlbum);
        for (int i = 0; i < notuploadTripPhotoList.size(); i++) {
            TripPhoto tmpTripPhoto = notuploadTripPhotoList.get(i);

            if (!TextUtil.isEmpty(tmpTripPhoto.getLocalPhotoId())
                    && tmpTripPhoto.getLocalPhotoId().equals(deletePhoto.getLocalPhotoId())) {
                notuploadTripPhotoList.remove(tmpTripPhoto);
                break;
            }
        }
        saveNotuploadTripPhotoList(parentAlbum, notuploadTripPhotoList);
        parentAlbum.setPhotoNum(String.valueOf(Integer.parseInt(parentAlbum.getPhotoNum()) - 1));
        updataNotuploadTripAlbum(parentAlbum);
    }


    /**
     * Reads the shared photo list for a server album id; it is not scoped to a user and may be
     * null.
     */
    public ArrayList<TripPhoto> getTripPhotoList(TripAlbum parentTripAlbum) {
        ArrayList<TripPhoto> photoList =
                (ArrayList<TripPhoto>) SpQyer.getInstance().getSerializable(
                        KEY_TRIP_PHOTO_LIST + parentTripAlbum.getTripAlbumId());
        return photoList;
    }

    public void saveTripPhotoList(TripAlbum parentTripAlbum, ArrayList<TripPhoto> photoList) {
        SpQyer.getInstance().save(
                KEY_TRIP_PHOTO_LIST + parentTripAlbum.getTripAlbumId(), photoList);
    }

    /**
     * Turns picked images into pending TripPhotos, each with a new random local id, an EXIF-based
     * order time and empty location fields. It reads only the image size. After sorting, the first
     * photo becomes the album cover. An empty input list makes get(0) throw.
     */
    public ArrayList<TripPhoto> changePhotoItemToTripPhoto(ArrayList<PhotoItem> photoItemList) {
        ArrayList<TripPhoto> retTripPhotoList = new ArrayList<TripPhoto>();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight; the one Options object is reused, and each decode overwrites those fields.
        opts.inJustDecodeBounds = true;
        for (int i = 0; i < photoItemList.size(); i++) {
            LogMgr.d("changePhotoItemToTripPhoto:" + photoItemList.get(i).getDir());
            TripPhoto tripPhoto = new TripPhoto();
            tripPhoto.setLocalUri(photoItemList.get(i).getDir());
            tripPhoto.setOrderTime(getExif(photoItemList.get(i).getDir()));
            tripPhoto.setNeedUpload(true);
            tripPhoto.setLocalPhotoId(UUID.randomUUID().toString());
            tripPhoto.setPoiId("");
            tripPhoto.setPoiName("");
            tripPhoto.setLat("");
            tripPhoto.setLon("");
            // 只解码图片尺寸
            BitmapFactory.decodeFile(photoItemList.get(i).getDir(), opts);
            tripPhoto.setWidth(opts.outWidth);
            tripPhoto.setHeigh(opts.outHeight);
            retTripPhotoList.add(tripPhoto);
        }
        Collections.sort(retTripPhotoList, new TripPhotoListComparator());
        //将第一张设置为游记默认封面
        retTripPhotoList.get(0).setParentAlbumCover(true);
        return retTripPhotoList;
    }

    /**
     * Same conversion as changePhotoItemToTripPhoto, without flagging any cover, so it also
     * accepts an empty list.
     */
    public ArrayList<TripPhoto> changePhotoItemToTripPhotoWithoutCover(ArrayList<PhotoItem> photoItemList) {
        ArrayList<TripPhoto> retTripPhotoList = new ArrayList<TripPhoto>();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        for (int i = 0; i < photoItemList.size(); i++) {
            LogMgr.d("changePhotoItemToTripPhoto:" + photoItemList.get(i).getDir());
            TripPhoto tripPhoto = new TripPhoto();
            tripPhoto.setLocalUri(photoItemList.get(i).getDir());
            tripPhoto.setOrderTime(getExif(photoItemList.get(i).getDir()));
            tripPhoto.setNeedUpload(true);
            tripPhoto.setLocalPhotoId(UUID.randomUUID().toString());
            tripPhoto.setPoiId("");
            tripPhoto.setPoiName("");
            tripPhoto.setLat("");
            tripPhoto.setLon("");
            // 只解码图片尺寸
            BitmapFactory.decodeFile(photoItemList.get(i).getDir(), opts);
            tripPhoto.setWidth(opts.outWidth);
            tripPhoto.setHeigh(opts.outHeight);
            retTripPhotoList.add(tripPhoto);
        }
        Collections.sort(retTripPhotoList, new TripPhotoListComparator());
        return retTripPhotoList;
    }

    /**
     * The pattern matches the EXIF DateTime layout; parsing uses the device's default time zone.
     * The instance is shared by every getExif call.
     */
    SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy:MM:dd HH:mm:ss");

    /**
     * Any failure falls back to the fixed value 9999999999999L, e.g. an unreadable file, or a
     * missing tag, which makes sdf.parse receive null.
     */
    private long getExif(String photoName) {
        long time;
        try {
            ExifInterface exifInterface = new ExifInterface(photoName);
            String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            Date date = sdf.parse(dateTime);
            time = date.getTime();

        } catch (Exception e) {
            e.printStackTrace();
            time = 9999999999999L;
        }
        return time;
    }

    /**
     * Combines the server album list with the cached one and saves the result. With no cache, the
     * server list is stored as it is. With a cache but a null server list, an empty list is
     * returned and nothing is saved.
     */
    public ArrayList<TripAlbum> mergeOwnTripAlbumList(ArrayList<TripAlbum> newList) {
        ArrayList<TripAlbum> retList = new ArrayList<TripAlbum>();
        ArrayList<TripAlbum> oldList = getOwnTripAlbumList();
        if (oldList == null || oldList.size() == 0) {
            retList = newList;
        } else {
            if (newList == null) {
                return retList;
            }


            for (int j = 0; j < newList.size(); j++) {
                TripAlbum newAlbum = newList.get(j);
                for (int i = 0; i < oldList.size(); i++) {
                    TripAlbum oldAlbum = oldList.get(i);
                    // Cached fields that exist only on the device win over the server copy: upload
                    // flag, cover id, local cover path, local id and creation time. Title and
                    // description are kept only while a local edit is pending, and the server
                    // cover URL is kept unless empty.
                    if (!TextUtil.isEmpty(oldAlbum.getTripAlbumId())
                            && oldAlbum.getTripAlbumId().equals(newAlbum.getTripAlbumId())) {
                        newAlbum.setNeedUpload(oldAlbum.isNeedUpload());
                        if (oldAlbum.isNeedChangeDesc()) {
                            newAlbum.setTitle(oldAlbum.getTitle());
                            newAlbum.setDescription(oldAlbum.getDescription());
                        }
                        newAlbum.setNeedChangeDesc(oldAlbum.isNeedChangeDesc());
                        newAlbum.setCoverPhotoId(oldAlbum.getCoverPhotoId());
                        if (TextUtil.isEmpty(newAlbum.getCoverUrl())) {
                            newAlbum.setCoverUrl(oldAlbum.getCoverUrl());
                        }
                        newAlbum.setLocalCoverFilePath(oldAlbum.getLocalCoverFilePath());
                        newAlbum.setLocalTripAlbumId(oldAlbum.getLocalTripAlbumId());
                        // Keeps the larger count numerically, e.g. server "4" and cache "6" give
                        // "6".
                        newAlbum.setPhotoNum(Integer.valueOf(newAlbum.getPhotoNum()) > Integer
                                .valueOf(oldAlbum.getPhotoNum()) ? newAlbum
                                .getPhotoNum() : oldAlbum.getPhotoNum());
                        newAlbum.setCreateTime(oldAlbum.getCreateTime());
                        // Removing the matched cache entry leaves only albums the server did not
                        // return for the loop below.
                        oldList.remove(i);
                        break;
                    }
                }
                retList.add(newAlbum);
            }

            // Cached albums missing from the server list survive only when isNeedCreateTripAlbum()
            // is true; all others are dropped.
            for (int k = 0; k < oldList.size(); k++) {
                TripAlbum oldAlbum = oldList.get(k);
                if (oldAlbum.isNeedCreateTripAlbum()) {
                    retList.add(oldAlbum);
                }
            }
        }
        saveOwnTripAlbumList(retList);
        return retList;
    }

    /**
     * Rebuilds an album's photo list from the server list while keeping unsent photos and pending
     * edits. Example: cache [P pending, A with id "a"] and server [A2 with id "a", B] give [P, A2,
     * B], with A's local file path copied to A2. Cached uploaded photos absent from the server
     * list are dropped.
     */
    public ArrayList<TripPhoto> mergeOwnTripPhotoList(TripAlbum parentTripAlbum, ArrayList<TripPhoto> newList) {
        ArrayList<TripPhoto> retList = new ArrayList<TripPhoto>();
        ArrayList<TripPhoto> oldList = getOwnTripPhotoList(parentTripAlbum);

        LogMgr.d(
                "in merge method cache list size:" + (oldList == null ? "null" : oldList.size()));

        if (oldList == null || oldList.size() == 0) {
            retList = newList;
        } else {
            for (int j = 0; j < newList.size(); j++) {
                TripPhoto newPhoto = newList.get(j);
                for (int i = 0; i < oldList.size(); i++) {
                    TripPhoto oldPhoto = oldList.get(i);
                    if (oldPhoto.isNeedUpload()) {
                        //如果本地图片已存在，不重新添加进来
                        //此处仅仅是把needUpload为true的元素加入到列表中
                        LogMgr.d("has need upload.!");
                        // The inner loop runs once for each server photo, so this check keeps each
                        // pending photo from being added more than once; pending photos therefore
                        // come before the server photos.
                        if (!retList.contains(oldPhoto)) {
                            retList.add(oldPhoto);
                            oldPhoto.setNeedUpload(true);
                        }
                    } else {
                        if (!TextUtil.isEmpty(oldPhoto.getTripPhotoId())
                                && oldPhoto.getTripPhotoId().equals(newPhoto.getTripPhotoId())) {
                            // A pending local edit overrides the server's description and
                            // location. The new copy carries the pending flag onward, and the old
                            // copy's flag is cleared.
                            if (oldPhoto.isNeedChangeDesc()) {
                                newPhoto.setTripPhotoDesc(oldPhoto.getTripPhotoDesc());
                                newPhoto.setPoiId(oldPhoto.getPoiId());
                                newPhoto.setPoiName(oldPhoto.getPoiName());
                                newPhoto.setLat(oldPhoto.getLat());
                                newPhoto.setLon(oldPhoto.getLon());
                                newPhoto.setMapStatus(oldPhoto.getMapStatus());
                                newPhoto.setNeedChangeDesc(true);
                                oldPhoto.setNeedChangeDesc(false);
                            }
                            // The local file path is copied even without pending edits, so the
                            // server copy can still show the on-device image.
                            newPhoto.setLocalUri(oldPhoto.getLocalUri());
                        }
                    }
                }
                retList.add(newPhoto);
            }
            // With no server photo the loop above never runs; pending photos are kept all the same.
            for (int i = 0; i < oldList.size(); i++) {
                if (oldList.get(i).isNeedUpload() && !retList.contains(oldList.get(i))) {
                    retList.add(oldList.get(i));
                }
            }
        }
        saveOwnTripPhotoList(parentTripAlbum, retList);

        LogMgr.d(
                "in merge method result list size:" + (retList == null ? "null" : retList.size()));

        return retList;
    }

    /**
     * Saves only when a token response exists; the list is keyed by the signed-in user's uid,
     * otherwise nothing is saved.
     */
    public void saveNotices(ArrayList<Notice> notices) {
        if (MicroTripApplication.hasAccessTokenResponse()) {
            SpQyer.getInstance().save(KEY_ALL_NOTICE + MicroTripApplication.getLoginedUser().getUid(), notices);
        }
    }

    /**
     * Returns null when no token response exists or when nothing is stored for the user.
     */
    public ArrayList<Notice> getNotices() {
        if (MicroTripApplication.hasAccessTokenResponse()) {
            return (ArrayList<Notice>) SpQyer.getInstance().getSerializable(
                    KEY_ALL_NOTICE + MicroTripApplication.getLoginedUser().getUid());
        }
        return null;
    }

    public void clearNotices() {
        if (MicroTripApplication.hasAccessTokenResponse()) {
            SpQyer.getInstance().remove(KEY_ALL_NOTICE + MicroTripApplication.getLoginedUser().getUid());
        }
    }


    /**
     * Global list, cast from the stored value; may be null.
     */
    public ArrayList<App> getQyerApp() {
        return (ArrayList<App>) SpQyer.getInstance().getSerializable(KEY_QYER_APP);
    }

    public void saveQyerApp(ArrayList<App> apps) {
        SpQyer.getInstance().save(KEY_QYER_APP, apps);
    }


    public void saveUserMsgCount(int count) {
        SpQyer.getInstance().save(KEY_USER_MSG_COUNT, count);
    }

    /**
     * Defaults to 0 when never saved; the background and avatar getters below default to an empty
     * string.
     */
    public int getUserMsgCount() {
        return SpQyer.getInstance().getInt(KEY_USER_MSG_COUNT, 0);
    }

    public void saveUserBackground(String background_uri) {
        SpQyer.getInstance().save(KEY_USER_BACKGROUND, background_uri);
    }

    public String getUserBackground() {
        return SpQyer.getInstance().getString(KEY_USER_BACKGROUND, "");
    }

    public void saveUserAvatar(String avatar_uri) {
        SpQyer.getInstance().save(KEY_USER_HEAD, avatar_uri);

    }

    public String getUserAvatar() {
        return SpQyer.getInstance().getString(KEY_USER_HEAD, "");
    }

    /**
     * Removes only the first album with the same non-empty server id. Its cached photo list stays
     * under its own key; deleteOwnTripPhotos removes that.
     */
    public void deleteOwnTripAlbum(TripAlbum trip_album) {
        ArrayList<TripAlbum> own_trip_albums = getOwnTripAlbumList();
        for (int i = 0; i < own_trip_albums.size(); i++) {
            TripAlbum tmpTripAlbum = own_trip_albums.get(i);
            if (!TextUtil.isEmpty(tmpTripAlbum.getTripAlbumId())
                    && tmpTripAlbum.getTripAlbumId().equals(trip_album.getTripAlbumId())) {
                own_trip_albums.remove(i);
                break;
            }
        }
        saveOwnTripAlbumList(own_trip_albums);
    }

    /**
     * Same as deleteOwnTripAlbum, but matched by local id in the unpublished list.
     */
    public void deleteNotuploadTripAlbum(TripAlbum trip_album) {
        ArrayList<TripAlbum> notupload_trip_album_list = getNotuploadTripAlbumList();
        for (int i = 0; i < notupload_trip_album_list.size(); i++) {
            TripAlbum tmpTripAlbum = notupload_trip_album_list.get(i);
            if (!TextUtil.isEmpty(tmpTripAlbum.getLocalTripAlbumId())
                    && tmpTripAlbum.getLocalTripAlbumId().equals(trip_album.getLocalTripAlbumId())) {
                notupload_trip_album_list.remove(i);
                break;
            }
        }
        saveNotuploadTripAlbumList(notupload_trip_album_list);
    }

    /**
     * Removes the whole photo list for one album; the key is built the same way as in
     * saveOwnTripPhotoList.
     */
    public void deleteOwnTripPhotos(TripAlbum trip_album) {
        SpQyer.getInstance().remove(
                KEY_OWN_TRIP_PHOTO_LIST
                        + getAccessTokenResponse().getUser().getUid()
                        + trip_album.getTripAlbumId());
    }

    public void deleteNotuploadTripPhotos(TripAlbum trip_album) {
        SpQyer.getInstance().remove(KEY_NOT_UPLOAD_TRIP_PHOTO_LIST + trip_album.getLocalTripAlbumId());
    }

    /**
     * Copies only the needChangeDesc flag, leaving title and description as cached.
     */
    public void updataOwnTripAlbumNeedChangeDesc(TripAlbum newTripAlbum) {
        ArrayList<TripAlbum> ownTripAlbumList = getOwnTripAlbumList();
        for (int i = 0; i < ownTripAlbumList.size(); i++) {
            TripAlbum tmpTripAlbum = ownTripAlbumList.get(i);
            if (!TextUtil.isEmpty(tmpTripAlbum.getTripAlbumId())
                    && tmpTripAlbum.getTripAlbumId().equals(newTripAlbum.getTripAlbumId())) {
                tmpTripAlbum.setNeedChangeDesc(newTripAlbum.isNeedChangeDesc());
            }
        }
        saveOwnTripAlbumList(ownTripAlbumList);
    }

    /**
     * Matches by local id and copies the server id and upload flag. Once needUpload is false,
     * updataOwnTripPhoto matches that photo by its server id instead of its local id.
     */
    public void updataOwnTripPhotoNeedUploadChangeVal(TripAlbum parentAlbum, TripPhoto newTripPhoto) {
        ArrayList<TripPhoto> ownTripPhotoList = getOwnTripPhotoList(parentAlbum);
        for (int i = 0; i < ownTripPhotoList.size(); i++) {
            TripPhoto tmpTripPhoto = ownTripPhotoList.get(i);
            if (!TextUtil.isEmpty(tmpTripPhoto.getLocalPhotoId())
                    && tmpTripPhoto.getLocalPhotoId().equals(newTripPhoto.getLocalPhotoId())) {
                tmpTripPhoto.setTripPhotoId(newTripPhoto.getTripPhotoId());
                tmpTripPhoto.setNeedUpload(newTripPhoto.isNeedUpload());
            }
        }
        saveOwnTripPhotoList(parentAlbum, ownTripPhotoList);
    }

    /**
     * Matches by server id, so photos that have not been uploaded are never changed here.
     */
    public void updataOwnTripPhotoDescNeedChangeVal(TripAlbum parentAlbum, TripPhoto newTripPhoto) {
        ArrayList<TripPhoto> ownTripPhotoList = getOwnTripPhotoList(parentAlbum);
        for (int i = 0; i < ownTripPhotoList.size(); i++) {
            TripPhoto tmpTripPhoto = ownTripPhotoList.get(i);
            if (!TextUtil.isEmpty(tmpTripPhoto.getTripPhotoId())
                    && tmpTripPhoto.getTripPhotoId().equals(newTripPhoto.getTripPhotoId())) {
                tmpTripPhoto.setNeedChangeDesc(newTripPhoto.isNeedChangeDesc());
            }
        }
        saveOwnTripPhotoList(parentAlbum, ownTripPhotoList);
    }

    /**
     * Copies only the upload flag to every album with the same server id.
     */
    public void updateOwnTripAlbumUploadVal(TripAlbum tripAlbom) {
        ArrayList<TripAlbum> ownTripAlbumList = getOwnTripAlbumList();
        for (int i = 0; i < ownTripAlbumList.size(); i++) {
            TripAlbum tmpTripAlbum = ownTripAlbumList.get(i);
            if (!TextUtil.isEmpty(tmpTripAlbum.getTripAlbumId())
                    && tmpTripAlbum.getTripAlbumId().equals(tripAlbom.getTripAlbumId())) {
                tmpTripAlbum.setNeedUpload(tripAlbom.isNeedUpload());
            }
        }
        saveOwnTripAlbumList(ownTripAlbumList);
    }

    /**
     * Copies only the creation time; mergeOwnTripAlbumList later keeps this cached time over the
     * server's.
     */
    public void updateOwnTripAlbumCreateTime(TripAlbum tripAlbom) {
        ArrayList<TripAlbum> ownTripAlbumList = getOwnTripAlbumList();
        for (int i = 0; i < ownTripAlbumList.size(); i++) {
            TripAlbum tmpTripAlbum = ownTripAlbumList.get(i);
            if (!TextUtil.isEmpty(tmpTripAlbum.getTripAlbumId())
                    && tmpTripAlbum.getTripAlbumId().equals(tripAlbom.getTripAlbumId())) {
                tmpTripAlbum.setCreateTime(tripAlbom.getCreateTime());
            }
        }
        saveOwnTripAlbumList(ownTripAlbumList);
    }

    /**
     * Same as updateOwnTripAlbumCreateTime, matched by local id in the unpublished list.
     */
    public void updateNotuploadTripAlbumCreateTime(TripAlbum tripAlbom) {
        ArrayList<TripAlbum> notuploadTripAlbumList = getNotuploadTripAlbumList();
        for (int i = 0; i < notuploadTripAlbumList.size(); i++) {
            TripAlbum tmpTripAlbum = notuploadTripAlbumList.get(i);
            if (!TextUtil.isEmpty(tmpTripAlbum.getLocalTripAlbumId())
                    && tmpTripAlbum.getLocalTripAlbumId().equals(tripAlbom.getLocalTripAlbumId())) {
                tmpTripAlbum.setCreateTime(tripAlbom.getCreateTime());
            }
        }
        saveNotuploadTripAlbumList(notuploadTripAlbumList);
    }

    /**
     * Appends photos like insertOwnTripPhotos, but leaves the album's photo count and album list
     * untouched and skips a null photo list.
     */
    public void insertOwnTripPhotosOnCreateTripAlbum(TripAlbum parentTripAlbum,
                                                     ArrayList<TripPhoto> photoList) {
        ArrayList<TripPhoto> ownTripPhotoList = getOwnTripPhotoList(parentTripAlbum);
        if (ownTripPhotoList == null) {
            ownTripPhotoList = photoList;
        } else if (photoList != null) {
            ownTripPhotoList.addAll(photoList);
        }
        saveOwnTripPhotoList(parentTripAlbum, ownTripPhotoList);
    }

}

/*
 * Uploads a trip album and its photos to the server, using one background thread per key, and
 * delivers every result to registered listeners on the handler's thread. A caller starts a
 * SyncTask under a key. The task's run method counts the steps to do, then creates or updates the
 * album, then uploads or updates each photo in list order, and stops at the first failure. Each
 * network result is posted as a Message to mCallbackHandler, and handleSyncTaskMsg routes it to
 * the matching SyncTask handler, which updates the beans, persists them through
 * SerializeDataHelper, sets the state and calls the listeners. A task that completes, fails or is
 * cancelled drops its listeners and leaves mSyncTasks, so its key can be started again. Album
 * creation is the one step where the worker blocks until the handler thread has stored the new
 * album id.
 */
package com.torbelio.android.microtrip.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentalor.util.CollectionUtil;
import com.rentalor.util.TextUtil;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.bean.User;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/****
 *
 * 异步网络同步TripAlbum数据的帮助类(使用了单例模式, 一个app生命周期中一个实例)
 *
 * 作用:
 * 异步把用户的TripAlbum及TripPhoto数据上传到服务器
 *
 * 调用说明:
 * 调用[startSyncTask]提交异步任务, 返回[true]代表提交成功, 反之提交失败
 * 提交异步任务后, 可以通过相应的key
 * 调用[registerSyncTaskListener]/[unRegisterSyncTaskListener]来进行异步线程回调的监听/移除
 * 当界面退出时, 要调用[unRegisterSyncTaskListener]移除监听
 * 当异步任务结束后(无论[成功/失败/取消]), 相应的[SyncTaskListener]会被全部移除
 ****/

public class TripAlbumSyncHelper {

    /** 保存在内存中的同步Task列表[key, SyncTask] **/
    private Map<String, SyncTask> mSyncTasks;

    /**
     * Used for the photo upload request; it is the context passed to the first getInstance call.
     */
    private Context mContext;

    /**
     * Persistent store that the handler-thread callbacks update after each successful step and
     * after album creation.
     */
    private SerializeDataHelper mDataHelper;

    /**
     * Built in the constructor with no Looper argument, so it is bound to the looper of the thread
     * that first calls getInstance, and every handle method of SyncTask runs on that thread.
     */
    private Handler mCallbackHandler;

    /**
     * Lazily created singleton; calls after the first ignore their context argument.
     */
    private static TripAlbumSyncHelper mHelper;

    // MsgHandler消息相关
    private static final int MSG_WHAT_SYNCTASK_PROGRESS               = 1;
    /**
     * Codes 2 to 5 carry a MsgData in Message.obj, while codes 1, 6 and 7 carry the SyncTask
     * itself; handleSyncTaskMsg casts obj according to this split.
     */
    private static final int MSG_WHAT_SYNCTASK_TRIPALBUM_CREATE       = 2;
    private static final int MSG_WHAT_SYNCTASK_TRIPALBUM_UPDATE       = 3;
    private static final int MSG_WHAT_SYNCTASK_TRIPPHOTO_UPLOAD       = 4;
    private static final int MSG_WHAT_SYNCTASK_TRIPPHOTO_UPDATE       = 5;
    private static final int MSG_WHAT_SYNCTASK_COMPLETED              = 6;
    private static final int MSG_WHAT_SYNCTASK_CANCELLED              = 7;

    /**
     * 异步上传任务TripAlbum专辑以及TripPhotos图片的Task
     *
     * 同步任务的一般流程为
     *
     * 1. 同步专辑, 即创建尚未上传的专辑或更新专辑信息
     *
     * 2. 同步图片, 即上传尚未上传的图片或更新图片信息
     *
     * 处理为顺序上传机制
     */
    public class SyncTask implements Runnable {
        /*** TripAlbum专辑基本信息 ***/
        private String mOauthToken;
        /**
         * Its uid, name and avatar are copied onto a newly created album, and its uid is sent with
         * each photo upload.
         */
        private User   mUser ;
        /**
         * The key under which this task is stored in mSyncTasks; it is also passed back in every
         * listener callback.
         */
        private String mKey;
        private TripAlbum mTripAlbum;
        /**
         * May be null. After a successful album create it is replaced by the stored own-photo list
         * of that album.
         */
        private List<TripPhoto> mTripPhotos;

        // 当前状态
        private int mState   =  SyncTaskListener.STATE_IDLE;

        /*** 辅助它执行的成员 ***/
        // 网络操作的Helpher
        private TripAlbumSyncHttpClient mSyncHttpClient;
        // Thread线程
        private Thread  mThread;

        // 监听SyncTask状态的Listeners
        private Set<SyncTaskListener> mLisns;

        // 是否取消 (考虑到多线程, 所以增加同步锁)
        private boolean mIsCancelled;
        /**
         * Guards mIsCancelled, which cancel sets on the caller's thread and isCancelled reads from
         * both the worker and the handler thread.
         */
        private Object  mCancelledLockObj;

        // 创建专辑锁, 同步线程在此等待主线程处理完创建结果
        private Object mCreateTripAlbumLockObj;

        // 同步长度
        private int mLength;
        // double类型便于计算
        private double mSyncedLength;
        // 同步进度
        private int mProgress;

        /**
         * Only startSyncTask builds tasks. Each task owns its own HTTP client, so cancel shuts
         * down this task's client and no other task's.
         */
        private SyncTask(String oauthToken, User user, String key, TripAlbum tripAlbum, List<TripPhoto> tripPhotos) {
            mSyncHttpClient = new TripAlbumSyncHttpClient();
            mLisns          = new HashSet<SyncTaskListener>();

            mUser           = user;
            mOauthToken     = oauthToken;

            mKey            = key;
            mTripAlbum      = tripAlbum;
            mTripPhotos     = tripPhotos;

            mCancelledLockObj      = new Object();
            mCreateTripAlbumLockObj = new Object();

        }

        /**
         * The listener is added, and only if it was not already in the set, onRegister replays the
         * current state and last delivered progress so a late listener starts from a snapshot. A
         * duplicate returns false and gets no callback.
         */
        public boolean resiterListener(SyncTaskListener listener) {
            boolean result = mLisns.add(listener);
            if (result) {
                listener.onRegister(mKey, mState, mProgress);
            }

            return result;
        }

        /**
         * Returns false if the listener was never added or clearState has already emptied the set.
         */
        public boolean unRegisterListener(SyncTaskListener listener) {
            return mLisns.remove(listener);
        }

        /**
         * 启动Task
         */
        private void start() {
            // The worker thread is started before the state becomes STATE_RUNNING. startSyncTask
            // puts the task in mSyncTasks only after this method returns.
            mThread = new Thread(this);
            mThread.start();
            setState(SyncTaskListener.STATE_RUNNING);
        }

        /**
         * 取消Task
         */
        private void cancel() {
            // The client is shut down and the flag set only on the first call; later calls do
            // nothing. Cancelling does not remove the task: it leaves mSyncTasks only when its
            // final failure, cancelled or completed message is handled.
            synchronized (mCancelledLockObj) {
                if (!mIsCancelled) {
                    mSyncHttpClient.shutdown();
                    mIsCancelled = true;
                }
            }
        }

        private boolean isCancelled() {
            synchronized (mCancelledLockObj) {
                return mIsCancelled;
            }

        }

        // 设置状态
        private void setState(int state) {
            mState = state;
        }

        /**
         * Runs on the worker thread and posts a final message only when no step failed. A failing
         * step has already posted its own result message, whose handler sets an error state and
         * calls clearState, so run just returns. A step that fails because cancel shut the client
         * down reports through its failure callback with isCancelled true, not through
         * onSyncTaskCancelled.
         */
        @Override
        public void run() {
            // 需要上传的Length预计算
            countSyncLengthByTripAlbum();
            // Counting happens before any request, so mLength equals the number of album and photo
            // steps that the sync methods below will attempt, because both use the same need
            // flags.
            countSyncLengthByTripPhotos();

            boolean success = syncTripAlbum();
            if (success) {
                success = syncTripAlbumPhotos();
            }

            if (success) {
                // The photo loop breaks with its result still true when cancelled between steps,
                // so that case ends here as a cancelled message rather than as a failure.
                if(isCancelled()){
                    sendSyncTaskCancelledMsg(SyncTask.this);
                }else{
                    // 没有需要同步的内容时, 直接把进度置为100
                    if (mLength == 0) {
                        sendSyncTaskProgressMsg(SyncTask.this, 100);
                    }
                    // Handled after any progress messages this task posted earlier, since they
                    // reach the same handler first.
                    sendSyncTaskCompletedMsg(SyncTask.this);
                }
            }
        }

        /**
         * 专辑本身要更新的例如 专辑名称和专辑描述的长度
         */
        private void countSyncLengthByTripAlbum() {
            // A null album adds nothing. Creation and a description change count as one step
            // because syncTripAlbum performs at most one of them.
            if (mTripAlbum != null) {
                if(mTripAlbum.isNeedCreateTripAlbum() || mTripAlbum.isNeedChangeDesc()){
                    mLength ++;
                }
            }

        }

        /**
         * 专辑图片要更新的例如 上传图片和图片描述的长度
         */
        private void countSyncLengthByTripPhotos() {
            // Each photo adds at most one step, since an upload already sends the description.
            // Example: photos flagged upload, upload and change description add 3 to mLength.
            if (!CollectionUtil.isEmpty(mTripPhotos)) {
                for (TripPhoto tripPhoto : mTripPhotos) {
                    if (tripPhoto.isNeedUpload()) {
                        mLength ++;
                    } else {
                        if (tripPhoto.isNeedChangeDesc()) {
                            mLength ++;
                        }
                    }
                }
            }
        }

        /*** Task同步各项数据具体操作 ***/
        /**
         * 同步专辑信息
         */
        private boolean syncTripAlbum() {
            boolean result = true;
            // When already cancelled, or when the album is null, the album step is skipped and
            // returns true. The photo loop then also skips, and run reports cancellation or
            // completion.
            if (!isCancelled() && mTripAlbum != null) {
                // Creation takes priority over a description update; the create request sends the
                // current title and description, so no separate update follows it.
                if(mTripAlbum.isNeedCreateTripAlbum()){
                    result = syncTripAlbumCreate();
                }else if(mTripAlbum.isNeedChangeDesc()){
                    result = syncTripAlbumUpdate();
                }
            }
            return result;
        }

        /**
         * 同步专辑里面的图片
         * @return true-成功 false-失败
         */
        private boolean syncTripAlbumPhotos() {
            boolean result = true;
            if (!isCancelled() && !CollectionUtil.isEmpty(mTripPhotos)) {
                for (TripPhoto tripPhoto : mTripPhotos) {
                    // Checked before each photo, so the step under way finishes, or fails from the
                    // client shutdown, and later photos are left untouched.
                    if (isCancelled()) {
                        break;
                    }
                    if (tripPhoto.isNeedUpload()) {
                        result = syncTripPhotoUpload(tripPhoto);
                    } else {
                        if (tripPhoto.isNeedChangeDesc()) {
                            result = syncTripPhotoUpdate(tripPhoto);
                        }
                    }
                    // The first failed photo ends the loop, and the returned false stops run.
                    // Photos after it keep their need flags.
                    if (!result) {
                        break;
                    }
                }
            }
            return result;
        }

		/***  专辑信息  ***/
        /**
         * 创建专辑
         */
        private boolean syncTripAlbumCreate() {
            boolean result = false;

            // 创建专辑
            SyncResponse resp = executeHttpByTripAlbumCreate();

            // Built before the branch so the immediate post and the blocking post carry the same
            // response.
            MsgData msgData = new MsgData(SyncTask.this, resp);

            // On a failed response, or one without the new album id, the message is posted without
            // waiting (the handler then reports the failure), and false is returned.
            if(!resp.isSuccess() || TextUtil.isEmpty((String) resp.getArg())){
                sendSyncTaskTripAlbumCreateMsg(msgData);
            }else{
                // Blocks the worker until the handler thread has run handleTripAlbumCreateMsg,
                // which stores the new id and reloads mTripPhotos. The photo loop must not start
                // before that reload.
                result = sendTripAlbumCreateMsgAndLockObjWait(msgData);

                if(result){
                    // 计算进度: the create step, then the photos read back after the create
                    mLength = 1;
                    // Recounts against the photo list loaded from storage during the create.
                    // Example: one create step plus three photos needing upload gives mLength 4,
                    // and since mSyncedLength was 0, the countProgress(1) below reports 25.
                    countSyncLengthByTripPhotos();
                    sendSyncTaskProgressMsg(SyncTask.this, countProgress(1));
                }
            }

            return result;
        }

        /**
         * 更新专辑信息
         */
        private boolean syncTripAlbumUpdate() {
            // 更新专辑信息
            SyncResponse resp = executeHttpByTripAlbumUpdate();

            // The update result is always posted, and the handler judges it by the same status. On
            // failure the handler sets STATE_ERROR_TRIPALBUM_UPDATE and calls clearState.
            sendSyncTaskTripAlbumUpdateMsg(new MsgData(SyncTask.this, resp));

            // 计算进度
            if (resp.isSuccess()) {
                sendSyncTaskProgressMsg(SyncTask.this, countProgress(1));
            }
            return resp.isSuccess();
        }

		/***  图片相关  ***/
        /**
         * 上传专辑内的照片
         * @param tripPhoto
         * @return true-成功 false-失败
         */
        private boolean syncTripPhotoUpload(TripPhoto tripPhoto) {
            SyncResponse resp = executeHttpByTripPhotoUpload(tripPhoto);
            // Posted whatever the outcome. The handler judges an upload by a non-empty photo id,
            // while the progress and return value below judge it by status equal to 1.
            sendSyncTaskTripPhotoUploadMsg(new MsgData(SyncTask.this, resp, tripPhoto));

            // 计算进度
            if (resp.isSuccess()) {
                sendSyncTaskProgressMsg(SyncTask.this, countProgress(1));
            }

            return resp.isSuccess();
        }

        /**
         * 更新专辑内照片的信息
         * @param tripPhoto
         * @return true-成功 false-失败
         */
        private boolean syncTripPhotoUpdate(TripPhoto tripPhoto) {
            // 更新专辑里的图片
            SyncResponse resp = executeHttpByTripPhotoUpdate(tripPhoto);

            // On failure the handler sets STATE_ERROR_TRIPPHOTO_UPDATE and calls clearState, while
            // run returns on the false below.
            sendSyncTaskTripPhotoUpdateMsg(new MsgData(SyncTask.this, resp, tripPhoto));

            // 计算进度
            if (resp.isSuccess()) {
                sendSyncTaskProgressMsg(SyncTask.this, countProgress(1));
            }

            return resp.isSuccess();
        }

        /**
         * Runs on the worker thread. It adds the finished steps to mSyncedLength and returns that
         * share of mLength as a truncated percent. Example: with mLength 3 the calls give 33, 66
         * and 100. Using a double avoids integer division, which would give 0 until the last step.
         */
        private int countProgress(int progress) {
            mSyncedLength += progress;
            return (int) ((mSyncedLength / mLength) * 100);
        }

        /*** 主线程回调消息处理 ***/
        /**
         * 同步任务进度更新
         * @param progress
         */
        private void handleProgressUpdateMsg(int progress) {
            // Stored on the handler thread so that onRegister can hand the last delivered progress
            // to listeners that join later.
            mProgress = progress;
            callbackProgressUpdateLisns();
        }

        private void callbackProgressUpdateLisns() {
            // Callbacks must not register or unregister listeners on this task, because the
            // HashSet is being iterated and its iterator is fail-fast.
            Iterator<SyncTaskListener> iterator = mLisns.iterator();
            while (iterator.hasNext()) {
                iterator.next().onSyncTaskProgressUpdate(mKey, mProgress);
            }
        }

		/***  专辑相关的信息回调  ***/
        private void handleTripAlbumCreateMsg(SyncResponse resp) {
            // Holds the id parsed from the create reply, or null when the request or the parsing
            // failed.
            String newTripAlbumId = (String) resp.getArg();

            // Only an empty id counts as failure here. On this path the worker never waits,
            // because syncTripAlbumCreate posts without blocking whenever the id is empty, so no
            // notify is needed.
            if (TextUtil.isEmpty(newTripAlbumId)) {
                setState(SyncTaskListener.STATE_ERROR_TRIPALBUM_CREATE);
                callbackTripAlbumCreateFailedLisns(resp.getStatus());
                clearState();
            } else {
                // Storage is updated before the notify, so the worker wakes to the reloaded
                // mTripPhotos.
                updateSerializeData(newTripAlbumId);
                callbackTripAlbumCreateSuccessLisns(newTripAlbumId);
                // Wakes the worker blocked in sendTripAlbumCreateMsgAndLockObjWait. The wake-up
                // cannot be missed, because the worker posted this message while holding the same
                // monitor and releases that monitor only inside wait.
                lockObjNotify();
            }
        }

        private void updateSerializeData(String newTripAlbumId) {
            // 暂存封面信息, 设置内存中的新专辑Id及用户信息
            String tempCoverUrl = mTripAlbum.getCoverUrl();
            String tempCoverFilePath = mTripAlbum.getLocalCoverFilePath();

            mTripAlbum.setTripAlbumId(newTripAlbumId);
            mTripAlbum.setUid(mUser.getUid());
            mTripAlbum.setUserName(mUser.getUserName());
            mTripAlbum.setUserAvatar(mUser.getAvatar());
            mTripAlbum.setCoverUrl(tempCoverFilePath);
            mTripAlbum.setLocalCoverFilePath("");

            // Order matters: the album is inserted as an own album, and the not-uploaded photos
            // are copied under it, before the not-uploaded album and its photo list are deleted.
            mDataHelper.insertOwnTripAlbum(mTripAlbum);

            // 把未上传的TripPhoto插入到自己的专辑图片中
            mDataHelper.insertOwnTripPhotosOnCreateTripAlbum(mTripAlbum, mDataHelper.getNotuploadTripPhotoList(mTripAlbum));

            // 删除未上传的旧TripAlbum, 并清除未上传的TripPhoto
            mDataHelper.deleteNotuploadTripAlbum(mTripAlbum);
            mDataHelper.clearNotuploadTripPhotoList(mTripAlbum);
            // mTripPhotos now holds the stored own-photo list of the new album, which the worker
            // counts and syncs once it wakes.
            mTripPhotos = SerializeDataHelper.getInstance().getOwnTripPhotoList(mTripAlbum);

            //重置
            mTripAlbum.setCoverUrl(tempCoverUrl);
            mTripAlbum.setLocalCoverFilePath(tempCoverFilePath);
        }

        private void callbackTripAlbumCreateSuccessLisns(String serverUniqueId) {
            Iterator<SyncTaskListener> iterator = mLisns.iterator();
            while (iterator.hasNext()) {
                iterator.next().onTripAlbumCreateSuccess(mKey, mUser, serverUniqueId);
            }
        }

        private void callbackTripAlbumCreateFailedLisns(int stateCode) {
            Iterator<SyncTaskListener> iterator = mLisns.iterator();
            while (iterator.hasNext()) {
                iterator.next().onTripAlbumCreateFailed(mKey, stateCode, isCancelled());
            }
        }

        private void handleTripAlbumUpdateMsg(SyncResponse resp) {
            if (resp.isSuccess()) {
                // The flag is cleared in memory and then persisted, so neither copy asks for
                // another description sync.
                mTripAlbum.setNeedChangeDesc(false);
                mDataHelper.updataOwnTripAlbumNeedChangeDesc(mTripAlbum);
                callbackTripAlbumUpdateSuccessLisns();
            } else {
                setState(SyncTaskListener.STATE_ERROR_TRIPALBUM_UPDATE);
                callbackTripAlbumUpdateFailedLisns(resp.status);
                clearState();
            }
        }

        private void callbackTripAlbumUpdateSuccessLisns() {
            Iterator<SyncTaskListener> iterator = mLisns.iterator();
            while (iterator.hasNext()) {
                iterator.next().onTripAlbumUpdateSuccess(mKey);
            }
        }

        private void callbackTripAlbumUpdateFailedLisns(int stateCode) {
            Iterator<SyncTaskListener> iterator = mLisns.iterator();
            while (iterator.hasNext()) {
                iterator.next().onTripAlbumUpdateFailed(mKey, stateCode, isCancelled());
            }
        }

		/***  照片相关信息回调  ***/
        private void handleTripPhotoUploadMsg(SyncResponse resp, TripPhoto tripPhoto) {
            String newTripPhotoId = (String) resp.getArg();

            if (TextUtil.isEmpty(newTripPhotoId)) {
                setState(SyncTaskListener.STATE_ERROR_TRIPPHOTO_UPLOAD);
                callbackTripPhotoUploadFailedLisns(tripPhoto, resp.status);
                clearState();
            } else {
                // The server photo id and the cleared upload flag are persisted, so a later task
                // does not upload this photo again.
                tripPhoto.setTripPhotoId(newTripPhotoId);
                tripPhoto.setNeedUpload(false);
                mDataHelper.updataOwnTripPhotoNeedUploadChangeVal(mTripAlbum, tripPhoto);

                callbackTripPhotoUploadSuccessLisns(tripPhoto, newTripPhotoId);
            }
        }

        private void callbackTripPhotoUploadSuccessLisns(TripPhoto tripPhoto, String newTripPhotoId) {
            Iterator<SyncTaskListener> iterator = mLisns.iterator();
            while (iterator.hasNext()) {
                iterator.next().onTripPhotoUploadSuccess(mKey, tripPhoto, newTripPhotoId);
            }
        }

        private void callbackTripPhotoUploadFailedLisns(TripPhoto tripPhoto, int stateCode) {
            Iterator<SyncTaskListener> iterator = mLisns.iterator();
            while (iterator.hasNext()) {
                iterator.next().onTripPhotoUploadFailed(mKey, tripPhoto, stateCode, isCancelled());
            }
        }

        private void handleTripPhotoUpdateMsg(SyncResponse resp, TripPhoto tripPhoto) {
            if (resp.isSuccess()) {
                // Also reached when the server reported the photo as gone, because
                // executeHttpByTripPhotoUpdate maps that code to success.
                tripPhoto.setNeedChangeDesc(false);
                mDataHelper.updataOwnTripPhotoDescNeedChangeVal(mTripAlbum, tripPhoto);
                callbackTripPhotoUpdateSuccessLisns(tripPhoto);
            } else {
                setState(SyncTaskListener.STATE_ERROR_TRIPPHOTO_UPDATE);
                callbackTripPhotoUpdateFailedLisns(tripPhoto, resp.getStatus());
                clearState();
            }
        }

        private void callbackTripPhotoUpdateSuccessLisns(TripPhoto tripPhoto) {
            Iterator<SyncTaskListener> iterator = mLisns.iterator();
            while (iterator.hasNext()) {
                iterator.next().onTripPhotoUpdateSuccess(mKey, tripPhoto);
            }
        }

        private void callbackTripPhotoUpdateFailedLisns(TripPhoto tripPhoto, int stateCode) {
            Iterator<SyncTaskListener> iterator = mLisns.iterator();
            while (iterator.hasNext()) {
                iterator.next().onTripPhotoUpdateFailed(mKey, tripPhoto, stateCode, isCancelled());
            }
        }

		/***  完成&&取消  ***/
        private void handleSyncTaskCompletedMsg() {
            // Only the completed path clears the album's upload flag; a failed or cancelled task
            // leaves it set.
            mTripAlbum.setNeedUpload(false);
            mDataHelper.updateOwnTripAlbumUploadVal(mTripAlbum);

            setState(SyncTaskListener.STATE_COMPLETED);
            callbackSyncTaskCompletedLisns();

            // 关闭网络连接
            mSyncHttpClient.shutdown();

            // After this, isSyncTaskRunning returns false for the key and startSyncTask accepts it
            // again.
            clearState();
        }

        private void callbackSyncTaskCompletedLisns() {
            Iterator<SyncTaskListener> iterator = mLisns.iterator();
            while (iterator.hasNext()) {
                iterator.next().onSyncTaskCompleted(mKey);
            }
        }

        private void handleSyncTaskCancelledMsg() {
            // Reached only when no step failed. A step that failed because of the shutdown has
            // already ended the task through its failure callback.
            setState(SyncTaskListener.STATE_CANCELLED);
            callbackSyncTaskCancelledLisns();

            clearState();
        }

        private void callbackSyncTaskCancelledLisns() {
            Iterator<SyncTaskListener> iterator = mLisns.iterator();
            while (iterator.hasNext()) {
                iterator.next().onSyncTaskCancelled(mKey);
            }
        }

        private void clearState() {
            // 清除相关引用
            mLisns.clear();
            // Listeners are cleared first, so no later callback reaches them; removing the key
            // ends the task as far as the public methods are concerned.
            mSyncTasks.remove(mKey);
        }

		/***  锁相关  ***/
        private boolean sendTripAlbumCreateMsgAndLockObjWait(MsgData msgObj) {
            // Returns true once woken. If wait throws, for example on interrupt, the exception is
            // swallowed, and the false return stops run after the album step.
            synchronized (mCreateTripAlbumLockObj) {
                try {
                    // Posting inside the synchronized block means lockObjNotify, which needs this
                    // monitor, cannot run until wait has released it.
                    sendSyncTaskTripAlbumCreateMsg(msgObj);
                    mCreateTripAlbumLockObj.wait();
                    return true;
                } catch (Exception e) {
                }
            }
            return false;
        }

        private void lockObjNotify() {
            synchronized (mCreateTripAlbumLockObj) {
                // notify wakes one waiter; only this task's worker ever waits on this object.
                mCreateTripAlbumLockObj.notify();
            }
        }

		/***  网络请求  ***/
        /**
         * 新建云端专辑的网络请求 return [Status] [Id]
         */
        private SyncResponse executeHttpByTripAlbumCreate() {
            // A new response has status 0 and a null arg, so any exception leaves it unsuccessful.
            // Status is set before data is read, so a reply with status 1 but no data.id still
            // yields a null arg, which syncTripAlbumCreate treats as failure.
            SyncResponse resp = new SyncResponse();
            try {
                String jsonResult = mSyncHttpClient.executeTripAlbumCreate(mOauthToken, mTripAlbum.getTitle(), mTripAlbum.getDescription());

                JSONObject jsonObj = new JSONObject(jsonResult);
                resp.setStatus(jsonObj.getInt("status"));

                JSONObject dataObj = jsonObj.getJSONObject("data");
                resp.setArg(dataObj.getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resp;
        }

        /**
         * 更新云端专辑的网络请求
         * @return [Status] [Id]
         */
        private SyncResponse executeHttpByTripAlbumUpdate() {
            SyncResponse resp = new SyncResponse();
            try {
                String jsonResult = mSyncHttpClient.executeTripAlbumUpdate(mOauthToken,
                        mTripAlbum.getTripAlbumId(), mTripAlbum.getTitle(), mTripAlbum.getDescription(), mTripAlbum.getCoverPhotoId());

                JSONObject jsonObj = new JSONObject(jsonResult);
                // The update path judges only the status. The id read from data is never used, and
                // if data is missing the exception is swallowed after the status has already been
                // set.
                resp.setStatus(jsonObj.getInt("status"));
                JSONObject dataObj = jsonObj.getJSONObject("data");
                resp.setArg(dataObj.getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resp;
        }

        /**
         * 上传云端图片的网络请求 return [Status] [PhotoId]
         */
        private SyncResponse executeHttpByTripPhotoUpload(TripPhoto tripPhoto) {
            SyncResponse resp = new SyncResponse();
            try {
                // 首先获取实时的token
                String jsonResult = mSyncHttpClient.executeQiniuToken();

                JSONObject jsonObj = new JSONObject(jsonResult);
                JSONObject dataObj = jsonObj.getJSONObject("data");
                String upToken = dataObj.getString("token");

                // With an empty upload token the default response, with status 0, is returned and
                // nothing is uploaded.
                if (TextUtil.isEmpty(upToken)) {
                    return resp;
                }
                jsonResult = mSyncHttpClient.executeTripPhotoUpload(mContext, upToken, mUser.getUid(),
                        mTripAlbum.getTripAlbumId(), tripPhoto.getLocalPhotoId(), tripPhoto.isParentAlbumCover() ? "1" : "0",
                        tripPhoto.getTripPhotoDesc(), tripPhoto.getPoiId(), "file://" + tripPhoto.getLocalUri());

                jsonObj = new JSONObject(jsonResult);
                resp.setStatus(jsonObj.getInt("status"));

                dataObj = jsonObj.getJSONObject("data");
                resp.setArg(dataObj.getString("photoid"));
            } catch (FileNotFoundException fe) {
                // 本地图片文件不存在
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing local file is caught without a trace and ends as an unsuccessful response,
            // which stops the photo loop.
            return resp;
        }

        private SyncResponse executeHttpByTripPhotoUpdate(TripPhoto tripPhoto) {
            SyncResponse resp = new SyncResponse();
            try {
                String jsonResult = mSyncHttpClient.executeTripPhotoUpdate(mOauthToken,
                        tripPhoto.getTripPhotoId(), tripPhoto.getTripPhotoDesc(), tripPhoto.getPoiId());
                JSONObject jsonObj = new JSONObject(jsonResult);
                int status = jsonObj.getInt("status");
                // 图片已不存在时按成功处理
                if (status == SyncTaskListener.ERROR_CODE_PHOTO_NOT_EXISTS) {
                    // Makes a photo already gone on the server count as updated, so its
                    // description flag is cleared and the loop goes on. Example: status 21849
                    // becomes 1, and any other status is kept. No arg is set because the update
                    // path needs none.
                    status = 1;
                }
                resp.setStatus(status);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resp;
        }
    }

    /**
     * 同步线程状态监听器, {@link TripAlbumSyncHelper#registerSyncTaskListener} 时注册，
     * 同步任务结束(成功/失败/取消)时移除 <br>
     */
    public interface SyncTaskListener {
        /**  线程状态 **/
        int STATE_IDLE                          = 1;   // 空闲
        /**
         * mState starts at STATE_IDLE and becomes STATE_RUNNING in start. In the handler it then
         * moves to an error, completed or cancelled state, after which clearState removes the
         * task.
         */
        int STATE_RUNNING                       = 2;   // 正在运行线程

        int STATE_ERROR                         = 3;   // 上传错误
        int STATE_ERROR_TRIPALBUM_CREATE        = 4;   // 上传专辑错误 (创建)
        int STATE_ERROR_TRIPALBUM_UPDATE        = 5;   // 上传专辑错误 (更新)
        int STATE_ERROR_TRIPPHOTO_UPLOAD        = 6;   // 上传图片错误 (上传)
        int STATE_ERROR_TRIPPHOTO_UPDATE        = 7;   // 上传图片错误 (更新)
        int STATE_COMPLETED                     = 8;   // 上传完成
        int STATE_CANCELLED                     = 9;   // 上传被取消

        /**  异步常量定义 **/
        int ERROR_CODE_ALBUM_NOT_EXISTS         = 21816; // 专辑己被无效
        /**
         * executeHttpByTripPhotoUpdate treats this status as success.
         */
        int ERROR_CODE_PHOTO_NOT_EXISTS         = 21849; // 专辑图片己被无效

        // 注册，回调当前同步任务状态([State], [Progress])
        void onRegister(String key, int state, int progress);

        // 同步任务进度更新
		/*
	     * progress 0 - 100
		 */
        void onSyncTaskProgressUpdate(String key, int progress);

        /**
         * 专辑创建的回调
         *
         * @param key
         * @param user
         * @param serverId
         */
        void onTripAlbumCreateSuccess(String key, User user, String serverId);

        /**
         * 专辑创建失败的回调
         *
         * @param key
         * @param errCode
         * @param isCancelled 用户手动取消上传，残骸废弃
         */
        void onTripAlbumCreateFailed(String key, int errCode, boolean isCancelled);

        /**
         * 专辑更新的回调
         *
         * @param key
         */
        void onTripAlbumUpdateSuccess(String key);

        /**
         * 专辑更新失败的回调
         *
         * @param key
         * @param errCode
         * @param isCancelled 用户手动取消上传，残骸废弃
         */
        void onTripAlbumUpdateFailed(String key, int errCode, boolean isCancelled);

        /**
         * 图片上传的回调
         *
         * @param key
         * @param serverId
         */
        void onTripPhotoUploadSuccess(String key, TripPhoto tripPhoto, String serverId);

        /**
         * 图片上传失败的回调
         *
         * @param key
         * @param errCode
         * @param isCancelled 用户手动取消上传，残骸废弃
         */
        void onTripPhotoUploadFailed(String key, TripPhoto tripPhoto, int errCode, boolean isCancelled);

        /**
         * 图片更新的回调
         * @param key
         * @param tripPhoto
         */
        void onTripPhotoUpdateSuccess(String key, TripPhoto tripPhoto);

        /**
         * 图片更新失败的回调
         *
         * @param key
         * @param errCode
         * @param isCancelled 用户手动取消上传，残骸废弃
         */
        void onTripPhotoUpdateFailed(String key, TripPhoto tripPhoto, int errCode, boolean isCancelled);


        // 上传全部完成
        void onSyncTaskCompleted(String key);

        // 上传被取消
        void onSyncTaskCancelled(String key);
    }

    /**
     * Result of one request: status as read from the JSON reply, where only 1 means success, and
     * arg holding the server id string when the reply had one.
     */
    private class SyncResponse {
        private int    status;
        private Object arg;

        private SyncResponse() {
        }

        private SyncResponse(int status, Object arg) {
            this.status = status;
            this.arg = arg;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setArg(Object arg) {
            this.arg = arg;
        }

        public Object getArg() {
            return arg;
        }

        public boolean isSuccess() {
            return status == 1;
        }
    }

    /**
     * Payload for the album and photo result messages; tripPhoto stays null for album messages.
     */
    private class MsgData {
        private SyncTask syncTask;
        private SyncResponse resp;
        private TripPhoto tripPhoto;

        public MsgData(SyncTask syncTask, SyncResponse resp) {
            this.syncTask = syncTask;
            this.resp = resp;
        }

        public MsgData(SyncTask syncTask, SyncResponse resp, TripPhoto tripPhoto) {
            this.syncTask = syncTask;
            this.resp = resp;
            this.tripPhoto = tripPhoto;
        }
    }

    /**
     * Not synchronized, so the first call should come from one thread. Because the constructor
     * creates a Handler with no looper argument, that thread must have a Looper, or the Handler
     * constructor throws.
     */
    public static TripAlbumSyncHelper getInstance(Context context) {
        if (mHelper == null) {
            mHelper = new TripAlbumSyncHelper(context);
        }

        return mHelper;
    }

    private TripAlbumSyncHelper(Context context) {
        mContext = context;
        mSyncTasks = new HashMap<String, SyncTask>();
        mDataHelper = SerializeDataHelper.getInstance();

        mCallbackHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Every SyncTask handler and listener callback runs from here, on the handler's
                // thread.
                handleSyncTaskMsg(msg);
            }

        };
    }

    /**
     * 开始一个同步Task
     * 
     * @param oauthToken
     * @param user
     * @param key Task与外界同步用的Id, 一般为TripAlbum的LocalId:uuid or TripAlbum的TripAlbumId 线程唯一Id
     * @param tripAlbum
     * @return true代表任务添加成功
     */
    public boolean startSyncTask(String oauthToken, User user, String key, TripAlbum tripAlbum) {
        // With a null photo list only the album step is counted up front. After a successful
        // create, the photos are still loaded from storage and synced.
        return startSyncTask(oauthToken, user,key, tripAlbum, null);
    }

    /**
     * 开始一个同步Task
     * 
     * @param oauthToken
     * @param user
     * @param key Task与外界同步用的Id, 一般为TripAlbum的LocalId:uuid or TripAlbum的TripAlbumId 线程唯一Id
     * @param tripAlbum
     * @param tripPhotos
     * @return true代表任务添加成功
     */
    public boolean startSyncTask(String oauthToken, User user, String key, TripAlbum tripAlbum,
                                 List<TripPhoto> tripPhotos) {
        boolean result = false;
        // An empty key, or a key that already has a live task, returns false without starting
        // anything.
        if (!TextUtil.isEmpty(key)) {
            SyncTask task = mSyncTasks.get(key);
            if (task == null) {
                SyncTask syncTask = new SyncTask(oauthToken, user,key, tripAlbum, tripPhotos);
                // Started before it is put in mSyncTasks; its messages are handled later on the
                // handler thread.
                syncTask.start();

                mSyncTasks.put(key, syncTask);
                result = true;
            }
        }
        return result;
    }

    /**
     * 取消一个同步Task
     *
     * @param key
     */
    public void cancelSyncTask(String key) {
        // Keys that are unknown or already finished are ignored.
        SyncTask syncTask = mSyncTasks.get(key);
        if (syncTask != null) {
            syncTask.cancel();
        }
    }


    /**
     * 取消所有同步Task
     *
     */
    public void cancelAllSyncTask(){
        // Only signals each task. cancel does not touch the map, so this iteration is not
        // disturbed.
        Iterator<SyncTask> iterator = mSyncTasks.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().cancel();
        }
    }

    public boolean isSyncTaskRunning(String key) {
        // True from startSyncTask until the task's clearState, including the time after cancel and
        // before the cancelled message is handled.
        return TextUtil.isEmpty(key) ? false : mSyncTasks.containsKey(key);
    }

    public boolean registerSyncTaskListener(String key, SyncTaskListener lisn){
        boolean result = false;
        if(!TextUtil.isEmpty(key) && lisn!=null){
            // A listener can be added only while the task is in the map, so registering after the
            // task has finished returns false and gives no final callback.
            SyncTask syncTask = mSyncTasks.get(key);
            if(syncTask!=null){
                result = syncTask.resiterListener(lisn);
            }
        }
        return result;
    }

    public boolean unRegisterSyncTaskListener(String key, SyncTaskListener lisn){
        boolean result = false;
        if(!TextUtil.isEmpty(key) && lisn!=null){
            SyncTask syncTask = mSyncTasks.get(key);
            if(syncTask!=null){
                result = syncTask.unRegisterListener(lisn);
            }
        }
        return result;
    }

    /*** 子线程和主UI线程的消息传递 ***/
    private void sendSyncTaskProgressMsg(SyncTask syncTask, int progress) {
        // obtainMessage returns a Message already targeted at this handler; arg1 carries the
        // percent and obj carries the task.
        Message msgObj = mCallbackHandler.obtainMessage();
        msgObj.what = MSG_WHAT_SYNCTASK_PROGRESS;
        msgObj.arg1 = progress;
        msgObj.obj = syncTask;
        mCallbackHandler.sendMessage(msgObj);
    }

    private void sendSyncTaskTripAlbumCreateMsg(MsgData msgData) {
        Message msgObj = mCallbackHandler.obtainMessage();
        msgObj.what = MSG_WHAT_SYNCTASK_TRIPALBUM_CREATE;
        msgObj.obj = msgData;
        mCallbackHandler.sendMessage(msgObj);
    }

    private void sendSyncTaskTripAlbumUpdateMsg(MsgData msgData) {
        Message msgObj = mCallbackHandler.obtainMessage();
        msgObj.what = MSG_WHAT_SYNCTASK_TRIPALBUM_UPDATE;
        msgObj.obj = msgData;
        mCallbackHandler.sendMessage(msgObj);
    }

    private void sendSyncTaskTripPhotoUploadMsg(MsgData msgData) {
        Message msgObj = mCallbackHandler.obtainMessage();
        msgObj.what = MSG_WHAT_SYNCTASK_TRIPPHOTO_UPLOAD;
        msgObj.obj = msgData;
        mCallbackHandler.sendMessage(msgObj);
    }

    private void sendSyncTaskTripPhotoUpdateMsg(MsgData msgData) {
        Message msgObj = mCallbackHandler.obtainMessage();
        msgObj.what = MSG_WHAT_SYNCTASK_TRIPPHOTO_UPDATE;
        msgObj.obj = msgData;
        mCallbackHandler.sendMessage(msgObj);
    }

    private void sendSyncTaskCompletedMsg(SyncTask syncTask) {
        Message msgObj = mCallbackHandler.obtainMessage();
        msgObj.what = MSG_WHAT_SYNCTASK_COMPLETED;
        msgObj.obj = syncTask;
        mCallbackHandler.sendMessageDelayed(msgObj, 300); // 延迟300毫秒发送完成消息
    }

    private void sendSyncTaskCancelledMsg(SyncTask syncTask) {
        Message msgObj = mCallbackHandler.obtainMessage();
        msgObj.what = MSG_WHAT_SYNCTASK_CANCELLED;
        msgObj.obj = syncTask;
        mCallbackHandler.sendMessage(msgObj);
    }

    /** 同步Task反馈消息处理 */
    private void handleSyncTaskMsg(Message msgObj) {
        // Messages from all tasks arrive here in posting order; a what code matching no case is
        // ignored.
        switch (msgObj.what) {
            case MSG_WHAT_SYNCTASK_PROGRESS:
                SyncTask syncTask = (SyncTask) msgObj.obj;
                syncTask.handleProgressUpdateMsg(msgObj.arg1);
                break;

            case MSG_WHAT_SYNCTASK_TRIPALBUM_CREATE:
                MsgData msgData = (MsgData) msgObj.obj;
                msgData.syncTask.handleTripAlbumCreateMsg(msgData.resp);
                break;

            case MSG_WHAT_SYNCTASK_TRIPALBUM_UPDATE:
                msgData = (MsgData) msgObj.obj;
                msgData.syncTask.handleTripAlbumUpdateMsg(msgData.resp);
                break;

            case MSG_WHAT_SYNCTASK_TRIPPHOTO_UPLOAD:
                msgData = (MsgData) msgObj.obj;
                msgData.syncTask.handleTripPhotoUploadMsg(msgData.resp, msgData.tripPhoto);
                break;

            case MSG_WHAT_SYNCTASK_TRIPPHOTO_UPDATE:
                msgData = (MsgData) msgObj.obj;
                msgData.syncTask.handleTripPhotoUpdateMsg(msgData.resp, msgData.tripPhoto);
                break;

            case MSG_WHAT_SYNCTASK_COMPLETED:
                syncTask = (SyncTask) msgObj.obj;
                syncTask.handleSyncTaskCompletedMsg();
                break;

            case MSG_WHAT_SYNCTASK_CANCELLED:
                syncTask = (SyncTask) msgObj.obj;
                syncTask.handleSyncTaskCancelledMsg();
                break;
        }
    }

}

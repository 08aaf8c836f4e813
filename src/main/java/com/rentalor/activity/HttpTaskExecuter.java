/*
 * Starts HttpTask instances keyed by an int what and forwards each task's hooks to one
 * HttpTaskCallback, tagged with the task's getWhat(). A task enters the map in its onTaskPre hook
 * and leaves only after its success, failure or abort callback returns, so the running check and
 * both abort methods see just the tasks in that window.
 */
package com.rentalor.activity;

import android.annotation.SuppressLint;

import com.rentalor.http.request.HttpTaskRequest;
import com.rentalor.http.response.HttpTaskResponse;
import com.rentalor.http.task.HttpTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * http请求任务执行器
 * 
 */
public class HttpTaskExecuter {

	// task map
	@SuppressLint("UseSparseArrays")
	private Map<Integer, HttpTask<HttpTaskResponse>> mHttpTaskMap = new HashMap<Integer, HttpTask<HttpTaskResponse>>();

	/**
	 * The map is created at its declaration; the annotation silences Android lint's SparseArray
	 * suggestion for Integer keys.
	 */
	@SuppressLint("UseSparseArrays")
	public HttpTaskExecuter() {

	}

	/**
	 * 执行http任务
	 * 
	 * @param what
	 *            任务标示
	 * @param request
	 *            http请求对象
	 * @param rsp
	 *            http回复对象
	 * @return 是否执行了http任务
	 */
	public boolean executeHttpTask(final int what, HttpTaskRequest request, final HttpTaskResponse rsp,
			final HttpTaskCallback callback) {
		boolean executed = false;
		// One task per what: while a task for this what is registered and running, the request is
		// dropped and false returned.
		if (!isHttpTaskRunning(what)) {
			new HttpTask<HttpTaskResponse>() {

				@Override
				protected void onTaskPre() {
					// Registered before the callback runs, so onHttpTaskPre already sees the task
					// as present.
					mHttpTaskMap.put(getWhat(), this);
					callback.onHttpTaskPre(getWhat());
				}

				@Override
				protected void onTaskResponseInBackground(HttpTaskResponse resp) {
					callback.onHttpTaskResponseInBackground(getWhat(), resp);
				}

				@Override
				protected void onTaskSuccess(HttpTaskResponse resp) {
					callback.onHttpTaskSuccess(getWhat(), resp);
					// Removed after the callback, so during onHttpTaskSuccess isHttpTaskRunning
					// still looks at this task.
					mHttpTaskMap.remove(getWhat());
				}

				@Override
				protected void onTaskFailed(int failedCode) {
					callback.onHttpTaskFailed(getWhat(), failedCode);
					mHttpTaskMap.remove(getWhat());
				}

				@Override
				protected void onTaskAborted() {
					callback.onHttpTaskAborted(getWhat());
					mHttpTaskMap.remove(getWhat());
				}

			}.execute(what, request, rsp);
			executed = true;
		}
		return executed;
	}

	/**
	 * 终正指定的http task任务
	 * 
	 * @param what
	 *            任务标示
	 */
	public void abortHttpTask(int what) {
		// The size check is only a shortcut; an unknown what does nothing.
		if (mHttpTaskMap.size() != 0) {
			HttpTask<HttpTaskResponse> task = mHttpTaskMap.get(what);
			if (task != null) {
				task.abort();
			}
		}
	}

	/**
	 * 终止所有http task任务
	 */
	public void abortAllHttpTask() {
		if (mHttpTaskMap.size() != 0) {
			Iterator<HttpTask<HttpTaskResponse>> ite = mHttpTaskMap.values().iterator();
			while (ite.hasNext()) {
				ite.next().abort();
			}
		}
	}

	/**
	 * 判断http task是否正在执行
	 * 
	 * @param what
	 *            任务标示
	 * @return
	 */
	public boolean isHttpTaskRunning(int what) {
		if (mHttpTaskMap.size() != 0) {
			HttpTask<HttpTaskResponse> task = mHttpTaskMap.get(what);
			// A task still in the map but no longer running counts as not running, so
			// executeHttpTask may start a new one whose put replaces it.
			return task != null ? task.isRunning() : false;
		} else {
			return false;
		}

	}

	/**
	 * 判断map是否为空
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		// True before any task reaches onTaskPre and after every registered task has reported.
		return mHttpTaskMap.size() == 0;
	}

	/**
	 * Every method receives the task's what, so one implementation can serve several tasks;
	 * ExActivity and ExFragmentActivity implement it with empty bodies.
	 */
	public interface HttpTaskCallback {

		/**
		 * 执行http task之前回调
		 * 
		 * @param what
		 *            任务标示
		 */
		public void onHttpTaskPre(int what);

		/**
		 * http task回复后台处理回调
		 * 
		 * @param what
		 *            任务标示
		 * @param resp
		 *            http回复对象
		 */
		public void onHttpTaskResponseInBackground(int what, HttpTaskResponse resp);

		/**
		 * http task回复成功回调
		 * 
		 * @param what
		 *            任务标示
		 * @param resp
		 *            http回复对象
		 */
		public void onHttpTaskSuccess(int what, HttpTaskResponse resp);

		/**
		 * http task回复失败回调
		 * 
		 * @param what
		 *            任务标示
		 * @param failedCode
		 *            http失败码
		 */
		public void onHttpTaskFailed(int what, int failedCode);

		/**
		 * 终止http task回调
		 * 
		 * @param what
		 *            任务标示
		 */
		public void onHttpTaskAborted(int what);

	}

}

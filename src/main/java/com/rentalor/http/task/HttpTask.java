/*
 * Runs one HTTP request on an AsyncHttpTask worker and reports the outcome through overridable
 * hooks. execute picks an HttpGet or HttpPost from the request, then passes the request and the
 * response object to the worker. doInBackground fills that HTTP request via HttpTaskUtil, sends it
 * with a client shared by all tasks, and feeds the body to the response according to the
 * response's subtype. Any exception becomes a failure code, which onPostExecute uses to choose
 * between onTaskSuccess and onTaskFailed. abort stops the in-flight request and cancels the task,
 * whose onCancelled maps to onTaskAborted.
 */
package com.rentalor.http.task;

import com.rentalor.http.request.HttpTaskRequest;
import com.rentalor.http.response.HttpTaskByteResponse;
import com.rentalor.http.response.HttpTaskJsonResponse;
import com.rentalor.http.response.HttpTaskResponse;
import com.rentalor.http.response.HttpTaskStreamResponse;
import com.rentalor.http.response.HttpTaskTextResponse;
import com.rentalor.http.task.client.HttpTaskClient;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.LogMgr;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

@SuppressWarnings("unchecked")
public class HttpTask<T extends HttpTaskResponse> extends AsyncHttpTask<Object, Void, T> {
	public final static int TASK_FAILED_NETWORK_DISABLED = 1;
	public final static int TASK_FAILED_TIMEOUT = 2;
	public final static int TASK_FAILED_OTHER = 3;
	private static final int TASK_FAILED_NONE = 0;
	private static String TAG = "HttpTask";

	private HttpUriRequest mHttpUriRequest;
	/**
	 * Static, so one client serves every task; a new task's constructor replaces it when it is
	 * null or reports shutdown.
	 */
	private static HttpTaskClient mHttpTaskClient;

	/**
	 * Stays TASK_FAILED_NONE unless doInBackground catches an exception; it is set on the worker
	 * and read in onPostExecute.
	 */
	private int mTaskFailedCode = TASK_FAILED_NONE;

	private int mWhat;

	public HttpTask() {
		if (isShutdown()) {
			mHttpTaskClient = HttpTaskClient.newThreadSafeHttpClient();
		}
	}

	@Override
	protected final void onPreExecute() {
		onTaskPre();
	}

	@Override
	protected final T doInBackground(Object... params) {
		// params[0] must be the request and params[1] the response, the order in which execute
		// passes them.
		HttpTaskRequest req = (HttpTaskRequest) params[0];
		T resp = (T) params[1];
		try {
			doHttpUriRequest(req, resp);
		} catch (Exception e) {
			e.printStackTrace();
			exception2FailedCode(e);
			// On failure the response comes back unfilled and the background response hook is
			// skipped.
			return resp;
		}
		if (!isCancelled()) {
			onTaskResponseInBackground(resp);
		}
		return resp;
	}

	@Override
	protected final void onPostExecute(T resp) {
		if (mTaskFailedCode == TASK_FAILED_NONE) {
			onTaskSuccess(resp);
		} else {
			onTaskFailed(mTaskFailedCode);
		}
	}

	protected void onTaskPre() {
	}

	protected void onTaskResponseInBackground(T resp) {
	}

	protected void onTaskSuccess(T resp) {
	}

	protected void onTaskFailed(int failedCode) {
	}

	protected void onTaskAborted() {
	}

	@Override
	protected final void onCancelled() {
		onTaskAborted();
	}

	private void doHttpUriRequest(HttpTaskRequest req, final HttpTaskResponse resp) throws Exception {
		if (DeviceUtil.isNetworkDisable()) {
			throw new NetworkDisableException();
		}

		// The first matching subtype wins, so a response implementing two of these interfaces is
		// treated as the earlier one. Any other response is sent with its body ignored.
		if (resp instanceof HttpTaskTextResponse) {
			HttpTaskUtil.setDataToHttpUriRequest(req, mHttpUriRequest);
			String text = mHttpTaskClient.executeText(mHttpUriRequest);
			((HttpTaskTextResponse) resp).setDataFromText(text);

		} else if (resp instanceof HttpTaskJsonResponse) {
			HttpTaskUtil.setDataToHttpUriRequest(req, mHttpUriRequest);
			String json = mHttpTaskClient.executeText(mHttpUriRequest);
			((HttpTaskJsonResponse) resp).setDataFromJson(json);

		} else if (resp instanceof HttpTaskByteResponse) {
			HttpTaskUtil.setDataToHttpUriRequest(req, mHttpUriRequest);
			byte[] bytes = mHttpTaskClient.executeByteArray(mHttpUriRequest);
			((HttpTaskByteResponse) resp).setDataFromBytes(bytes);
			
		} else if (resp instanceof HttpTaskStreamResponse) {
			HttpTaskUtil.setDataToHttpUriRequest(req, mHttpUriRequest);
			mHttpTaskClient.executeInputStream(mHttpUriRequest, new HttpTaskClient.InputStreamCallback() {

				@Override
				public void onInputStream(InputStream is) {
					((HttpTaskStreamResponse) resp).setDataFromStream(is);
				}
			});
		} else {
			// 没有Response对象（不关注result）
			HttpTaskUtil.setDataToHttpUriRequest(req, mHttpUriRequest);
			mHttpTaskClient.execute(mHttpUriRequest);
		}
	}

	/**
	 * Only a disabled network and a connection timeout get their own codes. Any other exception,
	 * including one thrown by a response setter, becomes TASK_FAILED_OTHER.
	 */
	private void exception2FailedCode(Exception e) {
		if (e instanceof NetworkDisableException) {
			mTaskFailedCode = TASK_FAILED_NETWORK_DISABLED;
		} else if (e instanceof ConnectTimeoutException) {
			mTaskFailedCode = TASK_FAILED_TIMEOUT;
		} else {
			mTaskFailedCode = TASK_FAILED_OTHER;
		}
		LogMgr.e(TAG, " http request exception = " + e.toString());
	}

	public final void abort() {
		abortHttpUriRequest();
		// The HTTP request is aborted before the task is cancelled. Abort errors are only printed,
		// so the cancel still happens.
		super.cancel(false);
	}

	private void abortHttpUriRequest() {
		try {
			if (mHttpUriRequest != null) {
				mHttpUriRequest.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isAbort() {
		return isCancelled();
	}

	public final boolean isRunning() {
		return getStatus() == AsyncHttpTask.Status.RUNNING;
	}

	public final boolean isFinished() {
		return getStatus() == AsyncHttpTask.Status.FINISHED;
	}

	public final int getWhat() {
		return mWhat;
	}

	public final HttpTask<T> execute(HttpTaskRequest req, T resp) {
		// The HttpGet or HttpPost must exist before the worker starts, because doInBackground
		// fills and sends it and abort needs it to stop.
		createHttpUriRequest(req);
		super.execute(req, resp);
		return this;
	}

	/**
	 * what is only stored for getWhat, so a caller can tell tasks apart.
	 */
	public final HttpTask<T> execute(int what, HttpTaskRequest req, T resp) {
		mWhat = what;
		execute(req, resp);
		return this;
	}

	private void createHttpUriRequest(HttpTaskRequest req) {
		// Any non-GET code, including METHOD_UPLOAD, becomes an HttpPost.
		if (req.isGetMethod()) { // new HttpGet
			mHttpUriRequest = new HttpGet();
		} else {
			mHttpUriRequest = new HttpPost();
		}
	}

	private static boolean isShutdown() {
		return mHttpTaskClient == null || mHttpTaskClient.isShutdown();
	}

}

package com.rentalor.http.task;

import android.os.AsyncTask;

/**
 * AsyncTask-like base of HttpTask. AsyncTask.execute is final and serial, so the work is handed
 * to an inner AsyncTask on its thread pool: tasks run at the same time. After cancel only
 * onCancelled runs.
 */
public abstract class AsyncHttpTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private final AsyncTask<Params, Progress, Result> mTask = new AsyncTask<Params, Progress, Result>() {

		@Override
		protected void onPreExecute() {
			AsyncHttpTask.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return AsyncHttpTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			AsyncHttpTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			AsyncHttpTask.this.onCancelled();
		}
	};

	public AsyncHttpTask<Params, Progress, Result> execute(Params... params) {
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		return this;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		return mTask.cancel(mayInterruptIfRunning);
	}

	public boolean isCancelled() {
		return mTask.isCancelled();
	}

	public Status getStatus() {
		return Status.valueOf(mTask.getStatus().name());
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}
}

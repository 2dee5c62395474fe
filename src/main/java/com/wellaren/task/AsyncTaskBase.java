/*
 * Subclasses implement the no-argument doInBackground and the three hooks; the final varargs
 * override wraps that call so it can set the status before and after.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * A task whose work runs off the main thread, with its status readable as a field. The status is FINISHED as
 * soon as the work is done; onPostExecute follows on the main thread.
 */
public abstract class AsyncTaskBase extends AsyncTask<Void, Void, Object> {
	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Declared volatile so the main thread sees the worker thread's writes without locking.
	 */
	public volatile TaskStatus status = TaskStatus.PENDING;

	@Override
	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	@Override
	protected abstract void onCancelled();

	@Override
	protected abstract void onPostExecute(Object result);

	@Override
	protected final Object doInBackground(Void... params) {
		status = TaskStatus.RUNNING;
		try {
			return doInBackground();
		} finally {
			// Set in finally, so a thrown exception still marks the task FINISHED.
			status = TaskStatus.FINISHED;
		}
	}
}

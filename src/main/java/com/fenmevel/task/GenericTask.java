/*
 * Wraps AsyncTask so a subclass writes only _doInBackground, which runs on a worker thread, while
 * the lifecycle callbacks on the UI thread go to one optional listener. Set the listener before
 * calling execute, because onPreExecute fires as execution starts.
 */
package com.fenmevel.task;

import android.os.AsyncTask;

/**
 * AsyncTask 的包装：后台工作交给 _doInBackground，各回调转给 TaskListener（未设置时忽略）。
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, Object> {

	private TaskListener mListener = null;

	protected abstract Object _doInBackground(TaskParams... params);

	public void setListener(TaskListener taskListener) {
		mListener = taskListener;
	}

	@Override
	protected Object doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (mListener != null) {
			Object param = null;
			// Only the first progress value reaches the listener; when there is none, the listener
			// gets null.
			if (values != null && values.length > 0) {
				param = values[0];
			}
			mListener.onProgressUpdate(this, param);
		}
	}
}

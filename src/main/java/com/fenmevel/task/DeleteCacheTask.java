/*
 * Empties a disk cache directory off the UI thread, wrapped in Itask callbacks. The first execute
 * argument names the directory, which Utils.getDiskCacheDir resolves against the context. Its
 * contents are removed only if it exists, and afterTask receives null.
 */
package com.fenmevel.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fenmevel.util.Utils;

import java.io.File;

public class DeleteCacheTask extends AsyncTask<String, Void, Void> {
	private Itask itask;
	private Context context;

	public DeleteCacheTask(Context context, Itask itask) {
		this.itask = itask;
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params) {
		String file_path = params[0];
		File file = Utils.getDiskCacheDir(context, file_path);
		if (file.exists()) {
			Utils.deleteContents(file);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		itask.beforeTask();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		itask.afterTask(result);
		super.onPostExecute(result);
	}

}

/*
 * Downloads an audio file off the UI thread: onPreExecute calls the Itask's beforeTask,
 * doInBackground passes the first parameter and the context to Utils.downLoadAudio, and
 * onPostExecute hands the returned string to afterTask.
 */
package com.fenmevel.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.fenmevel.task.Itask;

public class DownloadAudioFileTask extends AsyncTask<String, String, String>{

	private Itask itask;
	
	private String audioURL;
	
	private Context context;

	private MediaPlayer mediaPlayer = null;
	
	public DownloadAudioFileTask(Itask itask, Context context) {
		this.itask = itask;
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		itask.beforeTask();
	}

	@Override
	protected String doInBackground(String... params) {
		return Utils.downLoadAudio(params[0], context);	
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		itask.afterTask(result);
	}
}

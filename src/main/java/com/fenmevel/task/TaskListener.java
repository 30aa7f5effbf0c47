package com.fenmevel.task;

/**
 * Listener for monitoring a GenericTask's progress. This interface provides
 * hooks into the different stages of GenericTask's execution.
 * 
 */
public interface TaskListener {

	String getName();

	void onPreExecute(GenericTask task);

	void onPostExecute(GenericTask task, Object result);

	void onCancelled(GenericTask task);

	void onProgressUpdate(GenericTask task, Object param);
	
}

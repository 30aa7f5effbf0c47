/*
 * Each callback does nothing by default, while getName stays abstract, so every subclass must name
 * itself.
 */
package com.fenmevel.task;

/**
 * TaskListener 的空实现，子类只需给出 getName 并覆盖关心的回调。
 */
public abstract class TaskAdapter implements TaskListener {

	public abstract String getName();

	public void onPreExecute(GenericTask task) {
	}

	public void onPostExecute(GenericTask task, Object result) {
	}

	public void onCancelled(GenericTask task) {
	}

	public void onProgressUpdate(GenericTask task, Object param) {
	}
}

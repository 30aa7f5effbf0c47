// Stand-in for Baidu Map SDK's engine manager (com.baidu.mapapi.BMapManager): init only keeps the key and listener.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private final Context context;
	private String key;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** Keeps the key and listener; no engine is started, so there is nothing that can fail here. */
	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		// The listener is never called here; Baidu reports key checks through it.
		return true;
	}

	public void destroy() {
		listener = null;
	}
}

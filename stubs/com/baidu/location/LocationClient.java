// Stand-in for Baidu Location SDK's client (com.baidu.location.LocationClient): no fix (null) unless a test gives one.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static BDLocation fix;

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	/** For tests only: the fix every started client reports (null: none). */
	public static synchronized void setLocation(BDLocation location) {
		fix = location;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/** Reports the given fix, or null when there is none, to each listener; a stopped client reports nothing. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		BDLocation location;
		synchronized (LocationClient.class) {
			location = fix;
		}
		// Calls listeners at once on this thread; the Baidu client calls back later.
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
		return 0;
	}
}

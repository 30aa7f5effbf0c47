// Stand-in for Baidu Map SDK's search (com.baidu.mapapi.search.MKSearch): reverse geocoding answers only the places a test gives it.
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MKSearch {

	/** Baidu's "result not found" code. */
	public static final int ERROR_RESULT_NOT_FOUND = 100;

	private static final List<MKPoiInfo> places = new ArrayList<MKPoiInfo>();

	private MKSearchListener listener;

	/** For tests only: the places a reverse geocode answers with (null or empty: none). */
	public static synchronized void setPlaces(List<MKPoiInfo> given) {
		places.clear();
		if (given != null) {
			places.addAll(given);
		}
	}

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return manager != null;
	}

	/** Answers through the listener at once: the given places, or no places and ERROR_RESULT_NOT_FOUND. */
	public int reverseGeocode(GeoPoint pt) {
		MKAddrInfo res = new MKAddrInfo();
		res.geoPt = pt;
		int error;
		synchronized (MKSearch.class) {
			if (places.isEmpty()) {
				error = ERROR_RESULT_NOT_FOUND;
			} else {
				res.poiList = new ArrayList<MKPoiInfo>(places);
				error = 0;
			}
		}
		// Answers here before returning; Baidu's search answers later, over the network.
		if (listener != null) {
			listener.onGetAddrResult(res, error);
		}
		return 0;
	}
}

// Stand-in for Baidu Map SDK's map controller (com.baidu.mapapi.map.MapController): sets its MapView's zoom and centre.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int level) {
		mapView.zoomLevel = level;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
	}
}

// Stand-in for Baidu Map SDK's reverse-geocode answer (com.baidu.mapapi.search.MKAddrInfo).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public ArrayList<MKPoiInfo> poiList;
}

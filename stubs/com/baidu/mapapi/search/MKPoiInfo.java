// Stand-in for Baidu Map SDK's place record (com.baidu.mapapi.search.MKPoiInfo).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String address;
	public String city;
	public String phoneNum;
	public String postCode;
	public int ePoiType;
	public GeoPoint pt;
}

// Stand-in for Baidu Map SDK's general listener (com.baidu.mapapi.MKGeneralListener).
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}

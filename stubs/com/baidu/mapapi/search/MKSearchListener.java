// Stand-in for Baidu Map SDK's search listener (com.baidu.mapapi.search.MKSearchListener).
package com.baidu.mapapi.search;

public interface MKSearchListener {

	void onGetAddrResult(MKAddrInfo res, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

	void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	void onGetSuggestionResult(MKSuggestionResult result, int error);

	void onGetPoiResult(MKPoiResult result, int index, int error);

	void onGetPoiDetailSearchResult(int result, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	void onGetBusDetailResult(MKBusLineResult result, int iError);
}

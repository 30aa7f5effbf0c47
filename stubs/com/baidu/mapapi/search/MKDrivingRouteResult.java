// Stand-in for Baidu Map SDK's driving route result (com.baidu.mapapi.search.MKDrivingRouteResult); the app never reads one.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}

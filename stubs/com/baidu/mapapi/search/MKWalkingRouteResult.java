// Stand-in for Baidu Map SDK's walking route result (com.baidu.mapapi.search.MKWalkingRouteResult); the app never reads one.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}

// Stand-in for Baidu Map SDK's transit route result (com.baidu.mapapi.search.MKTransitRouteResult); the app never reads one.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}

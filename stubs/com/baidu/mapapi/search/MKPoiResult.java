// Stand-in for Baidu Map SDK's POI search result (com.baidu.mapapi.search.MKPoiResult); the app never reads one.
package com.baidu.mapapi.search;

public class MKPoiResult {
}

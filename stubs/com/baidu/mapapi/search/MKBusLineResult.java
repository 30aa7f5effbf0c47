// Stand-in for Baidu Map SDK's bus line result (com.baidu.mapapi.search.MKBusLineResult); the app never reads one.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}

// Stand-in for Baidu Map SDK's suggestion result (com.baidu.mapapi.search.MKSuggestionResult); the app never reads one.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}

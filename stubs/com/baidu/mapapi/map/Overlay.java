// Stand-in for Baidu Map SDK's overlay base (com.baidu.mapapi.map.Overlay).
package com.baidu.mapapi.map;

public class Overlay {
}

// Stand-in for Baidu's map SDK: what BaiduMap.addOverlay takes (markers are the only overlay used).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Marker create();
}

// Stand-in for Baidu's map SDK: converts between the map view's pixels and LatLng. Plain linear
// scale around the current centre (which sits at the view's middle pixel): 360 / (256 * 2^zoom)
// degrees per pixel on both axes, y growing southwards. The two directions are inverses.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        double d = map.degreesPerPixel();
        LatLng c = map.centre;
        return new Point((int) Math.round(map.centreX() + (latLng.longitude - c.longitude) / d),
                (int) Math.round(map.centreY() - (latLng.latitude - c.latitude) / d));
    }

    public LatLng fromScreenLocation(Point point) {
        double d = map.degreesPerPixel();
        LatLng c = map.centre;
        return new LatLng(c.latitude - (point.y - map.centreY()) * d,
                c.longitude + (point.x - map.centreX()) * d);
    }
}

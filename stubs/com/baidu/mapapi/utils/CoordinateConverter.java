// Stand-in for Baidu's coordinate converter: every position in these stand-ins is already bd09ll,
// so convert() hands back the coordinate it was given (no-op).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType {
        GPS
    }

    private LatLng coord;
    private CoordType from;

    public CoordinateConverter coord(LatLng latLng) {
        coord = latLng;
        return this;
    }

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public LatLng convert() {
        return coord == null ? null : new LatLng(coord.latitude, coord.longitude);
    }
}

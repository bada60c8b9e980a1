/*
 * Converts coordinates between GPS and the map SDK's bd09 system. gps_to_bd09 delegates to
 * CoordinateConverter. bd09_to_gps has no direct converter, so it searches for the GPS point whose
 * forward conversion lands on the input, calling gps_to_bd09 once per round.
 */
package com.mibezo.c.lib;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class ChangeGeo {
    /**
     * Mutable latitude/longitude pair. Its constructors are package-private.
     */
    public static class Gps{
        public double lat = 0;
        public double lng = 0;
        Gps (){}
        Gps (double lat, double lng){
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static Gps gps_to_bd09 (double lat, double lng){
        LatLng sourceLatLng = new LatLng(lat,lng);
        CoordinateConverter converter  = new CoordinateConverter();
        converter.coord(sourceLatLng);
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng desLatLng = converter.convert();
        return new Gps(desLatLng.latitude, desLatLng.longitude);
    }

    public static Gps bd09_to_gps (double lat, double lng){
        Gps p, ta, tb, ca, cb, gps, ty, cy;
        int cfrm ;
        int i = 0;
        p = new Gps(lat,lng);
        // Brackets the target with points 0.1 degree either side and converts both to get their
        // bd09 images.
        ta = new Gps(lat + 0.1, lng + 0.1 );
        tb = new Gps(lat - 0.1, lng - 0.1 );
        ca = gps_to_bd09(ta.lat, ta.lng);
        cb = gps_to_bd09(tb.lat, tb.lng);
    /* inverts gps_to_bd09 by iterative interpolation */
        for(i = 0; i < 30; i++){
            gps = new Gps();
            cfrm = 0;
            // Interpolates linearly per axis between the two bracket points, e.g. ta 0 with image
            // 10, tb 1 with image 12 and target 11 gives 0 + 1 × 1/2 = 0.5. Images closer than
            // 1E-6 count as converged and the midpoint is used.
            if(Math.abs(cb.lat - ca.lat) < 1E-6) {gps.lat = (tb.lat + ta.lat) / 2; cfrm++;}
            else gps.lat = ta.lat + (tb.lat - ta.lat) * (p.lat - ca.lat) / (cb.lat - ca.lat);
            if(Math.abs(cb.lng - ca.lng) < 1E-6) {gps.lng = (tb.lng + ta.lng) / 2; cfrm++;}
            else gps.lng = ta.lng + (tb.lng - ta.lng) * (p.lng - ca.lng) / (cb.lng - ca.lng);
            if(cfrm == 2) return gps;
            // Only latitude decides which old point survives as tb. The new estimate becomes ta.
            // After 30 rounds the bracket midpoint is returned.
            if(Math.abs(p.lat - ca.lat) < Math.abs(p.lat - cb.lat)) {ty = ta; cy = ca;}
            else {ty = tb; cy = cb;}
            tb = ty; cb =cy;
            ta = gps; ca = gps_to_bd09(ta.lat, ta.lng);
        }
        return new Gps((ta.lat + tb.lat)/2, (ta.lng + tb.lng)/2);
    }
}

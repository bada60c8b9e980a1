// Stand-in for Baidu's geocoder (no map data here); answers on the main looper, from its input:
// - reverseGeoCode gives back the point asked for; its address is the location setting's address
//   (com.baidu.location.LocationSetting, property "baidu.location") when the point is that fix,
//   else the coordinates as text "lat,lng" (6 decimals).
// - geocode of a non-empty address gives the location setting's position (the city is not used);
//   an empty address gives RESULT_NOT_FOUND with no location.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationSetting;
import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng point = option.location;
        String address = null;
        if (point != null) {
            BDLocation fix = LocationSetting.read();
            if (Math.abs(point.latitude - fix.getLatitude()) < 1e-6
                    && Math.abs(point.longitude - fix.getLongitude()) < 1e-6) {
                address = fix.getAddrStr();
            } else {
                address = String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
            }
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(point, address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    public void geocode(GeoCodeOption option) {
        LatLng point = null;
        if (option.address != null && option.address.trim().length() > 0) {
            BDLocation fix = LocationSetting.read();
            point = new LatLng(fix.getLatitude(), fix.getLongitude());
        }
        final GeoCodeResult result = new GeoCodeResult(point, option.address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
    }
}

// Stand-in for Baidu's map SDK: the map's controls; the stand-in draws none, so it only keeps them.
package com.baidu.mapapi.map;

import android.graphics.Point;

public final class UiSettings {
    Point compassPosition;
    boolean compassEnabled;

    UiSettings() {
    }

    public void setCompassPosition(Point point) {
        compassPosition = point;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}

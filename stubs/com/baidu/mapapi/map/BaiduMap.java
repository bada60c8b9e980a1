// Stand-in for Baidu's map (no renderer): keeps the centre, zoom, markers, info window and listeners
// of its MapView. Status updates apply at once; OnMapLoadedCallback runs once the view is laid out.
// Test seams: getMarkers() and performMarkerClick(Marker), which hands a marker to the registered
// OnMarkerClickListener as a tap on it would.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private InfoWindow infoWindow;
    private OnMapTouchListener touchListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedCallback loadedCallback;
    private boolean loaded;
    LatLng centre = new LatLng(39.915119, 116.403963);
    float zoom = 12f;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) {
            postLoaded();
        }
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(centre, zoom);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        centre = update.target;
        zoom = update.zoom;
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.create();
        markers.add(marker);
        return marker;
    }

    /** Removes every marker and the info window. */
    public void clear() {
        markers.clear();
        hideInfoWindow();
    }

    /** The info window's view becomes a child of the MapView, placed at its point. */
    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.addView(window.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Point p = projection.toScreenLocation(window.position);
        window.view.setTranslationX(p.x);
        window.view.setTranslationY(p.y + window.yOffset);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    /** Test seam: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Test seam: delivers a tap on a marker of this map to the registered listener. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markers.contains(marker)
                && markerClickListener.onMarkerClick(marker);
    }

    void onLaidOut() {
        if (!loaded) {
            loaded = true;
            postLoaded();
        }
    }

    void onTouch(MotionEvent event, float dx, float dy) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            double d = degreesPerPixel();
            centre = new LatLng(centre.latitude + dy * d, centre.longitude - dx * d);
        }
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    int centreX() {
        return view.getWidth() / 2;
    }

    int centreY() {
        return view.getHeight() / 2;
    }

    private void postLoaded() {
        view.post(new Runnable() {
            @Override
            public void run() {
                if (loadedCallback != null) {
                    loadedCallback.onMapLoaded();
                }
            }
        });
    }
}

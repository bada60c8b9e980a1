/*
 * Shows a store either by marking the given coordinates straight away, or by geocoding its address
 * and marking the point once onGetGeoCodeResult reports success. Both paths end in showStore,
 * which leaves a single marker and zooms to it. The MapView receives the activity's resume, pause
 * and destroy calls.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.mibezo.c.R;
import com.mibezo.c.util.Global;

/**
 * A store on the map with its name and address. Extras "name", "address", "lat", "lng" (all
 * optional strings). Without a usable position the address is geocoded in the current city; if
 * that finds nothing, only the texts are shown.
 */
public class StoreNameGeoCoderActivity extends Activity implements OnGetGeoCoderResultListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch;
	/**
	 * Kept in a field because the marker title may be needed after the asynchronous geocode
	 * returns.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geocoder);
		name = getIntent().getStringExtra("name");
		String address = getIntent().getStringExtra("address");
		((TextView) findViewById(R.id.tv_marchant_name)).setText(name);
		((TextView) findViewById(R.id.tv_marchant_address)).setText(address);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		double lat = 0, lng = 0;
		// A missing or non-numeric extra throws, and the catch leaves the position at 0. If only
		// lng fails, lat keeps its parsed value while lng stays 0.
		try {
			lat = Double.valueOf(getIntent().getStringExtra("lat"));
			lng = Double.valueOf(getIntent().getStringExtra("lng"));
		} catch (Exception e) {
		}
		// 0,0 is the server's "no position".
		if (lat != 0 || lng != 0) {
			showStore(new LatLng(lat, lng));
		} else {
			// The GeoCoder is created only on this path; mSearch stays null when coordinates were
			// given.
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(this);
			// Global.city_name limits the address search to that city.
			mSearch.geocode(new GeoCodeOption().city(Global.city_name).address(address));
		}
	}

	private void showStore(LatLng point) {
		// Clears earlier overlays, so only one marker is ever shown.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(point).title(name)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.store_mark)));
		// Zoom 17 is the same start zoom the point picker uses.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 17f));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On a null or failed result the map keeps its default view, and only the name and address
		// texts show.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			showStore(result.getLocation());
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}

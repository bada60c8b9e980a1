/*
 * Turns the map centre into an address with GeoCoder reverse lookups. A lookup runs once at start
 * and again each time a finger lifts from the map. Results arrive asynchronously in
 * onGetReverseGeoCodeResult, which writes them into the tappable address text. The MapView
 * receives the activity's resume, pause and destroy calls.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.mibezo.c.R;
import com.mibezo.c.util.Session;

/**
 * Picks a place for the search screen: the map starts at the user's position, a drag moves it,
 * and the address of the map centre is shown. Tapping the address returns it as String extra
 * "address" (RESULT_OK).
 */
public class BaiduMapGetPointActivity extends Activity implements View.OnClickListener, OnGetGeoCoderResultListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch;
	private TextView address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap_get_point);
		findViewById(R.id.back).setOnClickListener(this);
		address = (TextView) findViewById(R.id.address);
		address.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		double lat = Session.getInstance().getLatitude();
		double lng = Session.getInstance().getLongitude();
		// A 0,0 position counts as none, and the map then keeps its default view. Only when both
		// coordinates are zero is the move skipped.
		if (lat != 0 || lng != 0) {
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17f));
		}
		// The address is looked up when the finger lifts after a drag.
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
				// Only ACTION_UP counts, so a drag causes one lookup instead of one per move
				// event.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					searchCenter();
				}
			}
		});
		// Fills the address once without waiting for a touch.
		searchCenter();
	}

	private void searchCenter() {
		// The map status target is the point under the centre of the view; the answer comes back
		// through onGetReverseGeoCodeResult, not as a return value.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mBaiduMap.getMapStatus().target));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.address:
				// An empty text means no lookup has succeeded yet, so the tap does nothing.
				if (!TextUtils.isEmpty(address.getText())) {
					setResult(RESULT_OK, new Intent().putExtra("address", address.getText().toString()));
					finish();
				}
				break;
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null or failed result leaves the previous address in place, so the text can lag behind
		// the map after an error.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			address.setText(result.getAddress());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity lifecycle passed on to it, here and in onPause and onDestroy.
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

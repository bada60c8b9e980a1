/*
 * Shows the stores near a position as markers on a Baidu map and lets the user filter them by
 * genre. The start position comes from Session; if none is stored, it comes from the first
 * location fix. Every store request goes through getStoreData and is answered on MyHandler. That
 * reply replaces listData, and showStoreMark redraws the markers from it. A marker's title is its
 * index in listData, which the marker and info-window clicks use to find the store. Dragging the
 * map reverse-geocodes the screen centre, and a reload happens only when the centre has moved,
 * enough time has passed and the zoom is above 9.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.mibezo.c.R;
import com.mibezo.c.adapter.GenreDialogAdapter;
import com.mibezo.c.data.StoreInMapData;
import com.mibezo.c.lib.HttpConstantsID;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.model.Genre;
import com.mibezo.c.model.StoreInMap;
import com.mibezo.c.util.Global;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreInMapActivity extends Activity implements View.OnClickListener, OnGetGeoCoderResultListener {
    // 地图相关
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    private GeoCoder mSearch;
    private MyLocationListener myListener;
    private double lat_reverseGeo, lng_reverseGeo;//记录中心经纬度
    private boolean isActive;//activity是否活跃
    /**
     * Set by getStoreData; onGetReverseGeoCodeResult compares against it to limit how often stores
     * are reloaded.
     */
    private long time;//记录当前时间，判断是否频繁刷新

    private TextView all_type;//全部分类按钮
    private Button back;
    private ListView list_all_type;
    private FrameLayout all_type_layout;
    private ImageView go_self_location;//返回当前定位点按钮
    private Point point;
    private Projection projection;
    private LatLng ptCenter;
    private ProgressDialog progressDialog;
    private ImageView icon;
    private int list_height;//分类列表的高度
    private BitmapDescriptor bitmap;//marker图片
    private double lat;//纬度
    private double lng;//经度
    private GenreDialogAdapter adapter;
    private StoreInMapActivity instance;
    /**
     * Replaced by a new list on each store reply rather than cleared, so the marker thread can
     * tell by reference that its list is outdated.
     */
    private volatile List<StoreInMap> listData = new ArrayList<>();
    private double last_lat;//最后一次加载店家的纬度
    private double last_lng;//最后一次加载店家的经度
    /**
     * "-1" is the id of the "全部分类" entry that init puts at index 0 of list, so the first load is
     * unfiltered.
     */
    private String genre_id = "-1";
    private Handler mHandler = new MyHandler();
    private List<Genre> list = new ArrayList<>();
    /**
     * Only the first location fix moves the camera and loads stores; later periodic fixes just
     * update lat, lng and Session.
     */
    private boolean isNeedLocation = true;//是否需要定位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_in_map);
        instance = this;
        // Genres are fetched only when no cached list exists; the reply arrives as
        // HttpConstantsID.GENRE and is appended to the filter list.
        if (null == Global.genresList) {
            HttpHelper.getGenreList(this, mHandler);
        }
        // A stored value of 0 counts as "no position", and showMap then starts location updates
        // instead.
        lat = Session.getInstance().getLatitude();
        lng = Session.getInstance().getLongitude();
        init();
        showMap();
        // Each move event posts a REVERSE_GEO message, so a drag triggers many reverse-geocode
        // lookups of the screen centre.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override public void onTouch(MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        mHandler.sendEmptyMessage(HttpConstantsID.REVERSE_GEO);
                        break;
                }
            }
        });
    }

    /**
     * Opens an info window above a store marker showing its shortened name and its waiter_count.
     */
    private BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The own-position marker has title "-1", and it opens no window.
            int index = 0;
            try {
                index = Integer.valueOf(marker.getTitle());
            } catch (Exception e) {
            }
            if (index != -1) {
                // The index is only valid because message 6108 replaces listData and then
                // showStoreMark redraws every marker from that same list, dropping the markers
                // of the list it replaced.
                StoreInMap storeInMap = listData.get(index);
                View v = getLayoutInflater().inflate(R.layout.store_map_info_layout, null);

                v.setTag(index);
                v.setOnClickListener(new InfoWindowClickListener());
                TextView js_count = (TextView) v.findViewById(R.id.js_count);//佳丽人数
                TextView store_name = (TextView) v.findViewById(R.id.store_name);//商家名称
                ImageView at_count = (ImageView) v.findViewById(R.id.at_count);
                ImageView at_name = (ImageView) v.findViewById(R.id.at_name);
                // Names under 4 characters show the at_count image and longer ones show at_name.
                if (storeInMap.merchant_name.length() < 4) {
                    at_name.setVisibility(View.GONE);
                    at_count.setVisibility(View.VISIBLE);
                } else {
                    at_name.setVisibility(View.VISIBLE);
                    at_count.setVisibility(View.GONE);
                }
                // Names over 6 characters are cut to 6 plus "...", so "ABCDEFGH" becomes
                // "ABCDEF...".
                if (storeInMap.merchant_name.length() > 6) {
                    String name = storeInMap.merchant_name.substring(0, 6) + "...";
                    store_name.setText(name);
                } else {
                    store_name.setText(storeInMap.merchant_name);
                }
                js_count.setText(storeInMap.waiter_count);
                LatLng ll = marker.getPosition();
                // The anchor is moved 40 screen pixels above the marker and converted back to map
                // coordinates, so the window sits above the pin icon rather than on it.
                Point p = mBaiduMap.getProjection().toScreenLocation(ll);
                p.y -= 40;
                LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
                InfoWindow mInfoWindow = new InfoWindow(v, llInfo, -20);
                //显示InfoWindow
                mBaiduMap.showInfoWindow(mInfoWindow);
            }
            return true;
        }
    };

    /**
     * Reads the store index that the marker listener stored in the view's tag and opens that
     * merchant's detail screen with the current genre filter.
     */
    private class InfoWindowClickListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            StoreInMap storeInMap = listData.get((Integer) v.getTag());
            Intent intent = new Intent(StoreInMapActivity.this, MerchantsDetailActivity.class);
            intent.putExtra("merchant_id", storeInMap.merchant_id);
            intent.putExtra("genre_id", genre_id);//分类id
            intent.putExtra("merchant_name", storeInMap.merchant_name);
            startActivity(intent);
        }
    }

    /**
     * 获取店家数据
     *
     * @param genre_id id
     */
    private void getStoreData(double lat, double lng, String genre_id) {
        // Records where and when this load was requested before sending it; the distance and time
        // checks for later reloads measure from these values.
        last_lat = lat;
        last_lng = lng;
        time = System.currentTimeMillis();
        HttpHelper.getStoreInMapInfo(this, mHandler, "" + lat, "" + lng, genre_id);
    }

    /**
     * 初始化控件
     */
    private void init() {
        list_all_type = (ListView) findViewById(R.id.list_all_type);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);
        all_type_layout = (FrameLayout) findViewById(R.id.all_type_layout);
        all_type_layout.setOnClickListener(this);
        all_type = (TextView) findViewById(R.id.all_type_text);
        icon = (ImageView) findViewById(R.id.icon);
        go_self_location = (ImageView) findViewById(R.id.go_now_location);
        go_self_location.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMarkerClickListener(listener);//添加marker点击事件监听器
        // Screen centre in pixels, from the device size; it is converted to a map coordinate for
        // each reverse-geocode lookup.
        point = new Point();
        point.x = Tools.getDeviceWidth(getApplicationContext()) / 2;
        point.y = Tools.getDeviceHeight(getApplicationContext()) / 2;
        // projection stays null until the map has loaded, and REVERSE_GEO messages that arrive
        // before then are ignored.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                projection = mBaiduMap.getProjection();
                ptCenter = projection.fromScreenLocation(point);
                UiSettings mUiSettings = mBaiduMap.getUiSettings();
                Point point_right = new Point();
                point_right.x = Tools.getDeviceWidth(getApplicationContext()) - 90;
                // Compass is placed 90 px in from the right edge and 90 px down from the top.
                point_right.y = 90;
                mUiSettings.setCompassPosition(point_right);
                mUiSettings.setCompassEnabled(true);//指南针
            }
        });
        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // The "all" entry is always first, so position 0 in the list and in the adapter means no
        // filter.
        Genre genre = new Genre();
        genre.id = "-1";
        genre.name = "全部分类";
        list.add(genre);
        // If Global.genresList is still null at this point, the 6107 reply adds the genres.
        if (Global.genresList != null) {
            list.addAll(Global.genresList);
        }
        if (adapter == null) {
            adapter = new GenreDialogAdapter(this, list, 0);
        }
        list_all_type.setAdapter(adapter);
        // Measures the list each time before it is drawn. list_height, which is its height plus 4
        // dp, is the slide distance for showList and dismissList. The icon pivot is at a quarter
        // of its width, for example 10 px for a 40 px icon.
        ViewTreeObserver viewTreeObserver = list_all_type.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                list_height = list_all_type.getHeight() + JcUtil.dip2px(instance, 4);
                ViewHelper.setPivotX(icon, icon.getWidth() / 2.0f - icon.getWidth() / 4.0f);
                ViewHelper.setPivotY(icon, icon.getHeight() / 2.0f);
                return true;
            }
        });
        // The reload uses lat and lng, the user's position, rather than the current map centre.
        list_all_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.dataChange(position);
                all_type.setText(list.get(position).name);
                genre_id = list.get(position).id;
                getStoreData(lat, lng, list.get(position).id);
                dismissList();
            }
        });
    }

    /**
     * 加载地图
     */
    private void showMap() {
        // Both coordinates must be non-zero to use the Session position directly; otherwise it
        // waits for a location fix behind a progress dialog.
        if (lat != 0 && lat != 0 && lng != 0 && lng != 0) {
            mBaiduMap.clear();//清除所有Marker点及其它Overlay
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17f);
            mBaiduMap.animateMapStatus(u);
            getStoreData(lat, lng, genre_id);
        } else {
            myListener = new MyLocationListener();
            mLocClient = new LocationClient(getApplicationContext());
            mLocClient.registerLocationListener(myListener); // 注册监听函数
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setProdName("com.mibezo.c");
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            // The client keeps reporting every 3000 ms until onDestroy stops it; each fix updates
            // Session.
            option.setScanSpan(3000);
            option.setAddrType("all");
            mLocClient.setLocOption(option);
            mLocClient.requestLocation();
            mLocClient.start();
            String message = getResources().getString(
                    R.string.Making_sure_your_location);
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            // Cancelling the wait for a location closes the whole screen, because without a
            // position there is nothing to load.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    finish();
                }
            });
            progressDialog.show();
        }
    }

    /**
     * 显示附近的商家
     */
    private void showStoreMark() {
        // Clearing removes every overlay and any open info window before the new set is drawn.
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }
        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
        // Own-position marker at lat and lng; its title "-1" is what the marker listener ignores.
        LatLng point = new LatLng(lat, lng);
        OverlayOptions option = new MarkerOptions().position(point).title("-1").icon(bitmap);
        mBaiduMap.addOverlay(option);
        // Marker options are built off the UI thread and added on it. The loop stops once onPause
        // clears isActive or newer store data replaces listData. A store coordinate that does not
        // parse throws and ends the loop, so the remaining stores get no markers.
        final List<StoreInMap> stores = listData;
        new Thread() {
            public void run() {
                for (int i = 0; i < stores.size() && isActive && stores == listData; i++) {
                    final StoreInMap p = stores.get(i);
                    bitmap = BitmapDescriptorFactory
                            .fromResource(R.drawable.store_mark);
                    LatLng point = new LatLng(Double.valueOf(p.merchant_lat),
                            Double.valueOf(p.merchant_lng));
                    final OverlayOptions option = new MarkerOptions()
                            .position(point).title("" + i).icon(bitmap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBaiduMap != null && option != null && stores == listData)
                                mBaiduMap.addOverlay(option);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Back closes the screen. The genre header toggles the filter list. The location button
     * recentres on the Session position at zoom 17.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.all_type_layout:
                // isFirst true means the list is currently hidden.
                if (isFirst) {
                    showList();
                } else {
                    dismissList();
                }
                break;
            case R.id.go_now_location:
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Session.getInstance().getLatitude(), Session.getInstance().getLongitude()), 17f);
                mBaiduMap.animateMapStatus(u);
                // Stores reload only if the user's position is more than 5 from where they were
                // last loaded, with longitude passed before latitude.
                if (JcUtil.getDistance(last_lng, last_lat, Session.getInstance().getLongitude(), Session.getInstance().getLatitude()) > 5) {
                    getStoreData(Session.getInstance().getLatitude(), Session.getInstance().getLongitude(), genre_id);
                }
                break;
        }
    }

    /**
     * Message 1 hides the list after its slide-out. Message 6107 adds the genres to the filter.
     * Message 6108 replaces the store data and markers. Message 6109 reverse-geocodes the map centre.
     */
    private class MyHandler extends Handler {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //隐藏分类列表
                case 1:
                    list_all_type.setVisibility(View.GONE);
                    break;
                //更新店家数据
                case HttpConstantsID.STORE_MAP:
                    listData = new ArrayList<>();
                    StoreInMapData obj = (StoreInMapData) msg.obj;
                    listData.addAll(obj.data.list);
                    showStoreMark();
                    break;
                // the genre list
                case HttpConstantsID.GENRE:
                    list.addAll(Global.genresList);
                    adapter.notifyDataSetChanged();
                    break;
                //获取中心经纬度
                case HttpConstantsID.REVERSE_GEO:
                    // The lookup is asynchronous; its result arrives in onGetReverseGeoCodeResult.
                    if (projection != null) {
                        ptCenter = projection.fromScreenLocation(point);
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
                    }
                    break;
            }
        }
    }

    /**
     * True while the genre list is hidden; showList sets it false and dismissList sets it back.
     */
    boolean isFirst = true;

    /**
     * 显示分类列表
     */
    private void showList() {
        list_all_type.setVisibility(View.VISIBLE);
        // The list slides down from -list_height to 0 over 300 ms while the icon turns 90 degrees.
        ObjectAnimator.ofFloat(list_all_type, "translationY", -list_height, 0).setDuration(300).start();
        ObjectAnimator.ofFloat(icon, "rotation", 0, 90).setDuration(270).start();
        isFirst = false;
    }

    /**
     * 隐藏分类列表
     */
    private void dismissList() {
        ObjectAnimator.ofFloat(list_all_type, "translationY", 0, -list_height).setDuration(300).start();
        ObjectAnimator.ofFloat(icon, "rotation", 90, 0).setDuration(270).start();
        // Message 1 hides the list 310 ms later, just after the 300 ms slide-out ends, so the list
        // stays visible while it animates.
        mHandler.sendEmptyMessageDelayed(1, 310);
        isFirst = true;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A failed lookup carries no location, and the stores stay as they are.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        lat_reverseGeo = reverseGeoCodeResult.getLocation().latitude;
        lng_reverseGeo = reverseGeoCodeResult.getLocation().longitude;
        // The centre must be more than 5 away from the last load point; arguments are longitude
        // first, then latitude.
        if (JcUtil.getDistance(last_lng, last_lat, lng_reverseGeo, lat_reverseGeo) > 5) {
            //距上次加载时间过短时不刷新，避免频繁请求
            if ((System.currentTimeMillis() - time) / 3600L > 2L) {
                MapStatus mapStatus = mBaiduMap.getMapStatus();//缩放比例小于等于9时,不加载店家数据
                if (mapStatus.zoom > 9) {
                    getStoreData(lat_reverseGeo, lng_reverseGeo, genre_id);
                }
            }
        }
    }

    /**
     * Receives the periodic fixes started in showMap; each non-null fix closes the waiting dialog
     * and stores the position in Session.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                lat = location.getLatitude();
                lng = location.getLongitude();
                Session.getInstance().setLatitude(lat);
                Session.getInstance().setLongitude(lng);
                if (isNeedLocation) {
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()), 17f);
                    mBaiduMap.animateMapStatus(u);
                    getStoreData(lat, lng, genre_id);
                    isNeedLocation = false;
                }
            }
        }
    }

    /**
     * Gets only the touches that no child view handles. A touch there closes the open genre list,
     * or hides the info window if the list is already closed.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (!isFirst) {
            dismissList();
        } else {
            mBaiduMap.hideInfoWindow();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocClient != null)
            mLocClient.stop();
        mMapView.onDestroy();
        // Only the descriptor last assigned to bitmap is recycled here.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this stops a running marker loop in showStoreMark; it is set again only in
        // onStart.
        isActive = false;
        mMapView.onPause();
    }

    @Override
    protected void onStart() {
        isActive = true;
        super.onStart();
    }
}

/*
 * Tests the merchant detail screens, both loaded by merchant_id and built from a waiter's data,
 * then the single-store map, the nearby-stores map with its genre filter, and the item description
 * screen. Location and genres live in the static Session singleton and in Global.genresList, so
 * resetLocation() empties them before each test, so that no earlier test's fix or genres carry
 * over. One test sets the system property baidu.location, and tearDown() clears it after every
 * test. names() and titles() read every list row and map marker in order, so the tests can compare
 * whole lists at once.
 */
package com.mibezo.c.activity;

import static com.mibezo.c.activity.CouponJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.mibezo.c.R;
import com.mibezo.c.StandIn;
import com.mibezo.c.model.JsInfo;
import com.mibezo.c.util.Global;
import com.mibezo.c.util.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Merchant detail (with and without id), the store on the map, the nearby stores map, the item description. */
@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest {
	/** No position yet, as before the first fix; the genres not yet loaded. */
	static void resetLocation() {
		// Session is a singleton that outlives each test, so zeroed coordinates and null place
		// fields are set explicitly.
		Session s = Session.getInstance();
		s.setLatitude(0);
		s.setLongitude(0);
		s.setCity(null);
		s.setDistrict(null);
		s.setAddress(null);
		// A null list leaves the map screens to load the genres again.
		Global.genresList = null;
	}

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		resetLocation();
	}

	@After
	public void tearDown() {
		// Removed after every test so the position set by one test cannot reach a later one.
		System.clearProperty("baidu.location");
	}

	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// Unlike the list helpers in the other tests, reading starts at position 0, because this
		// adapter is read directly with no header to skip.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(text(list.getAdapter().getView(i, null, list), R.id.name));
		return out;
	}

	@Test
	public void merchantDetailShowsTheStoreAndItsWaitersAndOffersTheCall() {
		MerchantsDetailActivity a = Robolectric.buildActivity(MerchantsDetailActivity.class,
				new Intent().putExtra("merchant_id", "2").putExtra("merchant_name", "兰亭SPA会所")).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_marchants_Others_js);
		// The adapter is set only after the store's detail arrives, so waiting for it means the
		// page has been filled.
		StandIn.idleUntil(() -> list.getAdapter() != null);
		View page = a.getWindow().getDecorView();
		assertEquals(Arrays.asList("兰亭SPA会所", "地址：北京市朝阳区三里屯路19号", "精油SPA，私密包间。", "该店其他技师（5）"),
				Arrays.asList(text(page, R.id.title), text(page, R.id.tv_merchants_dis), text(page, R.id.expandable_text),
						text(page, R.id.tv_marchants_Others_js)));
		// The first photo slot and the SPA label are shown and the second photo slot is hidden.
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), Arrays.asList(
				a.findViewById(R.id.position1).getVisibility(), a.findViewById(R.id.tv_spa_lable).getVisibility(),
				a.findViewById(R.id.position2).getVisibility()));
		assertEquals(5, names(list).size());
		// The click starts an activity with image_index 1, and Session's list then holds two
		// entries.
		a.findViewById(R.id.position1).performClick();
		Intent photos = shadowOf(a).getNextStartedActivity();
		assertEquals(1, photos.getIntExtra("image_index", -1));
		assertEquals(2, Session.getInstance().getmList().size());
		// A tap on a waiter row opens that waiter's profile.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(JsInfoWithRefreshActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.iv_phone_call).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button of the confirmation dialog leads to an ACTION_CALL intent for the
		// store's number.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-65002002", call.getDataString());
	}

	@Test
	public void aTapOnTheStoreBeforeItsDetailIsLoadedOpensNothing() {
		// Without merchant_id no detail is loaded. The map and phone taps must then start nothing
		// instead of acting on empty data.
		MerchantsDetailActivity a = Robolectric.buildActivity(MerchantsDetailActivity.class,
				new Intent().putExtra("merchant_name", "悦足堂")).setup().get();
		a.findViewById(R.id.iv_gps_map).performClick();
		a.findViewById(R.id.iv_phone_call).performClick();
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void merchantWithoutIdShowsTheStoreFromTheWaitersDataUnderItsName() throws Exception {
		// The waiter is fetched from the server without a token and parsed into JsInfo, then
		// merchant_id is set to "0" before the object is passed as JS_DATA.
		JsInfo js = new Gson().fromJson(StandIn.call("GET", "/waiters/2014", null, null), JsInfo.class);
		js.business.merchant_id = "0";
		MerchantsDetailWithoutIdActivity a = Robolectric.buildActivity(MerchantsDetailWithoutIdActivity.class,
				new Intent().putExtra("JS_DATA", js)).setup().get();
		View page = a.getWindow().getDecorView();
		assertEquals(Arrays.asList("杏林推拿馆", "地址：北京市海淀区中关村大街27号", "中医推拿，正骨理疗。"), Arrays.asList(
				text(page, R.id.title), text(page, R.id.tv_merchants_dis), text(page, R.id.expandable_text)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.position1).getVisibility());
	}

	static LatLng centre(StoreNameGeoCoderActivity map) {
		return ((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
	}

	@Test
	public void theStoreShowsOnTheMapAtItsPosition() {
		MerchantsDetailActivity a = Robolectric.buildActivity(MerchantsDetailActivity.class,
				new Intent().putExtra("merchant_id", "1").putExtra("merchant_name", "悦足堂")).setup().get();
		StandIn.idle();
		// Tapping the address opens the store map, and the started intent is fed straight into the
		// map activity.
		a.findViewById(R.id.tv_merchants_dis).performClick();
		StoreNameGeoCoderActivity map = Robolectric.buildActivity(StoreNameGeoCoderActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		View page = map.getWindow().getDecorView();
		assertEquals(Arrays.asList("悦足堂", "北京市朝阳区建国路88号"),
				Arrays.asList(text(page, R.id.tv_marchant_name), text(page, R.id.tv_marchant_address)));
		// The map centres on the store's coordinates, and the first marker carries its name.
		assertEquals(Arrays.asList(39.9085, 116.4605), Arrays.asList(centre(map).latitude, centre(map).longitude));
		Marker store = ((MapView) map.findViewById(R.id.bmapView)).getMap().getMarkers().get(0);
		assertEquals("悦足堂", store.getTitle());
	}

	@Test
	public void aStoreWithoutPositionIsFoundByItsAddress() {
		// The property holds latitude, longitude, city, district and address, separated by commas.
		System.setProperty("baidu.location", "39.9834,116.3162,北京,海淀区,北京市海淀区中关村大街27号");
		CouponDetailsActivity a = Robolectric.buildActivity(CouponDetailsActivity.class,
				new Intent().putExtra("coupon_id", "4")).setup().get();
		StandIn.idle();
		a.findViewById(R.id.iv_gps_map).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		// The intent carries no lat. The map still centres at the coordinates listed in
		// baidu.location, which the next assertions check.
		assertEquals(null, started.getStringExtra("lat"));
		StoreNameGeoCoderActivity map = Robolectric.buildActivity(StoreNameGeoCoderActivity.class, started).setup().get();
		StandIn.idle();
		assertEquals("杏林推拿馆", text(map.getWindow().getDecorView(), R.id.tv_marchant_name));
		assertEquals(Arrays.asList(39.9834, 116.3162), Arrays.asList(centre(map).latitude, centre(map).longitude));
	}

	static List<String> titles(BaiduMap map) {
		List<String> out = new ArrayList<String>();
		// Titles are collected in the map's marker order, so the comparisons depend on that order.
		for (Marker m : map.getMarkers())
			out.add(m.getTitle());
		return out;
	}

	@Test
	public void theStoresMapShowsStoresAroundTheFixFiltersByGenreAndOpensAStore() {
		StoreInMapActivity a = Robolectric.buildActivity(StoreInMapActivity.class).setup().get();
		MapView view = (MapView) a.findViewById(R.id.map_view);
		BaiduMap map = view.getMap();
		// The markers arrive with the stores' request, so the test waits until all five are on the
		// map.
		StandIn.idleUntil(() -> map.getMarkers().size() == 5);
		assertEquals(Arrays.asList("-1", "0", "1", "2", "3"), titles(map));
		// The starting centre is the same fix that goToMyLocationReturnsToTheMapsOwnFix expects
		// the button to return to.
		assertEquals(39.915119, map.getMapStatus().target.latitude, 1e-9);

		ListView genres = (ListView) a.findViewById(R.id.list_all_type);
		// The genre list shows six rows.
		assertEquals(6, genres.getAdapter().getCount());
		a.findViewById(R.id.all_type_layout).performClick();
		// Picking genre row 3 labels the filter "SPA" and cuts the map to two markers.
		CouponJobsTest.pick(genres, 3);
		StandIn.idleUntil(() -> map.getMarkers().size() == 2);
		assertEquals("SPA", text(a.getWindow().getDecorView(), R.id.all_type_text));

		map.performMarkerClick(map.getMarkers().get(1));
		// The info window is taken as the last child added to the MapView.
		View window = view.getChildAt(view.getChildCount() - 1);
		// The store name is cut to its first six characters plus "...": "兰亭SPA会所" becomes
		// "兰亭SPA会...".
		assertEquals(Arrays.asList("兰亭SPA会...", "3"), Arrays.asList(text(window, R.id.store_name), text(window, R.id.js_count)));
		window.performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(MerchantsDetailActivity.class.getName(), store.getComponent().getClassName());
		// The info window's tap passes the merchant id, the picked genre id and the full, uncut
		// name.
		assertEquals(Arrays.asList("2", "3", "兰亭SPA会所"), Arrays.asList(store.getStringExtra("merchant_id"),
				store.getStringExtra("genre_id"), store.getStringExtra("merchant_name")));
	}

	@Test
	public void aFailedGenreListLeavesNoProgressOnTheMap() {
		// The server stops before the screen is built, so the genre request fails. Every dialog
		// shown must then be closed.
		StandIn.server.stop();
		Robolectric.buildActivity(StoreInMapActivity.class).setup();
		StandIn.idle();
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown.isShowing());
	}

	@Test
	public void goToMyLocationReturnsToTheMapsOwnFix() {
		StoreInMapActivity a = Robolectric.buildActivity(StoreInMapActivity.class).setup().get();
		BaiduMap map = ((MapView) a.findViewById(R.id.map_view)).getMap();
		StandIn.idleUntil(() -> map.getMarkers().size() > 1);
		// Moves the map away first, so the button's effect can be seen.
		map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(39.98, 116.31), 15f));
		a.findViewById(R.id.go_now_location).performClick();
		// Doubles are compared exactly, so the fix must come back unchanged.
		assertEquals(Arrays.asList(39.915119, 116.403963),
				Arrays.asList(map.getMapStatus().target.latitude, map.getMapStatus().target.longitude));
	}

	@Test
	public void anItemsDescriptionIsShown() {
		StoreProjectTextActivity a = Robolectric.buildActivity(StoreProjectTextActivity.class,
				new Intent().putExtra("desc", "热水泡脚，足底反射区按摩")).setup().get();
		// The desc extra is shown as it is, in the comment view.
		assertEquals("热水泡脚，足底反射区按摩", text(a.getWindow().getDecorView(), R.id.comment));
	}
}

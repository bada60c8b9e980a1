/*
 * Tests the coupon screens against the StandIn server: coupon detail with its waiter list and
 * booking, a waiter's own coupon, the nearby list with genre and district filters and paging, and
 * the location lookup that feeds them. setUp resets static state these screens share between
 * tests: location, CouponDetailsActivity's waiter fields, the adapter's picked states and the
 * discount filter flags. tearDown stops location search and clears the baidu.location property
 * that the last test sets to supply a position. Lists are read by rendering adapter rows through
 * getView and reading their text views.
 */
package com.mibezo.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibezo.c.R;
import com.mibezo.c.StandIn;
import com.mibezo.c.adapter.JsListByChooseAdapter;
import com.mibezo.c.lib.LoginManager;
import com.mibezo.c.model.Coupon;
import com.mibezo.c.model.CouponWithIdInfo;
import com.mibezo.c.model.Js;
import com.mibezo.c.model.MerchantCoupon;
import com.mibezo.c.util.Constant;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Coupon detail, the waiter's coupon, nearby coupons and the device location they use. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {
	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// Static fields outlive an activity, so without these resets a waiter or radio picked in
		// one test would carry into the next.
		MerchantJobsTest.resetLocation();
		CouponDetailsActivity.js_mid = null;
		CouponDetailsActivity.jsData = null;
		JsListByChooseAdapter.clearStatesList();
		Constant.isDiscountLeftOpen = Constant.isDiscountMiddleOpen = false;
	}

	@After
	public void tearDown() {
		Tools.stopSearchLocation();
		System.clearProperty("baidu.location");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void couponDetailShowsOnlyTheCouponsWaitersAndBooksThePickedOneAfterLogin() throws Exception {
		CouponDetailsActivity a = Robolectric.buildActivity(CouponDetailsActivity.class,
				new Intent().putExtra("coupon_id", "1")).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_marchants_Others_js);
		// The adapter is set only after the coupon's data arrives, so waiting for it also waits
		// for the header texts.
		StandIn.idleUntil(() -> list.getAdapter() != null);
		View page = a.getWindow().getDecorView();
		assertEquals(Arrays.asList("足底按摩体验券", "68", "98元", "地址：北京市朝阳区建国路88号", "该项目技师（5）"),
				Arrays.asList(text(page, R.id.title), text(page, R.id.tv_current_price), text(page, R.id.tv_original_price),
						text(page, R.id.tv_merchants_dis), text(page, R.id.tv_marchants_Others_js)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_foot_lable).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_spa_lable).getVisibility());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Js js = (Js) list.getAdapter().getItem(i);
			// The waiter's nickname is the failure message, naming any row whose genre_id is not
			// 1.
			assertEquals(js.nickname, "1", js.genre_id);
		}

		Js picked = (Js) list.getAdapter().getItem(1);
		// Clicking the radio inside a freshly built row view picks that waiter for the booking
		// below.
		list.getAdapter().getView(1, null, list).findViewById(R.id.rb_light).performClick();
		a.findViewById(R.id.but_go_order).performClick();
		// No one is logged in, so booking opens LoginActivity first; afterLogin then resumes it,
		// starting ApplyEndActivity with the picked waiter and coupon 1.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		StandIn.loginAs("13800000001", "123456");
		LoginManager.afterLogin();
		Intent booking = shadowOf(a).getNextStartedActivity();
		assertEquals(ApplyEndActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals(picked.mid, booking.getStringExtra("JS_MID"));
		assertEquals("1", ((CouponWithIdInfo) booking.getSerializableExtra("COUPON_DATA")).coupon_id);
		// a waiter entry without a genre still gets its row, with the fallback label
		((Js) list.getAdapter().getItem(0)).genre_id = null;
		assertEquals("中医", text(list.getAdapter().getView(0, null, list), R.id.genre));
	}

	@Test
	public void couponDetailWithoutAPickedWaiterAsksForOne() {
		// Coupon 3 loads, but with no waiter picked the button only shows a toast and starts
		// nothing.
		CouponDetailsActivity a = Robolectric.buildActivity(CouponDetailsActivity.class,
				new Intent().putExtra("coupon_id", "3")).setup().get();
		StandIn.idle();
		a.findViewById(R.id.but_go_order).performClick();
		assertEquals("请选择要预约的技师！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void anUnknownCouponShowsTheServersError() {
		// Coupon 99 is unknown, and the server's error text is shown as a toast.
		Robolectric.buildActivity(CouponDetailsActivity.class, new Intent().putExtra("coupon_id", "99")).setup();
		StandIn.idle();
		assertEquals("优惠券不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theWaitersCouponShowsItsPricesAndContentAndBooksIt() throws Exception {
		// Loads merchant 1's coupons and takes the second coupon of the first group, passed both
		// by id and as a serialized extra.
		MerchantCoupon shop = new Gson().fromJson(StandIn.call("GET", "/merchants/coupons?merchant_id=1", null, null),
				MerchantCoupon.class);
		Coupon coupon = shop.list.get(0).coupons.get(1);
		CouponWithIdDetailsActivity a = Robolectric.buildActivity(CouponWithIdDetailsActivity.class, new Intent()
				.putExtra("coupon_id", coupon.coupon_id).putExtra("id", "2005").putExtra("coupon", coupon)).setup().get();
		StandIn.idle();
		View page = a.getWindow().getDecorView();
		assertEquals(Arrays.asList("99", "128元"), Arrays.asList(text(page, R.id.tv_current_price), text(page, R.id.tv_original_price)));
		// The content page address comes from the service URL, with /api replaced by the coupon's
		// page path.
		assertEquals(StandIn.server.serviceUrl().replace("/api", "/pages/coupons/2.html"),
				shadowOf((WebView) a.findViewById(R.id.mywebview)).getLastLoadedUrl());

		a.findViewById(R.id.but_go_order).performClick();
		Intent booking = shadowOf(a).getNextStartedActivity();
		assertEquals(ApplyEndActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("2005", booking.getStringExtra("JS_MID"));
		assertEquals("全身按摩特惠", ((Coupon) booking.getSerializableExtra("JS_PRICE_DATA")).coupon_name);
	}

	/** The coupon rows of the list: merchant name, then its coupon names. */
	static List<String> rows(NearCouponsActivity a) {
		// The ListView wraps its adapter in a HeaderViewListAdapter; the wrapped one yields only
		// coupon rows, so headers and the footer are not counted.
		ListView list = (ListView) a.findViewById(R.id.listView);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			// Each row becomes its title followed by every coupon name in its lin container,
			// separated by spaces.
			StringBuilder s = new StringBuilder(text(row, R.id.title));
			LinearLayout lin = (LinearLayout) row.findViewById(R.id.lin);
			for (int j = 0; j < lin.getChildCount(); j++)
				s.append(" ").append(text(lin.getChildAt(j), R.id.name));
			out.add(s.toString());
		}
		return out;
	}

	static void pick(AdapterView<?> list, int position) {
		// Passes the position as the item id too, then idles so the filtered reload finishes.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		StandIn.idle();
	}

	@Test
	public void nearbyCouponsFilterByGenreAndDistrictAndACouponOpensItsDetail() {
		NearCouponsActivity a = Robolectric.buildActivity(NearCouponsActivity.class).setup().get();
		StandIn.idleUntil(() -> !rows(a).isEmpty());
		View page = a.getWindow().getDecorView();
		// setUp cleared the location, so the header shows the no-location text and all four
		// merchants are listed.
		assertEquals("暂时无法定到您的位置", text(page, R.id.address));
		assertEquals(Arrays.asList("悦足堂 足底按摩体验券 全身按摩特惠", "兰亭SPA会所 精油SPA双人套餐", "杏林推拿馆 推拿调理券",
				"明心盲人按摩 盲人按摩优惠"), rows(a));

		a.findViewById(R.id.lay_left_type).performClick();
		pick((AdapterView<?>) a.findViewById(R.id.lv_type_type), 3);
		assertEquals("按摩", text(page, R.id.tv_left_type));
		assertEquals(Arrays.asList("悦足堂 全身按摩特惠"), rows(a));

		a.findViewById(R.id.lay_left_type).performClick();
		// Position 0 undoes the genre filter first, so only the district narrows the next list.
		pick((AdapterView<?>) a.findViewById(R.id.lv_type_type), 0);
		a.findViewById(R.id.lay_middle_type).performClick();
		AdapterView<?> districts = (AdapterView<?>) a.findViewById(R.id.gv_type_area);
		assertEquals("全城 朝阳区 海淀区 东城区", String.join(" ", names(districts)));
		pick(districts, 2);
		assertEquals("海淀区", text(page, R.id.tv_middle_type));
		assertEquals(Arrays.asList("杏林推拿馆 推拿调理券"), rows(a));

		ListView list = (ListView) a.findViewById(R.id.listView);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		((LinearLayout) row.findViewById(R.id.lin)).getChildAt(0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CouponDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("coupon_id"));
	}

	static List<String> names(AdapterView<?> grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add(text(grid.getAdapter().getView(i, null, grid), R.id.title));
		return out;
	}

	@Test
	public void loadingMoreAfterTheLastPageStopsLoadMore() {
		NearCouponsActivity a = Robolectric.buildActivity(NearCouponsActivity.class).setup().get();
		StandIn.idleUntil(() -> !rows(a).isEmpty());
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The footer is the last item of the outer adapter; clicking it asks for the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		// Runs the main looper 600 ms ahead so delayed work runs, then idles for the response; the
		// rows stay at four and the footer loses its click listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		StandIn.idle();
		assertEquals(4, rows(a).size());
		assertFalse(footer.hasOnClickListeners());
	}

	@Test
	public void theDevicesPositionFillsSessionAndTheNearbyListAndTheHeaderCarryIt() {
		// The comma-separated property gives latitude, longitude, city, district and address to
		// the location lookup.
		System.setProperty("baidu.location", "39.9085,116.4605,北京,朝阳区,北京市朝阳区建国路88号");
		Tools.getLocation(RuntimeEnvironment.getApplication());
		// Latitude stays 0 until a position arrives, so it serves as the completion signal.
		StandIn.idleUntil(() -> Session.getInstance().getLatitude() != 0);
		Session s = Session.getInstance();
		assertEquals(Arrays.asList(39.9085, 116.4605), Arrays.asList(s.getLatitude(), s.getLongitude()));
		assertEquals(Arrays.asList("北京", "朝阳区"), Arrays.asList(s.getCity(), s.getDistrict()));

		NearCouponsActivity a = Robolectric.buildActivity(NearCouponsActivity.class).setup().get();
		StandIn.idleUntil(() -> !rows(a).isEmpty());
		View page = a.getWindow().getDecorView();
		assertEquals("当前地址：北京市朝阳区建国路88号", text(page, R.id.address));
		// The district filter starts at the device's district, so only two merchants are listed,
		// and the server last received the position as latitude and longitude joined by an
		// underscore.
		assertEquals("朝阳区", text(page, R.id.tv_middle_type));
		assertEquals(Arrays.asList("悦足堂 足底按摩体验券 全身按摩特惠", "兰亭SPA会所 精油SPA双人套餐"), rows(a));
		assertEquals("39.9085_116.4605", StandIn.server.lastLatLng);
	}
}

/*
 * Drives the order list and order detail screens for customer 1001, who logs in before each test.
 * The token is kept so tests can compare the screens with the server through StandIn.call. rows()
 * unwraps the list's HeaderViewListAdapter so that index 0 is the first order. ids(), row() and
 * open() all build on that, and open() adds one back for the header when it simulates a tap.
 * Detail screens are built from the intent the list started, so each open() consumes that intent
 * before the next tap.
 */
package com.mibezo.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.StandIn;
import com.mibezo.c.lib.globalcachelib.LocalCache;
import com.mibezo.c.model.OrderInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order list (OrderActivity) and an order's detail with cancel (OrderDetailsActivity). */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	private String token;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.loginAs("13800000001", "123456");
		// Read from LocalCache right after login, and used for every direct server check in the
		// tests.
		token = LocalCache.getGlobalToken().token;
	}

	static OrderActivity orders() {
		OrderActivity list = Robolectric.buildActivity(OrderActivity.class).setup().get();
		StandIn.idle();
		return list;
	}

	static Adapter rows(OrderActivity list) {
		// The wrapped adapter has no header, so its positions match the order indexes that ids()
		// and row() use.
		return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
	}

	static List<String> ids(OrderActivity list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++)
			ids.add(((OrderInfo) rows(list).getItem(i)).order_id);
		return ids;
	}

	static View row(OrderActivity list, String orderId) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		// The view is built fresh, with no convertView, at the order's index in the unwrapped
		// adapter.
		return rows(list).getView(ids(list).indexOf(orderId), null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens an order from the list, as a tap on its row does. */
	static OrderDetailsActivity open(OrderActivity list, String orderId) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		// Example: 5004 is at index 0, so the tap goes to list position 1.
		int position = ids(list).indexOf(orderId) + 1; // after the list header
		lv.performItemClick(row(list, orderId), position, position);
		// The tap's intent is taken from the list and used to build the detail screen, whose order
		// request is then allowed to finish.
		Intent intent = shadowOf(list).getNextStartedActivity();
		OrderDetailsActivity detail = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		StandIn.idle();
		return detail;
	}

	@Test
	public void theListShowsTheCustomersOrdersOpensOneAndDeletesOne() throws Exception {
		OrderActivity list = orders();
		// The list keeps the server's order, so the ids are compared exactly in that sequence.
		assertEquals(Arrays.asList("5004", "5003", "5002", "5001", "5005", "5006"), ids(list));
		View cancelled = row(list, "5005");
		assertEquals("大刚", text(cancelled, R.id.name));
		assertEquals("已取消", text(cancelled, R.id.status));
		assertEquals("已评价", text(row(list, "5001"), R.id.status));

		ListView lv = (ListView) list.findViewById(R.id.list);
		// 5002 is at index 2, so with the header its list position is 3.
		lv.performItemClick(row(list, "5002"), 3, 3);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5002", detail.getStringExtra("order_id"));
		// The intent carries both the order id and the waiter's id, 2009.
		assertEquals("2009", detail.getStringExtra("js_mid"));

		// Deleting the cancelled order removes it from the list and from the server, leaving five.
		cancelled.findViewById(R.id.delete).performClick();
		StandIn.idle();
		assertEquals(Arrays.asList("5004", "5003", "5002", "5001", "5006"), ids(list));
		assertEquals(5, StandIn.call("GET", "/customers/1001/orders", token, null).getAsJsonArray("list").size());
	}

	@Test
	public void anOrderInProgressIsNotDeletedAndTheServersReasonShows() throws Exception {
		OrderActivity list = orders();
		// 5003 is in progress. The server refuses the delete, its message is shown as a toast, and
		// the row stays.
		row(list, "5003").findViewById(R.id.delete).performClick();
		StandIn.idle();
		assertEquals("进行中的订单不能删除", ShadowToast.getTextOfLatestToast());
		assertTrue(ids(list).contains("5003"));
	}

	@Test
	public void aStaleLoginAsksToLogInAgain() throws Exception {
		// the same account logs in elsewhere, which ends this session
		StandIn.call("POST", "/customers/token/mobile", null, "mobile=13800000001&password=123456");
		// Loading orders with the replaced token clears the stored token and shows the login-again
		// dialog.
		OrderActivity list = orders();
		assertNull(LocalCache.getGlobalToken());
		AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(relogin.isShowing());
		// The dialog's negative button is the one that leads to LoginActivity.
		relogin.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StandIn.idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDetailShowsTheOrderLinksItsStoreAndCancelsIt() throws Exception {
		OrderActivity list = orders();
		OrderDetailsActivity detail = open(list, "5004");
		assertEquals("小美", text(detail.getWindow().getDecorView(), R.id.name));
		assertEquals("足疗+肩颈", text(detail.getWindow().getDecorView(), R.id.service_type));
		assertEquals("138", text(detail.getWindow().getDecorView(), R.id.price));
		assertEquals("(90分钟)", text(detail.getWindow().getDecorView(), R.id.service_time));
		assertEquals("悦足堂", text(detail.getWindow().getDecorView(), R.id.store_name));
		// A freshly booked order shows the cancel bar.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_layout_for_cancel).getVisibility());

		detail.findViewById(R.id.ll_gps_map).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(StoreNameGeoCoderActivity.class.getName(), map.getComponent().getClassName());
		// The map intent carries the store's coordinates as strings.
		assertEquals("39.9085", map.getStringExtra("lat"));
		assertEquals("116.4605", map.getStringExtra("lng"));

		// Cancelling shows a toast, closes the detail and sets booked_state to cancel on the
		// server. The same list instance then shows 5004 as cancelled.
		detail.findViewById(R.id.cancel_order).performClick();
		StandIn.idle();
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		assertEquals("cancel", StandIn.call("GET", "/customers/1001/orders/5004", token, null).get("booked_state").getAsString());
		assertEquals("已取消", text(row(list, "5004"), R.id.status));
	}

	@Test
	public void leavingTheDetailWhileItLoadsIsSafe() {
		// The activity is only created, then destroyed before StandIn.idle(), so the response
		// arrives for a screen that is gone.
		ActivityController<OrderDetailsActivity> detail = Robolectric.buildActivity(OrderDetailsActivity.class,
				new Intent().putExtra("order_id", "5004").putExtra("js_mid", "2001")).create();
		detail.destroy();
		StandIn.idle(); // the order's answer arrives after the screen is gone
		assertTrue(detail.get().isDestroyed());
	}

	@Test
	public void theBottomBarFollowsTheOrdersState() {
		OrderActivity list = orders();
		OrderDetailsActivity unpaid = open(list, "5003"); // accepted, not yet paid
		// An accepted, unpaid order shows the pay bar and hides cancel.
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.bottom_layout_pay).getVisibility());
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.ll_inculde_root).getVisibility());
		assertEquals(View.GONE, unpaid.findViewById(R.id.bottom_layout_for_cancel).getVisibility());

		OrderDetailsActivity online = open(list, "5006"); // paid online, not commented
		assertEquals(View.VISIBLE, online.findViewById(R.id.ll_pay_online).getVisibility());
		// The online payment shows the amount paid, 58.00, and the coupon's 10.00 discount beside
		// it.
		assertEquals("58.00", text(online.getWindow().getDecorView(), R.id.tv_real_pay_text));
		assertEquals("(优惠券减免10.00元)", text(online.getWindow().getDecorView(), R.id.tv_voucher_face_value_text));
		assertEquals(View.VISIBLE, online.findViewById(R.id.bottom_layout_for_add_judge).getVisibility());
		assertEquals(View.GONE, online.findViewById(R.id.bottom_layout_pay).getVisibility());

		OrderDetailsActivity commented = open(list, "5001"); // paid in cash, commented
		// A cash order that already has a comment shows the view-comment bar instead of the
		// add-comment bar.
		assertEquals(View.VISIBLE, commented.findViewById(R.id.ll_pay_by_cash).getVisibility());
		assertEquals(View.VISIBLE, commented.findViewById(R.id.bottom_layout_for_check_judge).getVisibility());
		assertEquals(View.GONE, commented.findViewById(R.id.bottom_layout_for_add_judge).getVisibility());
	}
}

/*
 * Drives three booking screens with Robolectric against the StandIn server: quick booking by
 * waiter id, booking a priced item for a day and time, and choosing an item on a sheet before
 * booking it. setUp starts the server and logs in the same customer before every test. Each test
 * works the screen through its views and dialogs and calls StandIn.idle so queued work finishes.
 * It then checks the result on the server through newestOrder, or through toasts, dialog state and
 * started intents. Booked times are compared as Unix seconds from at(), so they depend on the
 * default time zone, which tearDown restores.
 */
package com.mibezo.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mibezo.c.R;
import com.mibezo.c.StandIn;
import com.mibezo.c.dialog.ChooseTodayDateDialog;
import com.mibezo.c.dialog.CompleteNickNameDialog;
import com.mibezo.c.lib.globalcachelib.LocalCache;
import com.mibezo.c.model.Coupon;
import com.mibezo.c.model.JsInfo;
import com.mibezo.c.model.User;
import com.mibezo.c.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Quick booking (ApplyActivity), booking an item (ApplyEndActivity) and the item sheet (ApplyFromProjectActivity). */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
	/**
	 * Read when the instance is built, before a test changes the default zone; JUnit builds a new
	 * instance for each test method, so tearDown puts back the zone that was in force when that
	 * test began.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// The server is started before loginAs, so each test begins logged in, with a token in
		// LocalCache that newestOrder reads.
		StandIn.start();
		StandIn.loginAs("13800000001", "123456");
	}

	@After
	public void tearDown() {
		// Undoes the zone change made by theTimeWheelsOpenOnTheNextDayFrom2350On, so the next test
		// computes at() and its clock-based expectations in the usual zone.
		TimeZone.setDefault(zone);
	}

	/**
	 * Fetches customer 1001's order list, takes the order_id of element 0 and fetches that order's
	 * full record. Tests treat element 0 as the newest order and compare its id before and after
	 * an action to prove nothing was booked. An empty list makes get(0) throw.
	 */
	static JsonObject newestOrder() throws Exception {
		String token = LocalCache.getGlobalToken().token;
		JsonObject list = StandIn.call("GET", "/customers/1001/orders", token, null);
		String id = list.getAsJsonArray("list").get(0).getAsJsonObject().get("order_id").getAsString();
		return StandIn.call("GET", "/customers/1001/orders/" + id, token, null);
	}

	/** Unix seconds of today + days at h:m, local time. */
	static long at(int days, int h, int m) {
		// Days are added before the clock fields are set, so at(1, 14, 30) is tomorrow at 14:30:00
		// local time. Seconds and milliseconds are zeroed so the value does not depend on when the
		// test runs. Dividing by 1000 gives seconds, the unit the server uses for booked_time.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * Selects a position on one wheel, then idles so the wheels' selection listeners have run
	 * before the next spin or commit.
	 */
	static void spin(Dialog d, int wheel, int position) {
		((WheelView) d.findViewById(wheel)).setSelection(position);
		StandIn.idle();
	}

	/**
	 * Renders each adapter item with a null convertView and reads its text, giving the labels in
	 * wheel order; every item view must be a TextView or the cast fails.
	 */
	static List<String> wheel(Dialog d, int wheel) {
		WheelView w = (WheelView) d.findViewById(wheel);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < w.getAdapter().getCount(); i++)
			texts.add(((TextView) w.getAdapter().getView(i, null, w)).getText().toString());
		return texts;
	}

	/**
	 * Opens ApplyActivity for waiter 2001 with chat user w2001, the conversation whose messages
	 * the first test counts.
	 */
	private ApplyActivity quickBooking() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ApplyActivity.class)
				.putExtra("id", "2001").putExtra("chat_username", "w2001");
		return Robolectric.buildActivity(ApplyActivity.class, i).setup().get();
	}

	@Test
	public void quickBookingBooksTheTimeFromTheWheelsAndTellsTheWaiter() throws Exception {
		ApplyActivity apply = quickBooking();
		apply.findViewById(R.id.chose_date_lin).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		spin(d, R.id.wheel_month, 1); // tomorrow: all hours
		// On tomorrow's full-day wheels, hour position 14 with minute position 3 must give 14:30,
		// as checked against at(1, 14, 30) below.
		spin(d, R.id.wheel_hour, 14);
		spin(d, R.id.wheel_minute, 3);
		d.findViewById(R.id.commit_bt).performClick();
		StandIn.idle();
		assertFalse(d.isShowing());
		// Counts the messages already in the conversation, so the check below sees exactly one new
		// message whatever an earlier test left there.
		int before = EMChatManager.getInstance().getConversation("w2001").getAllMessages().size();

		apply.findViewById(R.id.submit).performClick();
		StandIn.idle();
		// Finishing is the success signal; the newest order must then name waiter 2001 and
		// tomorrow at 14:30, in the unhandled state.
		assertTrue(apply.isFinishing());
		JsonObject order = newestOrder();
		assertEquals("2001", order.get("waiter_id").getAsString());
		assertEquals(at(1, 14, 30), order.get("booked_time").getAsLong());
		assertEquals("unhandled", order.get("booked_state").getAsString());
		List<EMMessage> sent = EMChatManager.getInstance().getConversation("w2001").getAllMessages();
		assertEquals(before + 1, sent.size());
		// The new message sits at index before, right after the ones counted earlier.
		assertEquals("发起预约申请！", sent.get(before).getBody().getMessage());
	}

	@Test
	public void aQuickBookingTheServerRefusesOrThatCannotBeSentSaysSoAndStays() throws Exception {
		// Waiter 2999 has no record, so the server refuses the booking; its message is shown as a
		// toast and the screen stays open.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ApplyActivity.class).putExtra("id", "2999");
		ApplyActivity gone = Robolectric.buildActivity(ApplyActivity.class, i).setup().get();
		gone.findViewById(R.id.submit).performClick();
		StandIn.idle();
		assertEquals("技师不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(gone.isFinishing());

		// With the server stopped, submit cannot connect; the toast must be the no-connection text
		// and the activity must not finish. setUp starts the server again for the next test.
		StandIn.server.stop(); // no connection
		ApplyActivity apply = quickBooking();
		apply.findViewById(R.id.submit).performClick();
		StandIn.idle();
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());
	}

	@Test
	public void aUserWithoutNicknameIsAskedToCompleteTheProfileAndNothingIsBooked() throws Exception {
		// Blanks the nickname of the cached user and stores it back as JSON, so the activity sees
		// a logged-in user without one.
		User user = LocalCache.getGlobalUser();
		user.nickname = "";
		LocalCache.putGlobalUser(new Gson().toJson(user));
		// Records the newest order id now, so the last check can prove submit booked nothing.
		String newest = newestOrder().get("order_id").getAsString();
		ApplyActivity apply = quickBooking();

		apply.findViewById(R.id.submit).performClick();
		StandIn.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CompleteNickNameDialog && d.isShowing());
		d.findViewById(R.id.commit).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
		assertEquals(newest, newestOrder().get("order_id").getAsString());
	}

	@Test
	public void theTimeWheelsOpenOnTheNextDayFrom2350On() {
		// a zone in which it is 23:55 now
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Milliseconds since UTC midnight; using the difference from 23:55 as the zone's offset
		// makes local time 23:55. For example, at 10:00 UTC nowMs is 36,000,000 and the offset is
		// 86,100,000 - 36,000,000 = 50,100,000 ms, that is UTC+13:55.
		int nowMs = (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE)) * 60000;
		TimeZone.setDefault(new SimpleTimeZone((23 * 60 + 55) * 60000 - nowMs, "late"));
		// Computed after setDefault, so tomorrow is the day after the local 23:55.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);

		ApplyActivity apply = quickBooking();
		apply.findViewById(R.id.chose_date_lin).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, hence the +1 to match the wheel's label.
		String day = (tomorrow.get(Calendar.MONTH) + 1) + "月" + tomorrow.get(Calendar.DATE) + "日";
		assertEquals(day, wheel(d, R.id.wheel_month).get(0));
		// At 23:55 the wheels offer the next day first, starting at hour 00 with only minutes 10
		// to 50, so the earliest slot is 00:10.
		assertEquals("00时", wheel(d, R.id.wheel_hour).get(0));
		assertEquals(Arrays.asList("10分", "20分", "30分", "40分", "50分"), wheel(d, R.id.wheel_minute));
		d.findViewById(R.id.commit_bt).performClick();
		StandIn.idle();
		// Committing without spinning takes the first entry of each wheel; the chosen text is
		// year-month-day without zero padding, followed by 00:10.
		assertEquals(tomorrow.get(Calendar.YEAR) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.DATE)
				+ " 00:10", ((TextView) apply.findViewById(R.id.chose_date)).getText().toString());

		// A two-slot array lets the lambda, which can capture only effectively final locals, hand
		// back the date and the time.
		final String[] picked = new String[2]; // the today-only wheels likewise
		// This dialog reports through its callback instead of a view; its day wheel holds just one
		// entry, here the next day, and it returns month-day without a year.
		Dialog today = new ChooseTodayDateDialog(apply, (date, time) -> { picked[0] = date; picked[1] = time; }, R.style.DialogTheme, true);
		today.show();
		assertEquals(Arrays.asList(day), wheel(today, R.id.wheel_month));
		assertEquals("00时", wheel(today, R.id.wheel_hour).get(0));
		assertEquals(Arrays.asList("10分", "20分", "30分", "40分", "50分"), wheel(today, R.id.wheel_minute));
		today.findViewById(R.id.commit_bt).performClick();
		assertEquals(Arrays.asList((tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.DATE), "00:10"), Arrays.asList(picked));
	}

	/** A service item as the waiter's page hands it on (StoreOtherItemAdapter): list and discounted price. */
	static Coupon item() {
		// List price 298 and discounted price 258: the booking screens must show and book 258.
		Coupon c = new Coupon();
		c.name = "精油SPA";
		c.type = "1";
		c.price = "298";
		c.discount_price = "258";
		c.time = "90";
		return c;
	}

	private ApplyEndActivity applyEnd(Coupon item) {
		// Passes waiter 2009 and the item as a serializable extra, then idles so the waiter's data
		// loaded at start, shown as the name Lily, has arrived.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ApplyEndActivity.class)
				.putExtra("JS_MID", "2009").putExtra("JS_PRICE_DATA", item);
		ApplyEndActivity a = Robolectric.buildActivity(ApplyEndActivity.class, i).setup().get();
		StandIn.idle();
		return a;
	}

	/**
	 * Opens the time picker from the date row, sets hour and minute and confirms with the positive
	 * button; the day is chosen separately, by the day grid or the radios.
	 */
	private static void pickTime(ApplyEndActivity a, int h, int m) {
		a.findViewById(R.id.chose_date_lin).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(h, m);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void bookingAnItemBooksTheDayTimeContactAndDiscountedPrice() throws Exception {
		ApplyEndActivity a = applyEnd(item());
		assertEquals("Lily", ((TextView) a.findViewById(R.id.name)).getText().toString());
		assertEquals("258", ((TextView) a.findViewById(R.id.service_prices)).getText().toString());
		// The day grid is the first child of the ViewFlipper and lists seven days; position 2 is
		// the day after tomorrow, matching at(2, 15, 30) below.
		GridView days = (GridView) ((ViewFlipper) a.findViewById(R.id.vf_choose_day)).getChildAt(0);
		assertEquals(7, days.getAdapter().getCount());
		days.performItemClick(days.getAdapter().getView(2, null, days), 2, 2);
		pickTime(a, 15, 30);
		((TextView) a.findViewById(R.id.et_contact_name)).setText("王先生");

		// No mobile number is typed, so the order must carry the logged-in customer's number.
		a.findViewById(R.id.submit_iv).performClick();
		StandIn.idle();
		assertTrue(a.isFinishing());
		JsonObject order = newestOrder();
		assertEquals("2009", order.get("waiter_id").getAsString());
		assertEquals(at(2, 15, 30), order.get("booked_time").getAsLong());
		assertEquals("精油SPA", order.get("service_name").getAsString());
		assertEquals("258", order.get("service_price").getAsString());
		assertEquals("90", order.get("service_duration").getAsString());
		assertEquals("王先生", order.get("contact_name").getAsString());
		assertEquals("13800000001", order.get("contact_mobile").getAsString());
	}

	@Test
	public void theDayFollowsTheRadiosAndACancelledTimeDialogKeepsThePickedTime() throws Exception {
		String newest = newestOrder().get("order_id").getAsString();
		// Adding 12 and wrapping at 24 gives an hour that is never the clock's current one; at 9
		// o'clock it gives 21.
		int h = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24; // not the clock's hour
		ApplyEndActivity a = applyEnd(item());
		((TextView) a.findViewById(R.id.et_contact_name)).setText("王先生");
		pickTime(a, h, 30);
		// Choosing the tomorrow radio after the time clears the time, so submit is refused with
		// the toast asking for a time and no order is created.
		a.findViewById(R.id.rb_tomorrow).performClick();
		a.findViewById(R.id.submit_iv).performClick();
		assertEquals("请选择预约时间！", ShadowToast.getTextOfLatestToast());
		StandIn.idle();
		assertEquals(newest, newestOrder().get("order_id").getAsString());

		// Picks the time again, then reopens the picker and cancels it; the booking must still be
		// tomorrow at h:30, so a cancel keeps the earlier time.
		pickTime(a, h, 30);
		a.findViewById(R.id.chose_date_lin).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		a.findViewById(R.id.submit_iv).performClick();
		StandIn.idle();
		assertEquals(at(1, h, 30), newestOrder().get("booked_time").getAsLong());
	}

	@Test
	public void bookingWithoutAWaiterIsRefused() {
		// No JS_MID extra, so no waiter is known; submit must be refused with a toast and the
		// button must stay enabled.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ApplyEndActivity.class).putExtra("JS_PRICE_DATA", item());
		ApplyEndActivity a = Robolectric.buildActivity(ApplyEndActivity.class, i).setup().get();
		pickTime(a, 15, 30);
		((TextView) a.findViewById(R.id.et_contact_name)).setText("王先生");
		a.findViewById(R.id.submit_iv).performClick();
		assertEquals("技师信息加载中，请稍候再试！", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.submit_iv).isEnabled());
	}

	@Test
	public void bookingWithoutTimeOrContactIsRefusedAndAServerRefusalReenablesTheButton() throws Exception {
		String newest = newestOrder().get("order_id").getAsString();
		// A coupon carrying only an id and a name, from another merchant than waiter 2009's; the
		// server refuses it once the screen's own checks pass.
		Coupon elsewhere = new Coupon();
		elsewhere.coupon_id = "1"; // a coupon of another merchant than Lily's
		elsewhere.coupon_name = "足底按摩体验券";
		ApplyEndActivity a = applyEnd(elsewhere);

		// The screen checks the time first, then the contact name, each with its own toast, before
		// sending anything.
		a.findViewById(R.id.submit_iv).performClick();
		assertEquals("请选择预约时间！", ShadowToast.getTextOfLatestToast());
		pickTime(a, 20, 0);
		a.findViewById(R.id.submit_iv).performClick();
		assertEquals("请填写联系人！", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.et_contact_name)).setText("王先生");
		a.findViewById(R.id.submit_iv).performClick();
		// The button is disabled while the request is pending and enabled again once the refusal
		// arrives.
		assertFalse(a.findViewById(R.id.submit_iv).isEnabled());
		StandIn.idle();
		assertEquals("该技师所在商家不能使用此优惠券", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.submit_iv).isEnabled());
		assertFalse(a.isFinishing());
		assertEquals(newest, newestOrder().get("order_id").getAsString());
	}

	@Test
	public void anItemPickedOnTheSheetIsTheOneBooked() throws Exception {
		// Waiter 2009's record, fetched without a token and mapped to JsInfo, the type the sheet
		// takes as JS_DATA.
		JsonObject waiter = StandIn.call("GET", "/waiters/2009", null, null);
		Coupon first = item(), second = item();
		second.name = "热石SPA";
		second.price = "368";
		// The second item has no discount, so its list price 368 is the one shown and passed on.
		second.discount_price = null;
		second.time = "120";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ApplyFromProjectActivity.class)
				.putExtra("JS_DATA", new Gson().fromJson(waiter, JsInfo.class))
				.putExtra("couponDataList", new ArrayList<Coupon>(Arrays.asList(first, second)));
		ApplyFromProjectActivity sheet = Robolectric.buildActivity(ApplyFromProjectActivity.class, i).setup().get();
		// Submitting before any item is chosen only shows a toast and starts nothing.
		sheet.findViewById(R.id.submit).performClick();
		assertEquals("请选择服务项目！", ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) sheet.findViewById(R.id.gridview);
		// Clicking the price tab in a row built by getView selects that item; the shown price
		// follows the pick, 258 for the discounted first item, then 368.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.prices_tab).performClick();
		assertEquals("258", ((TextView) sheet.findViewById(R.id.service_prices)).getText().toString()); // as booked
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.prices_tab).performClick();
		assertEquals("368", ((TextView) sheet.findViewById(R.id.service_prices)).getText().toString());
		sheet.findViewById(R.id.submit).performClick();
		// The started intent carries waiter 2009 and the second item; the ApplyEndActivity built
		// from it shows that item's price, and its name with the duration in minutes.
		Intent next = shadowOf(sheet).getNextStartedActivity();
		assertEquals("2009", next.getStringExtra("JS_MID"));
		ApplyEndActivity a = Robolectric.buildActivity(ApplyEndActivity.class, next).setup().get();
		assertEquals("368", ((TextView) a.findViewById(R.id.service_prices)).getText().toString());
		assertEquals("热石SPA(120分钟)", ((TextView) a.findViewById(R.id.service_name)).getText().toString());
	}
}

/*
 * Robolectric tests that drive the pay screen for order 5003 and the voucher list it opens, and
 * check the amounts and pay methods both on screen and on the server. setUp starts StandIn, logs
 * in as customer 1001 and keeps the token, so paymentOf5003 can read the order's payment type
 * straight from the server. The helper pay builds the screen with an amount typed. The helper
 * vouchers follows the intent that the pay screen started into the voucher list, and rows and tap
 * read and click that list. Because vouchers reads the pay screen's next started intent, pay must
 * come first.
 */
package com.mibezo.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.StandIn;
import com.mibezo.c.lib.globalcachelib.LocalCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying an order (SelectPayMethodActivity) and the vouchers (MyDiscountCouponActivity). */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	private String token;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.loginAs("13800000001", "123456");
		// The cached token is read right after loginAs, so the direct GET in paymentOf5003 is
		// authorised as the logged-in customer.
		token = LocalCache.getGlobalToken().token;
	}

	/** The pay screen of order 5003 (accepted, unpaid) with the amount typed. */
	static SelectPayMethodActivity pay(String amount) {
		// The order id goes in as an extra, the way the pay screen reads it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectPayMethodActivity.class).putExtra("order_id", "5003");
		SelectPayMethodActivity pay = Robolectric.buildActivity(SelectPayMethodActivity.class, i).setup().get();
		((TextView) pay.findViewById(R.id.money_edit)).setText(amount);
		StandIn.idle();
		return pay;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String paymentOf5003() throws Exception {
		// The server reports "none" for an order that is still unpaid and "cash" once cash has
		// been recorded, which is what the first test checks on either side of each payment.
		return StandIn.call("GET", "/customers/1001/orders/5003", token, null).get("payment_account_type").getAsString();
	}

	@Test
	public void payingTakesOffTheRecommendedVoucherOnlineStaysUnpaidAndCashIsRecorded() throws Exception {
		SelectPayMethodActivity pay = pay("60");
		// With 60 typed, the recommended voucher takes 10 off, so 60 - 10 = 50.00 is due, while
		// tv_discount_price still shows the full 60.
		assertEquals("-10", text(pay, R.id.coupon_text));
		assertEquals("50.00", text(pay, R.id.pay_money));
		assertEquals("60元", text(pay, R.id.tv_discount_price));

		pay.findViewById(R.id.go_pay).performClick(); // Alipay is checked by default
		// Online payment does not go through here, so the test waits for the failure toast; the
		// screen must stay open and the order must stay unpaid.
		StandIn.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		assertFalse(OrderDetailsActivity.isCheckPay);
		assertEquals("none", paymentOf5003());

		pay.findViewById(R.id.cash_radio_button).performClick();
		// Checking cash unchecks the Alipay box, so only one method is chosen when go_pay is
		// pressed again.
		assertFalse(((CheckBox) pay.findViewById(R.id.zhifubao_radio_button)).isChecked());
		pay.findViewById(R.id.go_pay).performClick();
		// Cash asks for confirmation in an alert; only its positive button sends the payment.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle();
		assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
		assertEquals("cash", paymentOf5003());
	}

	@Test
	public void theAmountKeepsTwoDecimalsIsCappedAndNeverPaysBelowOneCent() {
		SelectPayMethodActivity pay = pay("12.345");
		// Only two decimals are kept, so 12.345 becomes 12.34.
		assertEquals("12.34", text(pay, R.id.money_edit));
		((TextView) pay.findViewById(R.id.money_edit)).setText("20000");
		StandIn.idle();
		// Anything over the cap is replaced by 10000, and a toast explains why.
		assertEquals("10000", text(pay, R.id.money_edit));
		assertEquals("最大输入金额不能超过10000", ShadowToast.getTextOfLatestToast());
		((TextView) pay.findViewById(R.id.money_edit)).setText("3"); // only the 5 yuan voucher applies
		StandIn.idle();
		assertEquals("-5", text(pay, R.id.coupon_text));
		// A 5 yuan voucher on 3 would leave 3 - 5 = -2; the amount due is floored at 0.01 instead.
		assertEquals("0.01", text(pay, R.id.pay_money));
	}

	static MyDiscountCouponActivity vouchers(SelectPayMethodActivity pay) {
		pay.findViewById(R.id.exclusive_layout).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call of
		// vouchers needs the fresh click above it.
		Intent i = shadowOf(pay).getNextStartedActivity();
		MyDiscountCouponActivity list = Robolectric.buildActivity(MyDiscountCouponActivity.class, i).setup().get();
		StandIn.idle();
		return list;
	}

	static Adapter rows(MyDiscountCouponActivity list) {
		return ((ListView) list.findViewById(R.id.listView)).getAdapter();
	}

	static void tap(MyDiscountCouponActivity list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.listView);
		// The row's own view is passed with position and id both equal to position, as a real tap
		// on the list would give.
		lv.performItemClick(rows(list).getView(position, null, lv), position, position);
	}

	@Test
	public void aVoucherPickedInTheListGoesBackToThePayScreenAndACodeIsRedeemed() {
		SelectPayMethodActivity pay = pay("60");
		MyDiscountCouponActivity list = vouchers(pay);
		assertEquals(3 + 1, rows(list).getCount()); // the "no voucher" footer last
		assertEquals("20", ((TextView) rows(list).getView(0, null, null).findViewById(R.id.tv_face_value)).getText().toString());
		// Row 0 is the 20 yuan voucher, which has expired, so it is refused with a toast and the
		// list stays open.
		tap(list, 0); // expired yesterday
		assertEquals("过期优惠，不能使用", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		tap(list, 1);
		assertTrue(list.isFinishing());
		// Row 1 returns voucher 2, the 5 yuan one; back on the pay screen that gives 60 - 5 =
		// 55.00.
		assertEquals("2", shadowOf(list).getResultIntent().getStringExtra("voucher_id"));
		// The result is handed to the pay screen by hand, matched to the request it started for a
		// result.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(list).getResultIntent());
		assertEquals("-5", text(pay, R.id.coupon_text));
		assertEquals("55.00", text(pay, R.id.pay_money));

		MyDiscountCouponActivity again = vouchers(pay);
		((TextView) again.findViewById(R.id.et_discount_coupon_code)).setText("WELCOME10");
		again.findViewById(R.id.tv_discount_coupon_button).performClick();
		StandIn.idle();
		// A ProgressDialog is itself an AlertDialog, so the exact class check skips the reload's
		// progress dialog and keeps the last plain alert still showing.
		AlertDialog said = null; // the message, shown before the list reloads (with its progress dialog)
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.getClass() == AlertDialog.class && d.isShowing())
				said = (AlertDialog) d;
		assertEquals("兑换成功，获得10元优惠券", shadowOf(said).getItems()[0]);
		// The redeemed code adds a fourth voucher once the list has reloaded.
		assertEquals(4 + 1, rows(again).getCount());
	}

	@Test
	public void aWrongCodeShowsTheServersErrorAndNoVoucherClearsTheChoice() {
		SelectPayMethodActivity pay = pay("60");
		MyDiscountCouponActivity list = vouchers(pay);
		((TextView) list.findViewById(R.id.et_discount_coupon_code)).setText("NOPE");
		list.findViewById(R.id.tv_discount_coupon_button).performClick();
		StandIn.idle();
		assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
		// A refused code leaves the list with the same three vouchers and the footer.
		assertEquals(3 + 1, rows(list).getCount());

		ListView lv = (ListView) list.findViewById(R.id.listView);
		// Position 3 is the "no voucher" footer; its view is clicked directly rather than through
		// the list's item click.
		lv.getAdapter().getView(3, null, lv).performClick();
		assertEquals(1, shadowOf(list).getResultCode());
		// Result code 1 with no data clears the chosen voucher, so the full 60.00 is due again.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, 1, null);
		assertEquals("", text(pay, R.id.coupon_text));
		assertEquals("60.00", text(pay, R.id.pay_money));
	}
}

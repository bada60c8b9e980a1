/*
 * Robolectric tests for the waiter profile screen and the screens and actions it leads to: photos,
 * QR card, store, follow, report, share and chat. profile starts the screen with an "id" extra,
 * the way the lists do, and waits until the name and the order count are shown. next pops the next
 * started intent and checks which screen it is for. logIn completes a LoginActivity that an action
 * started, using the password. reports reads the server's stored reports through reflection.
 */
package com.mibezo.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mibezo.c.R;
import com.mibezo.c.StandIn;
import com.mibezo.c.im.ChatActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** The waiter profile (JsInfoWithRefreshActivity) and what it opens: photos, QR card, follow, report, share, chat. */
@RunWith(RobolectricTestRunner.class)
public class WaiterProfileJobsTest {
	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int imageRes(Activity a, int id) {
		// getCreatedFromResId gives the drawable resource an image was made from, so star images
		// can be compared with R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Failing here means the click started a different screen than expected.
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The profile of a waiter, started as the lists start it, once its data and counts have arrived. */
	static JsInfoWithRefreshActivity profile(String mid) {
		JsInfoWithRefreshActivity p = Robolectric.buildActivity(JsInfoWithRefreshActivity.class,
				new Intent().putExtra("id", mid)).setup().get();
		// The name and the count are checked separately; the profile is only used once both have
		// text.
		StandIn.idleUntil(() -> text(p, R.id.name).length() > 0 && text(p, R.id.count).length() > 0);
		return p;
	}

	/** Logs in on the LoginActivity that `from` has just started, by password, as a user would. */
	static void logIn(Activity from, String mobile) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(from, LoginActivity.class)).setup().get();
		// The password field is only shown when needed, by tapping the switch; tapping it when the
		// field is already visible is skipped.
		if (login.findViewById(R.id.code_password).getVisibility() != View.VISIBLE)
			login.findViewById(R.id.tv_passwordorcode).performClick();
		((EditText) login.findViewById(R.id.account)).setText(mobile);
		((EditText) login.findViewById(R.id.code_password)).setText("123456");
		login.findViewById(R.id.ok).performClick();
		// The login is done once the login screen finishes itself.
		StandIn.idleUntil(login::isFinishing);
	}

	static Dialog tapInDialog(int id) {
		// The latest dialog is the one the click just before this call opened.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		return d;
	}

	/** The reports the server holds, as "target reporter reason". */
	static List<String> reports() throws Exception {
		// The private "store" field is read first, then its "reports" list.
		Field f = StandInServer.class.getDeclaredField("store");
		f.setAccessible(true);
		Object store = f.get(StandIn.server);
		f = store.getClass().getDeclaredField("reports");
		f.setAccessible(true);
		List<String> out = new ArrayList<String>();
		for (Object r : (List<?>) f.get(store)) {
			String line = "";
			for (String name : new String[] { "target", "reporter_id", "reason" }) {
				Field g = r.getClass().getDeclaredField(name);
				g.setAccessible(true);
				// A space goes only between fields, so a report reads for example "waiter:2001
				// 1001 资料虚假".
				line += (line.isEmpty() ? "" : " ") + g.get(r);
			}
			out.add(line);
		}
		return out;
	}

	@Test
	public void profileShowsTheServersWaiterAndOpensPhotosQrCardAndStore() throws Exception {
		JsInfoWithRefreshActivity p = profile("2001");
		assertEquals("小雅", text(p, R.id.name));
		assertEquals("足疗", text(p, R.id.type));
		assertEquals("10001", text(p, R.id.no));
		assertEquals("A01", text(p, R.id.job_number));
		// The expected count is fetched from the server instead of being fixed in the test.
		assertEquals(StandIn.call("GET", "/waiters/2001/orders/count", null, null).get("book_times").getAsString(),
				text(p, R.id.count));
		assertEquals("4.5", text(p, R.id.rate));
		// A 4.5 rating shows a full fourth star and a half fifth star.
		assertEquals(R.drawable.middle_star, imageRes(p, R.id.serve_attitude4));
		assertEquals(R.drawable.middle_star_half, imageRes(p, R.id.serve_attitude5));
		assertEquals("从业八年，擅长足底反射区按摩。", text(p, R.id.tv_desc_long));
		assertEquals("悦足堂", text(p, R.id.store_name));
		assertEquals("010-65001001", text(p, R.id.tel));
		ListView services = (ListView) p.findViewById(R.id.store_other_list);
		assertEquals(2, services.getAdapter().getCount());
		View row = services.getAdapter().getView(0, null, services);
		assertEquals("足底按摩", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
		// the discounted item's row, recycled for the one without a discount, shows its price plain
		TextView price = (TextView) services.getAdapter().getView(1, row, services).findViewById(R.id.price);
		// No strike-through flag may be left over from the discounted row the view was built for.
		assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		StandIn.idleUntil(() -> p.findViewById(R.id.ll_store_coupon).getVisibility() == View.VISIBLE);
		ListView coupons = (ListView) p.findViewById(R.id.store_coupon_list);
		assertEquals(1, coupons.getAdapter().getCount());
		// photo3 is shown and photo4 hidden, matching the waiter's four photos.
		assertEquals(View.VISIBLE, p.findViewById(R.id.photo3).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.photo4).getVisibility());

		p.findViewById(R.id.photo2).performClick();
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, next(p, ImagePagerActivity.class)).setup().get();
		// photo2 opens the pager on the third of the four photos.
		assertEquals("3/4", text(pager, R.id.indicator));
		// position2 shown and position3 hidden mean the store has three photos; position2 opens
		// the third of them.
		assertEquals(View.VISIBLE, p.findViewById(R.id.position2).getVisibility()); // the store has three photos
		assertEquals(View.GONE, p.findViewById(R.id.position3).getVisibility());
		p.findViewById(R.id.position2).performClick();
		Intent store = next(p, ImagePagerActivity.class);
		assertEquals("3/3", text(Robolectric.buildActivity(ImagePagerActivity.class, store).setup().get(), R.id.indicator));
		p.findViewById(R.id.pic).performClick();
		// The avatar opens the browser with the image URL.
		assertTrue(next(p, PicBrowseActivity.class).getStringExtra("ALBUM_PHOTO_URL").endsWith("/images/placeholder.png"));
		p.findViewById(R.id.ll_code2).performClick();
		WXQrcodeActivity card = Robolectric.buildActivity(WXQrcodeActivity.class, next(p, WXQrcodeActivity.class)).setup().get();
		assertEquals("小雅的二维码", text(card, R.id.title));
		p.findViewById(R.id.rl_store_name).performClick();
		assertEquals("1", next(p, MerchantsDetailActivity.class).getStringExtra("merchant_id"));
		// The static waiter's merchant_id is set to "0", which sends the store tap to the screen
		// without an id, carrying the waiter as JS_DATA.
		JsInfoWithRefreshActivity.js.business.merchant_id = "0"; // a waiter with no merchant record
		p.findViewById(R.id.rl_store_name).performClick();
		assertNotNull(next(p, MerchantsDetailWithoutIdActivity.class).getSerializableExtra("JS_DATA"));
	}

	@Test
	public void photosFiveToEightOpenThePagerAtTheirIndex() {
		JsInfoWithRefreshActivity p = profile("2026");
		assertEquals(View.VISIBLE, p.findViewById(R.id.photo5).getVisibility());
		p.findViewById(R.id.photo5).performClick();
		Intent i = next(p, ImagePagerActivity.class);
		// photo5 opens the pager at index 5, shown as 6/6.
		assertEquals(5, i.getIntExtra("image_index", -1));
		assertEquals("6/6", text(Robolectric.buildActivity(ImagePagerActivity.class, i).setup().get(), R.id.indicator));
	}

	@Test
	public void orderTapsWithoutAPickLeaveTheCouponListAsServed() {
		JsInfoWithRefreshActivity p = profile("2001");
		StandIn.idleUntil(() -> p.findViewById(R.id.ll_store_coupon).getVisibility() == View.VISIBLE);
		p.findViewById(R.id.order).performClick();
		// The second tap with no service chosen gets the same toast, and the coupon list still
		// holds the one coupon the server sent.
		p.findViewById(R.id.order).performClick();
		assertEquals("请选择服务项目！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ListView) p.findViewById(R.id.store_coupon_list)).getAdapter().getCount());
	}

	@Test
	public void followAfterLoggingInThenUnfollow() throws Exception {
		JsInfoWithRefreshActivity p = profile("2001");
		p.findViewById(R.id.attention).performClick();
		// Following while logged out starts the login screen; after logging in as customer 1002
		// the follow goes through and the icon turns pressed.
		logIn(p, "13800000002");
		StandIn.idleUntil(() -> imageRes(p, R.id.collect_iv) == R.drawable.js_info_collect_press);
		String token = com.mibezo.c.lib.globalcachelib.GlobalCacheUtils.getGlobalToken().token;
		// The server's following count confirms each change of the icon.
		assertEquals("1", StandIn.call("GET", "/customers/1002/followings/count", token, null).get("count").getAsString());

		p.findViewById(R.id.attention).performClick();
		StandIn.idleUntil(() -> imageRes(p, R.id.collect_iv) == R.drawable.js_info_collect_normal);
		assertEquals("0", StandIn.call("GET", "/customers/1002/followings/count", token, null).get("count").getAsString());
	}

	@Test
	public void reportAWaiterAndAComment() throws Exception {
		StandIn.loginAs("13800000001", "123456");
		JsInfoWithRefreshActivity p = profile("2001");
		p.findViewById(R.id.report_js_info).performClick();
		// type2 reports the waiter with the reason 资料虚假; the server's thanks appear in an alert.
		tapInDialog(R.id.type2);
		StandIn.idle();
		ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("感谢你帮助我们维护健康的氛围", shown.getItems()[0].toString());
		assertEquals("[waiter:2001 1001 资料虚假]", reports().toString());
		// a second report is refused, and the server's text is shown
		p.findViewById(R.id.report_js_info).performClick();
		// A second report of the same waiter is refused, and the server's own text is shown.
		tapInDialog(R.id.type1);
		StandIn.idle();
		assertEquals("您已经举报过了，我们会尽快处理",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());

		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("jid", "2001").putExtra("js_sex", "female")).setup().get();
		StandIn.idle();
		ListView list = (ListView) comments.findViewById(R.id.listView);
		// Adapter position 1 of the comment list holds the comment to report; type3 files it as
		// comment 3 with the reason 服务态度差.
		list.getAdapter().getView(1, null, list).findViewById(R.id.report).performClick();
		tapInDialog(R.id.type3);
		StandIn.idle();
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		assertEquals("comment:3 1001 服务态度差", reports().get(1));
	}

	@Test
	public void closingTheCopyThatReportLoginOpenedLeavesThisProfileWorking() {
		JsInfoWithRefreshActivity p = profile("2001");
		// Reporting while logged out starts the login screen, after which the profile starts a
		// copy of itself.
		p.findViewById(R.id.report_js_info).performClick();
		logIn(p, "13800000001");
		ActivityController<JsInfoWithRefreshActivity> copy = Robolectric.buildActivity(JsInfoWithRefreshActivity.class,
				next(p, JsInfoWithRefreshActivity.class)).setup();
		StandIn.idle();
		// The copy and p share static state such as JsInfoWithRefreshActivity.js, so once the copy
		// is destroyed, the store tap on p must still open merchant 1.
		copy.pause().stop().destroy();
		p.findViewById(R.id.rl_store_name).performClick();
		assertEquals("1", next(p, MerchantsDetailActivity.class).getStringExtra("merchant_id"));
	}

	@Test
	public void shareReachesWeChatChatTimelineAndQq() {
		JsInfoWithRefreshActivity p = profile("2001");
		// The share link is the service URL with "/api" replaced by the waiter's page path.
		String url = StandIn.server.serviceUrl().replace("/api", "/pages/waiters/2001.html");
		p.findViewById(R.id.more_point).performClick();
		tapInDialog(R.id.tv_sharwx);
		// lastReq holds the last request handed to WeChat: a chat share first, then a timeline
		// share.
		assertEquals(SendMessageToWX.Req.WXSceneSession, IWXAPI.lastReq.scene);
		assertEquals(url, ((WXWebpageObject) IWXAPI.lastReq.message.mediaObject).webpageUrl);
		assertEquals("小雅的7点钟主页", IWXAPI.lastReq.message.title);
		assertTrue(IWXAPI.lastReq.message.thumbData.length > 0);
		p.findViewById(R.id.more_point).performClick();
		tapInDialog(R.id.tv_sharwxf);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, IWXAPI.lastReq.scene);
		p.findViewById(R.id.more_point).performClick();
		tapInDialog(R.id.tv_shareqq);
		// lastShareParams holds the last QQ share, which carries the same link and title as WeChat
		// and the placeholder image.
		assertEquals(url, Tencent.lastShareParams.getString("targetUrl"));
		assertEquals("小雅的7点钟主页", Tencent.lastShareParams.getString("title"));
		assertTrue(Tencent.lastShareParams.getString("imageUrl").endsWith("/images/placeholder.png"));
	}

	@Test
	public void askLogsInAndChatsWithTheWaiter() {
		JsInfoWithRefreshActivity p = profile("2001");
		p.findViewById(R.id.ask).performClick();
		logIn(p, "13800000001");
		Intent i = next(p, ChatActivity.class);
		// Chat ids are "w" plus the waiter id; messages the customer sends come from "c" plus the
		// customer id.
		assertEquals("w2001", i.getStringExtra("userId"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		assertEquals("小雅", text(chat, R.id.name));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天下午有空吗？");
		chat.findViewById(R.id.btn_send).performClick();
		StandIn.idle();
		ListView list = (ListView) chat.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("明天下午有空吗？", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_chatcontent)).getText().toString());
		// The sent message is stored in the waiter's conversation with the logged-in customer as
		// its sender.
		assertEquals("c1001", EMChatManager.getInstance().getConversation("w2001").getAllMessages().get(0).getFrom());
	}
}

/*
 * Exercises JsActivity, the older waiter profile, against the server that StandIn starts. One
 * logged-in test walks the whole screen in order: the loaded profile, following, a report, the
 * comments it opens, and a booking made through ApplyActivity, with follows and orders checked on
 * the server afterwards. The other two tests load a profile without logging in and check the
 * service item names and the photo slots.
 */
package com.mibezo.c.activity;

import static com.mibezo.c.activity.WaiterProfileJobsTest.next;
import static com.mibezo.c.activity.WaiterProfileJobsTest.tapInDialog;
import static com.mibezo.c.activity.WaiterProfileJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mibezo.c.R;
import com.mibezo.c.StandIn;
import com.mibezo.c.model.Price;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older profile screen (JsActivity), as SearchActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class OldProfileJobTest {
	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@Test
	public void oldProfileShowsFollowsReportsBooksAndOpensComments() throws Exception {
		StandIn.loginAs("13800000001", "123456");
		// The token is kept for direct server checks of follows and orders.
		String token = GlobalCacheUtils.getGlobalToken().token;
		JsActivity js = Robolectric.buildActivity(JsActivity.class, new Intent().putExtra("id", "2005")).setup().get();
		// Name, follow label and count are filled by separate requests, so the wait covers all
		// three before anything is asserted.
		StandIn.idleUntil(() -> text(js, R.id.name).length() > 0 && text(js, R.id.collect).equals("收藏")
				&& text(js, R.id.count).length() > 0);
		assertEquals("大刚", text(js, R.id.name));
		assertEquals("按摩", text(js, R.id.type));
		assertEquals("ID:10005", text(js, R.id.no));
		assertEquals("悦足堂", text(js, R.id.location));
		assertEquals("好评率:100%", text(js, R.id.rate));

		js.findViewById(R.id.attention).performClick();
		StandIn.idleUntil(() -> text(js, R.id.collect).equals("已收藏"));
		// The follow must reach the server, not only the label: has_following reads "1" for
		// customer 1001 and waiter 2005.
		assertTrue(StandIn.call("GET", "/customers/1001/followings/2005", token, null).get("has_following").getAsString().equals("1"));

		js.findViewById(R.id.report_js_info).performClick();
		// The first report reason is picked, and the latest dialog's first item must then be the
		// thank-you line.
		tapInDialog(R.id.type1);
		StandIn.idle();
		assertEquals("感谢你帮助我们维护健康的氛围", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());

		js.findViewById(R.id.comment_layout).performClick();
		Intent i = next(js, CommentActivity.class);
		// Waiter 2005 is male, so the comments screen gets js_sex male.
		assertEquals("male", i.getStringExtra("js_sex"));
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		StandIn.idle();
		assertEquals(3, ((ListView) comments.findViewById(R.id.listView)).getAdapter().getCount()); // header, 1 comment, footer

		js.findViewById(R.id.order).performClick();
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, next(js, ApplyActivity.class)).setup().get();
		// Orders are counted before submission, so exactly one new order can be checked.
		int before = StandIn.call("GET", "/customers/1001/orders", token, null).getAsJsonArray("list").size();
		apply.findViewById(R.id.submit).performClick();
		StandIn.idle();
		assertTrue(apply.isFinishing());
		// The new order comes first in the customer's list and belongs to waiter 2005.
		assertEquals("2005", StandIn.call("GET", "/customers/1001/orders", token, null).getAsJsonArray("list")
				.get(0).getAsJsonObject().get("mid").getAsString());
		assertEquals(before + 1, StandIn.call("GET", "/customers/1001/orders", token, null).getAsJsonArray("list").size());
	}

	@Test
	public void oldProfileListsServiceItemsAsTheServerNamesThem() throws Exception {
		JsActivity js = Robolectric.buildActivity(JsActivity.class, new Intent().putExtra("id", "2001")).setup().get();
		StandIn.idleUntil(() -> text(js, R.id.name).length() > 0);
		// The Price at adapter position 1 keeps the item name exactly as the server returns it.
		assertEquals("足疗+肩颈", ((Price) ((ListView) js.findViewById(R.id.listView)).getAdapter().getItem(1)).name);
	}

	@Test
	public void aWaiterWithSixPhotosFillsTheFourSlots() {
		JsActivity js = Robolectric.buildActivity(JsActivity.class, new Intent().putExtra("id", "2026")).setup().get();
		StandIn.idleUntil(() -> text(js, R.id.name).length() > 0);
		// Waiter 2026 has six photos, enough to make the photo3 slot visible.
		assertEquals(View.VISIBLE, js.findViewById(R.id.photo3).getVisibility());
	}
}

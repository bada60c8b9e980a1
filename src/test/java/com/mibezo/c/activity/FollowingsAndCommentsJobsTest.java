/*
 * Drives the followings list and a waiter's comment list under Robolectric against the server that
 * StandIn starts, then checks both the screens and what the server holds. Tests log in, build an
 * activity, and let its requests finish through StandIn.idle() or StandIn.idleUntil() before
 * reading views. Pulls and load-more are run by calling onRefresh()/onLoadMore() or by synthetic
 * drags, followed by pulled(). names() reads only the real rows, skipping the list's header and
 * footer. elevenFollowings() seeds eleven follows on the server before the screen opens, so that
 * paging has a second page.
 */
package com.mibezo.c.activity;

import static com.mibezo.c.activity.WaiterProfileJobsTest.next;
import static com.mibezo.c.activity.WaiterProfileJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mibezo.c.R;
import com.mibezo.c.StandIn;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The followings list (FollowingsListActivity) and a waiter's comments (CommentActivity). */
@RunWith(RobolectricTestRunner.class)
public class FollowingsAndCommentsJobsTest {
	@Before
	public void setUp() throws Exception {
		// Runs before every test, so every activity and direct call in a test finds StandIn
		// started.
		StandIn.start();
	}

	/** Runs the lists' delayed pull-to-refresh / load-more, then their requests. */
	static void pulled() {
		// Advances the main looper's clock instead of waiting in real time, so the lists' delayed
		// callbacks run at once; StandIn.idle() then lets the requests those callbacks sent
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		StandIn.idle();
	}

	static List<String> names(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Example: a count of 5 (header, three rows, footer) reads positions 1 to 3. A list with
		// only header and footer (count 2) gives an empty result.
		for (int i = 1; i < a.getCount() - 1; i++) // past the header, before the footer
			out.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
		return out;
	}

	static JsonObject followings(String mid) throws Exception {
		// Reads the server's copy of a customer's followings with the current login's token, so a
		// test can compare the screen with what was really stored.
		return StandIn.call("GET", "/customers/" + mid + "/followings", GlobalCacheUtils.getGlobalToken().token, null);
	}

	@Test
	public void followingsShowTheirCountOpenAProfileAndDeleteTheSwipedRow() throws Exception {
		// Customer 1001 logs in, whose three follows the list must show.
		StandIn.loginAs("13800000001", "123456");
		FollowingsListActivity f = Robolectric.buildActivity(FollowingsListActivity.class).setup().get();
		StandIn.idle();
		assertEquals("3名", text(f, R.id.tv_followings_count));
		ListView list = (ListView) f.findViewById(R.id.lv_followings_list);
		assertEquals("[李师傅, Lily, 小雅]", names(list, R.id.name).toString());
		// Positions count the header at 0, so position 2 is the second row, Lily, whose profile
		// carries id 2009.
		list.performItemClick(null, 2, 0);
		assertEquals("2009", next(f, JsInfoWithRefreshActivity.class).getStringExtra("id"));

		// the list recycles the first row for the third; its menu deletes the third's follow
		View row = list.getAdapter().getView(1, null, list);
		// Passing the first row's view as convertView makes the adapter rebind it to position 3.
		// The later assertions show that the menu deletes the third follow, not the first.
		row = list.getAdapter().getView(3, row, list);
		row.findViewById(R.id.ll_menu).performClick();
		// The delete and the count refresh arrive asynchronously, so the test waits for the count
		// to read 2 instead of idling once.
		StandIn.idleUntil(() -> "2名".equals(text(f, R.id.tv_followings_count)));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[李师傅, Lily]", names(list, R.id.name).toString());
		// The server also holds two follows now, and 2014 remains first.
		assertEquals(2, followings("1001").getAsJsonArray("list").size());
		assertEquals("2014", followings("1001").getAsJsonArray("list").get(0).getAsJsonObject().get("mid").getAsString());
	}

	@Test
	public void anEmptyListsNoDataGoesWhenARefreshBringsFollows() throws Exception {
		// Customer 1002 starts without follows, so the no-data layout shows.
		StandIn.loginAs("13800000002", "123456");
		FollowingsListActivity f = Robolectric.buildActivity(FollowingsListActivity.class).setup().get();
		StandIn.idle();
		assertEquals(View.VISIBLE, f.findViewById(R.id.no_data_layout).getVisibility());
		// The follow is added on the server directly, not through the screen, so only the refresh
		// can bring it in.
		StandIn.call("POST", "/customers/1002/followings", GlobalCacheUtils.getGlobalToken().token, "waiter_id=2005");
		f.onRefresh();
		pulled();
		assertEquals("[大刚]", names((ListView) f.findViewById(R.id.lv_followings_list), R.id.name).toString());
		assertEquals(View.GONE, f.findViewById(R.id.no_data_layout).getVisibility());
	}

	/** The followings of a customer who follows 2001 to 2011, a page and one more. */
	static ActivityController<FollowingsListActivity> elevenFollowings() throws Exception {
		StandIn.loginAs("13800000002", "123456");
		// Eleven follows are posted, one more than the page the comment above counts.
		for (int mid = 2011; mid >= 2001; mid--)
			StandIn.call("POST", "/customers/1002/followings", GlobalCacheUtils.getGlobalToken().token, "waiter_id=" + mid);
		ActivityController<FollowingsListActivity> c = Robolectric.buildActivity(FollowingsListActivity.class).setup();
		StandIn.idle();
		return c;
	}

	@Test
	public void aDeleteThenAnEmptyLastPageKeepTheRowsThatRemain() throws Exception {
		FollowingsListActivity f = elevenFollowings().get();
		ListView list = (ListView) f.findViewById(R.id.lv_followings_list);
		// Deletes the follow in the first row through its menu, leaving ten follows on the server.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_menu).performClick();
		StandIn.idleUntil(() -> "10名".equals(text(f, R.id.tv_followings_count)));
		f.onLoadMore(); // the second page is empty now
		pulled();
		// All ten rows remain, so an empty last page must not clear rows that were already loaded.
		assertEquals(10, names(list, R.id.name).size());
	}

	@Test
	public void scrollingAfterAPullWhileOfflineAndLeavingWithAPullPendingDoNotCrash() throws Exception {
		ActivityController<FollowingsListActivity> c = elevenFollowings();
		// With the server stopped, the pull's request fails and a toast reports it.
		StandIn.server.stop(); // no connection
		ListView list = (ListView) c.get().findViewById(R.id.lv_followings_list);
		// A drag downward from near the top of the list is the pull-to-refresh gesture.
		drag(list, 10, 400);
		pulled();
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		drag(list, 300, 0); // up the list
		drag(list, 10, 400);
		c.pause().stop().destroy(); // before the pull's reload
		// Runs the pull's delayed reload after the activity is destroyed. The test passes as long
		// as nothing throws.
		pulled();
	}

	/** Drags a finger over the list from y to toY and lets go. */
	static void drag(ListView list, int y, int toY) {
		// All event times are offsets from one base time t. DOWN is at t, four MOVEs are 50 ms
		// apart, and UP is at t+250.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 4; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, y + (toY - y) * i / 4, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, toY, 0));
		// Gives the list 100 ms of looper time to run what the gesture posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static CommentActivity comments(String jid, String sex) {
		// jid picks the waiter and js_sex picks the wording of the no-data message.
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("jid", jid).putExtra("js_sex", sex)).setup().get();
		StandIn.idle();
		return c;
	}

	static int star(View row, int id) {
		// getCreatedFromResId returns the drawable resource the image was made from, so stars can
		// be compared with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void commentsPageWithStarsAndPhotos() {
		// Waiter 2026 has more comments than one page holds, so both paging and the rows can be
		// checked.
		CommentActivity c = comments("2026", "female");
		ListView list = (ListView) c.findViewById(R.id.listView);
		assertEquals(View.GONE, c.findViewById(R.id.no_data_bg).getVisibility());
		assertEquals(10, names(list, R.id.name).size());
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("顾客1", ((TextView) first.findViewById(R.id.name)).getText().toString());
		// The fifth service star is filled and the fifth environment star is grey, so the two
		// ratings are drawn separately.
		assertEquals(R.drawable.middle_star, star(first, R.id.serve_level5));
		assertEquals(R.drawable.middle_star_gray, star(first, R.id.pace_environment5));
		// Tapping the first row's second thumbnail opens the pager at the second of two photos.
		first.findViewById(R.id.pic1).performClick();
		Intent i = next(c, ImagePagerActivity.class);
		assertEquals("2/2", text(Robolectric.buildActivity(ImagePagerActivity.class, i).setup().get(), R.id.indicator));
		((ImageView) first.findViewById(R.id.pic)).setImageResource(R.drawable.middle_star); // an avatar shown
		View recycled = list.getAdapter().getView(2, first, list); // for a comment without one
		// Binding a comment without an avatar must put back default_img. Otherwise the recycled
		// view would still show the previous avatar.
		assertEquals(R.drawable.default_img, shadowOf(((ImageView) recycled.findViewById(R.id.pic)).getDrawable()).getCreatedFromResId());

		c.onLoadMore();
		pulled();
		// Index 10 is the eleventh name, the first row that load-more brought in.
		assertEquals("顾客11", names(list, R.id.name).get(10));
		assertEquals(View.GONE, c.findViewById(R.id.xlistview_footer_content).getVisibility()); // the last page ends paging
	}

	@Test
	public void pullToRefreshReloadsTheFirstPage() {
		CommentActivity c = comments("2026", "female");
		// A refresh must replace the loaded rows, not add to them: there are still ten, starting
		// again from the first comment.
		c.onRefresh();
		pulled();
		ListView list = (ListView) c.findViewById(R.id.listView);
		assertEquals(10, names(list, R.id.name).size());
		assertEquals("顾客1", names(list, R.id.name).get(0));
	}

	@Test
	public void scrollingCommentsAfterAPullWhileOfflineDoesNotCrash() {
		CommentActivity c = comments("2026", "female");
		StandIn.server.stop(); // no connection
		ListView list = (ListView) c.findViewById(R.id.listView);
		drag(list, 10, 400);
		pulled();
		// Passes if scrolling back after the failed pull throws nothing.
		drag(list, 300, 0); // up the list
	}

	@Test
	public void aWaiterWithoutCommentsIsNamedByGender() {
		// Waiter 2011 has no comments, and with js_sex male the message uses the male pronoun.
		CommentActivity c = comments("2011", "male");
		assertEquals(View.VISIBLE, c.findViewById(R.id.no_data_bg).getVisibility());
		assertEquals("抱歉，他还没有评价哦", text(c, R.id.tv_no_data));
	}
}

/*
 * Robolectric tests for three tabbed screens of waiter lists: waiters by genre, recommended
 * waiters and waiters at one address. For each tab, the expected names are fetched straight from
 * the server with the query the screen should send, then compared with the names its ListView rows
 * show. setUp fixes the device location through a system property and empties the fragments'
 * static lists, since those would otherwise carry rows from one test into the next. later,
 * loadMore and pullToRefresh move the paused main looper's clock on and then idle, so delayed
 * requests run and their answers land before anything is asserted.
 */
package com.mibezo.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.mibezo.c.R;
import com.mibezo.c.StandIn;
import com.mibezo.c.fragment.JsFragment;
import com.mibezo.c.fragment.RecommendedJsListFragment;
import com.mibezo.c.fragment.SearchJsFragment;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.model.Js;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Waiters by genre, recommended waiters and waiters at one address: lists, tabs, paging, refresh. */
@RunWith(RobolectricTestRunner.class)
public class WaiterListsTest {
	/** The device's position (near 兰亭SPA会所): the location stand-in's fix. */
	static final String HERE = "39.9338,116.4540";
	/**
	 * Passed to SameStoreWaiterActivity as its "name" extra, and queried as the keyword "address:"
	 * plus this text.
	 */
	static final String STORE3 = "北京市海淀区中关村大街27号";

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// The first two fields of the property are HERE's latitude and longitude, which is why the
		// expected distance queries carry lat=39.9338 and lng=116.4540.
		System.setProperty("baidu.location", HERE + ",北京,朝阳区,三里屯路");
		// static lists outlive a test's screens
		JsFragment.listData_distance.clear();
		JsFragment.listData_hot.clear();
		JsFragment.listData_good.clear();
		RecommendedJsListFragment.listData_all.clear();
		RecommendedJsListFragment.listData_hot.clear();
		SearchJsFragment.listData_liveness.clear();
		SearchJsFragment.listData_hot.clear();
		SearchJsFragment.listData_distance.clear();
	}

	/** Runs the frozen clock on by ms, then waits for the answers. */
	static void later(long ms) {
		// idleFor advances the main looper's clock and runs any tasks posted with a delay up to
		// that time; StandIn.idle then waits for the answers they asked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		StandIn.idle();
	}

	/** The names the list's rows show. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Header and footer views are skipped, so only waiter rows are read; each row is built
		// fresh with a null convertView.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		return names;
	}

	/** The names of the waiters the server answers for GET /waiters?query. */
	static List<String> server(String query) throws Exception {
		List<String> names = new ArrayList<String>();
		// No token is sent: the waiter lists are fetched without a login.
		for (JsonElement js : StandIn.call("GET", "/waiters?" + query, null, null).getAsJsonArray("list"))
			names.add(js.getAsJsonObject().get("nickname").getAsString());
		return names;
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The list of tab i of a tab pager screen. */
	static ListView tab(FragmentActivity screen, int i) {
		return (ListView) screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i).getView().findViewById(R.id.listView);
	}

	static View footer(ListView list) {
		// The last adapter item is the load-more footer.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Taps the load-more footer and waits for the page. */
	static void loadMore(ListView list) {
		footer(list).performClick();
		later(2000);
	}

	/** Pulls the list down from its top and lets go, then waits for the reload. */
	static void pullToRefresh(ListView list) {
		// The touch goes down at y 10, is dragged to 200 and then 400, and is let go at 400, a 390
		// px pull from the top; later(2000) gives the reload time to finish.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
		later(2000);
	}

	/** Taps row i (0 = first waiter) and returns the profile screen it starts. */
	static Intent tap(ListView list, int i) {
		// The index is shifted past the header views, so 0 is always the first waiter.
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The list's context is the screen that owns it, whose next started intent is the profile.
		Intent started = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(JsInfoWithRefreshActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	static JListActivity genreList(int index) {
		JListActivity screen = Robolectric.buildActivity(JListActivity.class,
				new Intent().putExtra("index", index)).setup().get();
		StandIn.idle();
		// the fragments ask again once the location fix has come (checked after 3.5 s)
		later(3500);
		return screen;
	}

	@Test
	public void genreListShowsThatGenresWaitersNearestFirstAndARowOpensItsProfile() throws Exception {
		JListActivity screen = genreList(0);
		assertEquals("足疗", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		ListView list = tab(screen, 0);
		// The nearest tab must match the distance order for this genre on page 1 at HERE's
		// position.
		List<String> nearest = server("genre_id=1&city_id=1&orderby=distance&page=1&lat=39.9338&lng=116.4540");
		assertEquals(nearest, names(list));
		assertEquals("小雨", nearest.get(0));
		// The profile is told which waiter to show through the "id" extra.
		assertEquals("2012", tap(list, 0).getStringExtra("id"));
	}

	@Test
	public void eachGenreTabShowsItsOwnOrder() throws Exception {
		JListActivity screen = genreList(0);
		// good_rate moves the pager to tab 2; tabs 1 and 2 are then checked against the book_times
		// and fav_rate orders.
		screen.findViewById(R.id.good_rate).performClick();
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals(server("genre_id=1&city_id=1&orderby=book_times&page=1"), names(tab(screen, 1)));
		assertEquals(server("genre_id=1&city_id=1&orderby=fav_rate&page=1"), names(tab(screen, 2)));
	}

	@Test
	public void genreListLoadsPageTwoStopsAtAShortPageAndRefreshStartsOverAtPageOne() throws Exception {
		ListView list = tab(genreList(0), 0);
		List<String> page1 = names(list);
		// A full page holds 10 waiters.
		assertEquals(10, page1.size());

		loadMore(list);
		List<String> both = new ArrayList<String>(page1);
		both.addAll(server("genre_id=1&city_id=1&orderby=distance&page=2&lat=39.9338&lng=116.4540"));
		// Page two holds a single waiter, 10 + 1 = 11, so it is short and the last page.
		assertEquals(11, both.size());
		assertEquals(both, names(list));
		// a page of fewer than 10 rows is the last: the footer no longer loads
		assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
		assertFalse(footer(list).hasOnClickListeners());

		pullToRefresh(list);
		// The refresh drops the page 2 row and shows page 1 again.
		assertEquals(page1, names(list));
		loadMore(list); // the refresh started over, so page 2 loads again
		assertEquals(both, names(list));
	}

	@Test
	public void recommendedListShowsTheRecommendedWaitersPerTab() throws Exception {
		RecommendedJsListActivity screen = Robolectric.buildActivity(RecommendedJsListActivity.class,
				new Intent().putExtra("index", 0)).setup().get();
		StandIn.idle();
		assertEquals("推荐技师", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		ListView all = tab(screen, 0);
		// The recommended query carries no location.
		assertEquals(server("is_recommended=1&city_id=1&page=1"), names(all));
		// the hot tab asks for genre 4
		screen.findViewById(R.id.hot).performClick();
		assertEquals(server("is_recommended=1&city_id=1&genre_id=4&page=1"), names(tab(screen, 2)));
		assertEquals("2014", tap(tab(screen, 2), 0).getStringExtra("id"));
	}

	@Test
	public void recommendedListStopsAtAShortPageAndRefreshStartsOverAtPageOne() throws Exception {
		// Tab 0 is looked up as soon as setup returns, and idle then lets its first page arrive.
		ListView all = tab(Robolectric.buildActivity(RecommendedJsListActivity.class, new Intent().putExtra("index", 0)).setup().get(), 0);
		StandIn.idle();
		List<String> page1 = names(all);
		loadMore(all);
		List<String> two = names(all);
		// Two full pages give 10 + 10 = 20 rows.
		assertEquals(20, two.size());
		loadMore(all);
		assertEquals(21, names(all).size()); // a short page: the footer no longer loads
		assertFalse(footer(all).hasOnClickListeners());

		pullToRefresh(all);
		assertEquals(page1, names(all));
		loadMore(all);
		assertEquals(two, names(all));
	}

	static SameStoreWaiterActivity sameStore() {
		SameStoreWaiterActivity screen = Robolectric.buildActivity(SameStoreWaiterActivity.class,
				new Intent().putExtra("name", STORE3)).setup().get();
		StandIn.idle();
		return screen;
	}

	@Test
	public void aLivenessFirstPageLeavesTheDistanceListAlone() {
		// A bare Activity only gives getJsListInfo a context; a liveness request for page 1 must
		// not empty listData_distance, which holds the one row added here.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		JsFragment.listData_distance.add(new Js());
		HttpHelper.getJsListInfo(screen, new Handler(Looper.getMainLooper()), 1, null, null, null, null, "liveness", "39.9338", "116.4540");
		StandIn.idle();
		assertEquals(1, JsFragment.listData_distance.size());
	}

	@Test
	public void sameStoreListsThatAddressesWaitersUnderEachOfItsFourTabs() throws Exception {
		SameStoreWaiterActivity screen = sameStore();
		// q ends in "orderby=", so each tab's order is appended to the same address query.
		String q = "keyword=" + enc("address:" + STORE3) + "&page=1&lat=39.9338&lng=116.4540&orderby=";
		assertEquals(server(q + "last_active_time"), names(tab(screen, 0)));
		// That address has six waiters.
		assertEquals(6, names(tab(screen, 0)).size());
		screen.findViewById(R.id.distance).performClick();
		// The distance tab is pager index 3.
		assertEquals(3, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals(server(q + "distance"), names(tab(screen, 3)));
		assertEquals(server(q + "book_times"), names(tab(screen, 1)));
		assertEquals("2014", tap(tab(screen, 1), 0).getStringExtra("id"));
	}

	@Test
	public void sameStoreRefreshReloadsPageOne() throws Exception {
		ListView hot = tab(sameStore(), 1);
		assertEquals("李师傅", names(hot).get(0));
		// The count is read from a freshly built row view, both here and after the refresh, since
		// a view built earlier keeps its old text.
		TextView count = (TextView) hot.getAdapter().getView(1, null, hot).findViewById(R.id.count);
		assertEquals("接单：301", count.getText().toString());
		// the customer cancels his accepted booking with 李师傅
		String token = StandIn.call("POST", "/customers/token/mobile", null, "mobile=13800000001&password=123456")
				.get("token").getAsString();
		// Cancelling the booking that 李师傅 had accepted lowers his count from 301 to 300, which the
		// refresh must show.
		StandIn.call("POST", "/customers/1001/orders/5003/booked_state", token, "booked_state=cancel");

		pullToRefresh(hot);
		// The refresh reloads page 1 without adding or losing rows.
		assertEquals(6, names(hot).size());
		count = (TextView) hot.getAdapter().getView(1, null, hot).findViewById(R.id.count);
		assertEquals("接单：300", count.getText().toString());
	}
}

/*
 * Robolectric checks of the home screen against the test server's sample data, which is restarted
 * before each test. homeContent waits for the grid and the pager to fill and reads what they show.
 * The first test compares that with the server's banners and promos and then taps a promo. The
 * second refills BannerWidget to check that a refill stops the earlier rotation task and that an
 * empty list keeps the banners on screen.
 */
package com.mibezo.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.activity.JsInfoWithRefreshActivity;
import com.mibezo.c.activity.MainActivity;
import com.mibezo.c.model.Banner;
import com.mibezo.c.widget.BannerWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/** What the launched home screen holds: the banner titles in page order, then the promo names. */
	static List<List<String>> homeContent(MainActivity home) {
		GridView grid = (GridView) home.findViewById(R.id.gv_photos);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		// Both adapters are filled from server answers, so the looper runs until no request is
		// pending and both views have content.
		StandIn.idleUntil(() -> grid.getAdapter().getCount() > 0 && pager.getAdapter() != null);
		List<String> banners = new ArrayList<String>(), promos = new ArrayList<String>();
		int dots = ((LinearLayout) home.findViewById(R.id.dotsLayout)).getChildCount();
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
		// The dots row holds one dot per banner, and the pages are read from the current item
		// onward, so the list starts with the page on screen.
		for (int i = 0; i < dots; i++)
			banners.add(pages.getItem(pager.getCurrentItem() + i).getArguments().getString("title"));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh cell for that position.
			View cell = grid.getAdapter().getView(i, null, grid);
			promos.add(((TextView) cell.findViewById(R.id.tv_photos_item)).getText().toString());
		}
		return Arrays.asList(banners, promos);
	}

	@Test
	public void homeShowsTheServersBannersAndPromosAndAPromoOpensItsWaiter() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<List<String>> content = homeContent(home);
		assertEquals(Arrays.asList("新用户专享", "SPA季"), content.get(0));
		assertEquals(Arrays.asList("小雅", "Lily", "李师傅"), content.get(1));

		GridView grid = (GridView) home.findViewById(R.id.gv_photos);
		// Taps the second cell; the screen it starts must carry that promo's id from the sample
		// data.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(JsInfoWithRefreshActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("2009", started.getStringExtra("id"));
	}

	static Banner banner(String title) {
		Banner b = new Banner();
		b.title = title;
		b.image_url = "";
		return b;
	}

	@Test
	public void refilledBannersRunOnOneTimerAndAnEmptyRefillKeepsThem() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		homeContent(home);
		TimerTask first = BannerWidget.task;
		BannerWidget.getInstance().fillData(Arrays.asList(banner("春季"), banner("夏季")));
		// TimerTask.cancel returns false for a task that is already cancelled, so the refill had
		// stopped the first rotation.
		assertFalse(first.cancel()); // the first rotation was stopped already
		BannerWidget.getInstance().fillData(new ArrayList<Banner>());
		BannerWidget.cancelTask(); // the user swipes on, as the timer would
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		StandIn.idle();
		// One swipe from the current page puts the second banner first, so this reversed pair
		// shows that the empty refill kept both banners.
		assertEquals(Arrays.asList("夏季", "春季"), homeContent(home).get(0));
	}
}

/*
 * Robolectric tests of waiter search across three screens: SearchGlobalActivity (suggestions while
 * typing, a kept history, a place picked on the map), SearchResultActivity (the list of waiters
 * for a key) and SearchActivity (lookup by code). Each test builds a screen, drives its views,
 * lets StandIn run pending work with idle, then checks either the views or the Intent the screen
 * started. Expected lists are fetched from the StandIn server with the query the app is expected
 * to send, so the app's rows are compared with the server's answer, and fixed counts guard against
 * both being empty. The helpers enc, server, names, footer and tap come from WaiterListsTest.
 */
package com.mibezo.c.activity;

import static com.mibezo.c.activity.WaiterListsTest.enc;
import static com.mibezo.c.activity.WaiterListsTest.footer;
import static com.mibezo.c.activity.WaiterListsTest.names;
import static com.mibezo.c.activity.WaiterListsTest.server;
import static com.mibezo.c.activity.WaiterListsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.mibezo.c.R;
import com.mibezo.c.StandIn;

import newx.app.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Global search with suggestions and history, its results, and the older search by code. */
@RunWith(RobolectricTestRunner.class)
public class WaiterSearchTest {
	@Before
	public void setUp() throws Exception {
		// Set in setUp so every screen built later sees it from creation; the value joins
		// WaiterListsTest.HERE with a city, a district and a street, comma-separated.
		StandIn.start();
		System.setProperty("baidu.location", WaiterListsTest.HERE + ",北京,朝阳区,三里屯路");
	}

	/** The texts of a list's rows (suggestions, history). */
	static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// Each row is built through the adapter's getView with no recycled view, so rows that are
		// not laid out on screen are read too; id picks the TextView inside a row, R.id.item for
		// suggestions and R.id.search_name for history.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}

	static SearchGlobalActivity searchScreen() {
		// setup() takes the activity through create, start, resume and visible, so its views and
		// listeners exist before the test types.
		return Robolectric.buildActivity(SearchGlobalActivity.class).setup().get();
	}

	@Test
	public void typingShowsSuggestionsAndASearchOpensItsResults() throws Exception {
		SearchGlobalActivity screen = searchScreen();
		((EditText) screen.findViewById(R.id.et_header_search)).setText("小");
		// Typing starts the suggestion request; idle lets it answer before the list is read.
		StandIn.idle();
		ListView suggestions = (ListView) screen.findViewById(R.id.search_result_listView);
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		List<String> expected = new ArrayList<String>();
		// The expected suggestions are the server's own list for the same keyword, in the same
		// order.
		for (JsonElement s : StandIn.call("GET", "/autocomplete/customer?city_id=1&keyword=" + enc("小"), null, null)
				.getAsJsonArray("list"))
			expected.add(s.getAsString());
		// Pinning the count keeps the list comparison from passing on two empty lists.
		assertEquals(9, expected.size());
		assertEquals(expected, texts(suggestions, R.id.item));

		// Clicking R.id.text submits the typed term, which arrives in SearchResultActivity as the
		// key extra.
		screen.findViewById(R.id.text).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("小", started.getStringExtra("key"));

		// The map picker is started for a result, so it is read from
		// getNextStartedActivityForResult and not from getNextStartedActivity.
		screen.findViewById(R.id.map_select_layout).performClick();
		assertEquals(BaiduMapGetPointActivity.class.getName(),
				shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aSearchIsKeptInTheHistoryUntilItIsCleared() throws Exception {
		// A term searched on one screen must appear on a newly built one, so the history outlives
		// the activity; the check after clearing shows it lives in the default SharedPreferences
		// under searchString.
		SearchGlobalActivity first = searchScreen();
		((EditText) first.findViewById(R.id.et_header_search)).setText("Lily");
		StandIn.idle();
		first.findViewById(R.id.text).performClick();

		SearchGlobalActivity screen = searchScreen();
		ListView history = (ListView) screen.findViewById(R.id.history_list);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(Arrays.asList("Lily"), texts(history, R.id.search_name));
		// performItemClick runs the item listener with a freshly built row; position 0 is the only
		// entry.
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		assertEquals("Lily", shadowOf(screen).getNextStartedActivity().getStringExtra("key"));

		screen.findViewById(R.id.clear_history_ll).performClick();
		// Clearing must empty the stored value, not only hide the list.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("searchString", ""));
		assertEquals(View.GONE, history.getVisibility());
		// typing and then emptying the field brings back no history
		EditText field = (EditText) screen.findViewById(R.id.et_header_search);
		field.setText("小");
		StandIn.idle();
		field.setText("");
		assertEquals(View.GONE, history.getVisibility());
		// The clear button hides with the list, so it is not offered over an empty history.
		assertEquals(View.GONE, screen.findViewById(R.id.clear_history_ll).getVisibility());
		// a term searched after that is listed once the field is emptied
		field.setText("Lily");
		StandIn.idle();
		screen.findViewById(R.id.text).performClick();
		field.setText("");
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(Arrays.asList("Lily"), texts(history, R.id.search_name));
	}

	/**
	 * Builds the results screen from a key extra, the same way SearchGlobalActivity starts it, and
	 * idles so the first page has answered before the caller reads the list.
	 */
	static SearchResultActivity results(String key) {
		SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("key", key)).setup().get();
		StandIn.idle();
		return screen;
	}

	@Test
	public void searchResultsListTheMatchingWaitersAndAShortPageEndsPaging() throws Exception {
		ListView list = (ListView) results("小").findViewById(R.id.listView);
		// The query the screen should send: page 1 of city 1 for the encoded keyword, with the
		// position lat 39.9338, lng 116.4540; its nine names are the expected rows.
		List<String> matching = server("city_id=1&page=1&keyword=" + enc("小") + "&lat=39.9338&lng=116.4540");
		assertEquals(9, matching.size());
		assertEquals(matching, names(list));
		// A short first page hides the footer's load-more content, so no further page is offered.
		assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
		// tap opens row 0 and returns the Intent started; its id is the first matching waiter's.
		assertEquals("2001", tap(list, 0).getStringExtra("id"));
	}

	@Test
	public void aPlacePickedOnTheMapListsTheWaitersOfItsStores() throws Exception {
		SearchGlobalActivity screen = searchScreen();
		screen.findViewById(R.id.map_select_layout).performClick();
		// receiveResult answers the map request with RESULT_OK and an address extra, as the picker
		// would; submitting then builds the key from that place.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("address", WaiterListsTest.STORE3));
		screen.findViewById(R.id.text).performClick();
		// The key is read from the Intent the search screen started, not typed, so the test uses
		// exactly what that screen sends.
		ListView list = (ListView) results(shadowOf(screen).getNextStartedActivity().getStringExtra("key"))
				.findViewById(R.id.listView);
		assertEquals(6, names(list).size());
		// The keyword reaching the server is "address:" followed by the place, URL-encoded; six
		// waiters match it.
		assertEquals(server("city_id=1&page=1&keyword=" + enc("address:" + WaiterListsTest.STORE3) + "&lat=39.9338&lng=116.4540"),
				names(list));
	}

	@Test
	public void noMatchShowsTheEmptyView() {
		// A key with no match must show no_data_bg instead of rows.
		SearchResultActivity screen = results("无此技师");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_bg).getVisibility());
	}

	@Test
	public void searchByCodeShowsThatWaiterAndOpensTheOlderProfile() {
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText search = (EditText) screen.findViewById(R.id.search);
		search.setText("10014");
		// SearchActivity searches on the keyboard's search action, so the action is fired after
		// setting the text.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// The adapter counts a row ahead of the match, so the wait is for more than one row and
		// the click below uses position 1.
		StandIn.idleUntil(() -> list.getAdapter().getCount() > 1);
		assertEquals(Arrays.asList("李师傅"), names(list));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent started = shadowOf(screen).getNextStartedActivity();
		// This path opens JsActivity with the waiter's id, not JsInfoWithRefreshActivity as the
		// other searches do.
		assertEquals(JsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("2014", started.getStringExtra("id"));
	}

	@Test
	public void closedSearchScreenIsNoLongerHeldByTheApp() throws Exception {
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().destroy().get();
		// destroy() runs onDestroy; BaseApplication's private activities list is read by
		// reflection to check the screen took itself out.
		Field f = BaseApplication.class.getDeclaredField("activities");
		f.setAccessible(true);
		assertFalse(((List<?>) f.get(RuntimeEnvironment.getApplication())).contains(screen));
	}
}

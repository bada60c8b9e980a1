/*
 * Tests of newx library rules through public calls: HttpUtils.httpGet and httpPost with map values
 * that are not strings, HttpRequest's progress listener after a cancel, JCListView's drag handling
 * away from its top, and FileUtils.getAbsoluteImagePath on media queries with no usable row. Each
 * test sets up only what its class reads: a map, a listener, touch events or a resolver cursor.
 */
package newx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.mibezo.c.StandIn;
import com.mibezo.c.data.SearchData;
import com.mibezo.c.lib.OnProgressListener;
import com.mibezo.c.widget.JCListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.OnHttpRequestListener;
import newx.component.net.OnUrlConnectionListener;
import newx.component.net.Result;
import newx.util.FileUtils;
import newx.util.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

/** Rules of the newx library classes that no job reaches, through their public methods. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@Test
	public void requestValuesNeedNotBeStrings() {
		Map<String, Object> search = new HashMap<String, Object>();
		// Integer values must still be written into the query; the answer for code 10014 holds the
		// matching waiter's name.
		search.put("code", 10014);
		search.put("page", 1);
		assertTrue(HttpUtils.httpGet(StandIn.server.serviceUrl() + "/waiters", search, (OnUrlConnectionListener) null, "").contains("李师傅"));
		Map<String, Object> login = new HashMap<String, Object>();
		login.put("mobile", "13800000001");
		// The password as an int still logs in, so the body holds a token.
		login.put("password", 123456);
		assertTrue(HttpUtils.httpPost(StandIn.server.serviceUrl() + "/customers/token/mobile", login, (OnUrlConnectionListener) null, "").contains("token"));
	}

	@Test
	public void cancelledRequestStillEndsTheProgress() {
		final boolean[] shown = { false };
		// The listener marks whether progress shows; it is removed in finally because getInstance
		// returns a shared HttpRequest.
		HttpRequest.getInstance().setProgressListener(new OnProgressListener() {
			public void showProgress(Context context) {
				shown[0] = true;
			}

			public void hideProgress() {
				shown[0] = false;
			}
		});
		try {
			HttpRequest.getInstance().get(app, StandIn.server.serviceUrl() + "/waiters", SearchData.class, new OnHttpRequestListener() {
				public void onRequestFinish(Result result) {
				}

				public void onNoResponse(String tag) {
				}
			}, false);
			// Progress shows as soon as the request starts, before any answer.
			assertTrue(shown[0]);
			HttpRequest.getInstance().cancel();
			StandIn.idleUntil(() -> !shown[0]);
		} finally {
			HttpRequest.getInstance().setProgressListener(null);
		}
	}

	@Test
	public void dragDownFromMidListStartsNoRefresh() {
		JCListView list = new JCListView(app, null);
		final int[] loads = { 0 };
		list.setOnLoadListener(position -> loads[0]++);
		// Called first so the list is away from its top when the drag begins.
		list.onLoadMore(5, 3, 20);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			list.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 100 : 1000, 0));
		assertEquals(0, loads[0]);
	}

	@Test
	public void mediaQueriesWithoutRowsGiveNoPath() {
		ResolveInfo documents = new ResolveInfo();
		documents.providerInfo = new ProviderInfo();
		documents.providerInfo.authority = "com.android.providers.media.documents";
		// Registering a documents provider for the media authority makes DocumentsContract treat
		// the Uri as a document, so the path lookup queries the media rows.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A5");
		shadowOf(app.getContentResolver()).setCursor(picked, cursor());
		// A cursor with no rows gives the empty string.
		assertEquals("", FileUtils.getAbsoluteImagePath(app, picked));
		shadowOf(app.getContentResolver()).setCursor(picked, cursor(new Object[] { null, "image:5" })); // no row has id 5
		assertTrue(TextUtils.isEmpty(FileUtils.getAbsoluteImagePath(app, picked)));
	}

	/**
	 * Each row gives _data then document_id, in the order set by setColumnNames.
	 */
	private static RoboCursor cursor(Object[]... rows) {
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList("_data", "document_id"));
		c.setResults(rows);
		return c;
	}
}

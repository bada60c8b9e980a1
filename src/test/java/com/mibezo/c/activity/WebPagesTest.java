/*
 * Robolectric tests of the app's WebView screens: BannerBrowseActivity, which loads a page and,
 * once shown, passes the login token into it with a javascript: setToken call and an "android"
 * JavaScript interface; AppUnionBrowseActivity, which shows the user agreement with shares; and
 * AgreementActivity. The tests read the WebView's shadow for the last loaded URL and the attached
 * interface, drive the WebViewClient and the back key as a page would, and check shares through
 * fields the share classes record (lastReq, lastShareParams, lastEventId). The second test shows
 * the bridge follows the page in view: it is present on the app's own page and absent on any
 * outside one.
 */
package com.mibezo.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.mibezo.c.R;
import com.mibezo.c.StandIn;
import com.mibezo.c.lib.JavaScriptObject;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.util.Urls;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.stat.StatService;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The in-app web pages: banner page with its token bridge, links and shares; app-union page; agreement. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	static ShadowWebView web(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id));
	}

	/**
	 * Opens the share dialog from R.id.text and presses one choice in the latest dialog:
	 * tv_sharwxf goes to the timeline, tv_shareqq to QQ and tv_sharwx to a single chat, as the
	 * assertions after each call show.
	 */
	static void share(Activity a, int choice) {
		AccountJobsTest.click(a, R.id.text);
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	@Test
	public void bannerPageOpensWithTheTokenFollowsInPageLinksAndShares() throws Exception {
		StandIn.loginAs("13800000001", "123456");
		// The page is served by the StandIn server under /pages in place of /api.
		String page = StandIn.server.serviceUrl().replace("/api", "/pages/banners/1.html");
		// Only create() runs at first, so the plain page load can be seen before any token is
		// sent.
		ActivityController<BannerBrowseActivity> opening = Robolectric.buildActivity(BannerBrowseActivity.class,
				new Intent().putExtra("bannerUri", page).putExtra("title", "新用户专享")).create();
		BannerBrowseActivity banner = opening.get();
		ShadowWebView web = web(banner, R.id.wv_news_detail);
		assertEquals(page, web.getLastLoadedUrl());
		// Going on through start, resume and visible replaces the last URL with a setToken call
		// carrying the current global token.
		opening.start().resume().visible();
		assertEquals("javascript:setToken('" + GlobalCacheUtils.getGlobalToken().token + "')", web.getLastLoadedUrl());
		assertTrue(web.getJavascriptInterface("android") instanceof JavaScriptObject);
		assertEquals("新用户专享", AccountJobsTest.text(banner, R.id.title));

		web.getWebViewClient().shouldOverrideUrlLoading((WebView) banner.findViewById(R.id.wv_news_detail), "facelikec:///waiters/2001");
		assertEquals("2001", AccountJobsTest.started(banner, JsInfoWithRefreshActivity.class).getStringExtra("id"));

		share(banner, R.id.tv_sharwxf);
		// The timeline share also reports a stat event with id c_01.
		assertEquals("c_01", StatService.lastEventId);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, IWXAPI.lastReq.scene);
		assertEquals("新用户专享", IWXAPI.lastReq.message.title);
		share(banner, R.id.tv_shareqq);
		// The QQ share links to the page itself, not to the setToken URL that was loaded last.
		assertEquals(page, Tencent.lastShareParams.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		download(banner, R.id.wv_news_detail); // the banner page's own download listener
	}

	/** A download that no installed app opens leaves the page open. */
	static void download(Activity a, int id) {
		// checkActivities(true) makes startActivity fail when nothing resolves the Intent, as when
		// no app opens an APK; the screen must handle that and stay open rather than finish.
		shadowOf(a.getApplication()).checkActivities(true);
		// The arguments are URL, user agent, content disposition, MIME type and content length.
		web(a, id).getDownloadListener().onDownloadStart("https://download.example/app.apk", "", "",
				"application/vnd.android.package-archive", 0);
		assertFalse(a.isFinishing());
	}

	@Test
	public void theTokenBridgeStaysWithTheAppsOwnPages() throws Exception {
		StandIn.loginAs("13800000001", "123456");
		String page = StandIn.server.serviceUrl().replace("/api", "/pages/banners/1.html"), news = "https://news.example/c/1.html";
		ActivityController<BannerBrowseActivity> banner = Robolectric.buildActivity(BannerBrowseActivity.class,
				new Intent().putExtra("bannerUri", page)).setup();
		WebView view = (WebView) banner.get().findViewById(R.id.wv_news_detail);
		ShadowWebView web = shadowOf(view);
		web.pushEntryToHistory(page); // the history a WebView keeps of the pages it shows
		web.getWebViewClient().shouldOverrideUrlLoading(view, news); // a link out of the banner page
		web.pushEntryToHistory(news);
		assertEquals(news, web.getLastLoadedUrl());
		// Following the outside link removes the bridge at once.
		assertNull(web.getJavascriptInterface("android"));
		// On the banner page a resume sends setToken, as the first test shows; here the outside
		// page is current, so the last URL must stay unchanged.
		banner.pause().resume();
		assertEquals(news, web.getLastLoadedUrl()); // no setToken into it
		download(banner.get(), R.id.wv_news_detail); // the link's download listener
		web.getWebViewClient().shouldOverrideUrlLoading(view, page); // and back
		web.pushEntryToHistory(page);
		assertTrue(web.getJavascriptInterface("android") instanceof JavaScriptObject);
		// onKeyDown with KEYCODE_BACK steps the WebView one entry back in its history, and the
		// bridge is set for the page reached.
		banner.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(news, view.getOriginalUrl()); // Back returns to the outside page without the bridge
		assertNull(web.getJavascriptInterface("android"));
		AccountJobsTest.click(banner.get(), R.id.back); // and the back view to the banner page with it
		assertEquals(page, view.getOriginalUrl());
		assertTrue(web.getJavascriptInterface("android") instanceof JavaScriptObject);

		BannerBrowseActivity outside = Robolectric.buildActivity(BannerBrowseActivity.class, // a scanned code's link
				new Intent().putExtra("bannerUri", news)).setup().get();
		// A screen opened straight at an outside URL never gets the bridge and loads the URL as
		// given.
		assertNull(web(outside, R.id.wv_news_detail).getJavascriptInterface("android"));
		assertEquals(news, web(outside, R.id.wv_news_detail).getLastLoadedUrl());
	}

	@Test
	public void loginsAgreementOpensInTheAppUnionPageAndRegistersInTheAgreementScreen() {
		LoginActivity login = AccountJobsTest.open(LoginActivity.class, null);
		// The union screen is built from the Intent the login screen started, so it loads from
		// that screen's own extras.
		AccountJobsTest.click(login, R.id.agreement);
		AppUnionBrowseActivity union = AccountJobsTest.open(AppUnionBrowseActivity.class,
				AccountJobsTest.started(login, AppUnionBrowseActivity.class));
		assertEquals(Urls.AGREEMENTURL, web(union, R.id.wv_news_detail).getLastLoadedUrl());
		// The agreement URL must be on the loopback address, so the tests never load a public
		// site.
		assertTrue(Urls.AGREEMENTURL.startsWith("http://127.0.0.1:"));
		assertEquals("7点钟用户协议", AccountJobsTest.text(union, R.id.title));
		share(union, R.id.tv_sharwx);
		// The single-chat share sends the agreement URL as its webpage.
		assertEquals(SendMessageToWX.Req.WXSceneSession, IWXAPI.lastReq.scene);
		assertEquals(Urls.AGREEMENTURL, IWXAPI.lastReq.message.mediaObject.webpageUrl);
		download(union, R.id.wv_news_detail);

		RegisterActivity register = AccountJobsTest.open(RegisterActivity.class, new Intent());
		// Registration reaches the agreement through the separate AgreementActivity, whose
		// R.id.webview loads the same URL.
		AccountJobsTest.click(register, R.id.serve);
		AgreementActivity agreement = AccountJobsTest.open(AgreementActivity.class,
				AccountJobsTest.started(register, AgreementActivity.class));
		assertEquals(Urls.AGREEMENTURL, web(agreement, R.id.webview).getLastLoadedUrl());
	}
}

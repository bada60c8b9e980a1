/*
 * Tests of two routers: CodeScanUriResolveToJump.parseCodeScanUri, which turns a scanned string
 * into a started screen, a browser offer, a refusal or a text screen, and
 * UriResolveToJump.uriResolve, which maps a link clicked in a WebView to an app screen or loads it
 * in that WebView. Both are driven from a plain Activity built in setUp, and started reads back
 * the next Intent it launched as "ShortName extra", so one string checks both the target and its
 * argument. The cases use /capi/ paths for customer codes, a /wapi/ path for a staff code and bare
 * paths for in-page links.
 */
package com.mibezo.c.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.activity.BannerBrowseActivity;
import com.mibezo.c.activity.CouponDetailsActivity;
import com.mibezo.c.activity.JsInfoWithRefreshActivity;
import com.mibezo.c.activity.LoginActivity;
import com.mibezo.c.zxing.CodeScanOtherTextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What a scanned code opens (parseCodeScanUri) and where an in-page link goes (uriResolve). */
@RunWith(RobolectricTestRunner.class)
public class ScannedCodeJobsTest {
	private Activity scanner;

	@Before
	public void setUp() {
		// A bare Activity serves as the scanning screen: its shadow records what the routers start
		// and whether they finish it.
		scanner = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The screen a scan or a link started, as "Class extra"; "" when none. */
	private String started(String extra) {
		// getNextStartedActivity removes the Intent it returns, so each call sees only what the
		// last step started; replaceFirst drops everything up to the last dot of the class name.
		Intent i = shadowOf(scanner).getNextStartedActivity();
		return i == null ? "" : i.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + i.getStringExtra(extra);
	}

	@Test
	public void aScannedCodeOpensItsScreenTheBrowserOfferOrItsText() {
		String app = "https://go.app-host.example/capi/";
		// A /capi/waiters/ code with an id opens the refreshable waiter profile with that id.
		CodeScanUriResolveToJump.parseCodeScanUri(scanner, app + "waiters/2001");
		assertEquals(JsInfoWithRefreshActivity.class.getSimpleName() + " 2001", started("id"));
		// The target of a webview code is its link parameter, opened in BannerBrowseActivity.
		CodeScanUriResolveToJump.parseCodeScanUri(scanner, app + "webview?link=https://news.example/a");
		assertEquals(BannerBrowseActivity.class.getSimpleName() + " https://news.example/a", started("bannerUri"));
		CodeScanUriResolveToJump.parseCodeScanUri(scanner, app + "login");
		// Login carries no extra, so asking for an absent one appends "null".
		assertEquals(LoginActivity.class.getSimpleName() + " null", started("x"));
		CodeScanUriResolveToJump.parseCodeScanUri(scanner, app + "merchants/coupons/3");
		assertEquals(CouponDetailsActivity.class.getSimpleName() + " 3", started("coupon_id"));

		// A URL off the app host starts nothing at once; it shows a dialog with the URL, and
		// clicking include_root starts ACTION_VIEW on it.
		CodeScanUriResolveToJump.parseCodeScanUri(scanner, "https://shop.example/item?id=7");
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("https://shop.example/item?id=7", ((TextView) offer.findViewById(R.id.tv_text_url_comment)).getText().toString());
		offer.findViewById(R.id.include_root).performClick();
		Intent browser = shadowOf(scanner).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://shop.example/item?id=7", browser.getDataString());

		// Text that is not a URL is handed to CodeScanOtherTextActivity, which shows it unchanged.
		CodeScanUriResolveToJump.parseCodeScanUri(scanner, "WIFI:S:cafe;P:1234;;");
		Intent text = shadowOf(scanner).getNextStartedActivity();
		CodeScanOtherTextActivity shown = Robolectric.buildActivity(CodeScanOtherTextActivity.class, text).setup().get();
		assertEquals("WIFI:S:cafe;P:1234;;", ((TextView) shown.findViewById(R.id.comment)).getText().toString());
	}

	@Test
	public void aStaffCodeIsRefusedAndClosesTheScanner() {
		// A /wapi/ code is refused with an alert; its positive button finishes the scanner, and
		// idleMainLooper runs whatever the click posted before isFinishing is read.
		CodeScanUriResolveToJump.parseCodeScanUri(scanner, "http://go.app-host.example/wapi/orders/5001");
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请技师端扫一扫功能", shadowOf(refused).getMessage().toString());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void anInnerPageCodeAtTheSitesRootOpensNothing() {
		// An innersurf code at the root path starts no screen.
		CodeScanUriResolveToJump.parseCodeScanUri(scanner, "https://go.app-host.example/?innersurf=1");
		assertEquals("", started("x"));
	}

	@Test
	public void anInPageAppLinkOpensItsScreenAndAnyOtherAddressLoadsInThePage() {
		// A WebView on the scanner activity, so loads into it are recorded by its shadow.
		WebView page = new WebView(scanner);
		String app = "https://m.app-host.example";
		UriResolveToJump.uriResolve(scanner, page, app + "/waiters/2009");
		assertEquals(JsInfoWithRefreshActivity.class.getSimpleName() + " 2009", started("id"));
		UriResolveToJump.uriResolve(scanner, page, app + "/login");
		assertEquals(LoginActivity.class.getSimpleName() + " null", started("x"));
		UriResolveToJump.uriResolve(scanner, page, app + "/merchants/coupons/5");
		assertEquals(CouponDetailsActivity.class.getSimpleName() + " 5", started("coupon_id"));
		// The link parameter is URL-encoded; uriResolve loads it decoded, with its own query kept,
		// in the same page instead of a new screen.
		UriResolveToJump.uriResolve(scanner, page, app + "/webview?link=" + Uri.encode("https://news.example/b?p=1&q=2"));
		assertEquals("https://news.example/b?p=1&q=2", shadowOf(page).getLastLoadedUrl());
		UriResolveToJump.uriResolve(scanner, page, "https://news.example/c/1.html");
		assertEquals("https://news.example/c/1.html", shadowOf(page).getLastLoadedUrl());
		// None of the loads above started a screen.
		assertEquals("", started("x"));
	}

	@Test
	public void aLinkOrCodeWithoutItsIdOpensNothing() {
		WebView page = new WebView(scanner);
		// Paths that end at waiters or coupons, without an id, start nothing in either router.
		UriResolveToJump.uriResolve(scanner, page, "https://m.app-host.example/waiters");
		UriResolveToJump.uriResolve(scanner, page, "https://m.app-host.example/merchants/coupons");
		CodeScanUriResolveToJump.parseCodeScanUri(scanner, "https://go.app-host.example/capi/waiters");
		CodeScanUriResolveToJump.parseCodeScanUri(scanner, "https://go.app-host.example/capi/merchants/coupons");
		assertEquals("", started("x"));
	}

	@Test
	public void aSitesHomeOrAPhoneLinkLoadsInThePage() {
		WebView page = new WebView(scanner);
		// A site root with no path and a tel: link both fall through to a plain load in the page.
		UriResolveToJump.uriResolve(scanner, page, "https://news.example");
		assertEquals("https://news.example", shadowOf(page).getLastLoadedUrl());
		UriResolveToJump.uriResolve(scanner, page, "tel:01065001001");
		assertEquals("tel:01065001001", shadowOf(page).getLastLoadedUrl());
	}
}

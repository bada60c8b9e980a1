/*
 * Routes a URL either to a native screen or into a WebView, choosing by the second segment of its
 * decoded path split on '/'. For /waiters/123 the segments are "", waiters and 123, and the
 * numeric id opens the detail screen; login and merchants/coupons/<id> open their screens the same
 * way. uriResolve loads a URL with a short, relative or unknown path into the given WebView. It
 * then installs a WebViewClient that sends every followed link back through uriResolve, so the
 * route and the JavaScript bridge are decided again for each navigation. uriResolveWithOutWebView
 * only starts activities and hands web links to BannerBrowseActivity.
 */
package com.mibezo.c.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mibezo.c.JccApp;
import com.mibezo.c.activity.BannerBrowseActivity;
import com.mibezo.c.activity.CouponDetailsActivity;
import com.mibezo.c.activity.JsInfoWithRefreshActivity;
import com.mibezo.c.activity.LoginActivity;
import com.mibezo.c.util.Logger;
import com.mibezo.c.util.Urls;

/***
 * 功能：解析uri参数实现跳转
 ***/

public class UriResolveToJump {
	/**
	 * Shared state: uriResolve and goBack overwrite it. The WebViewClient callbacks, the
	 * JavaScriptObject made in bridge and the download listener read it later, so they use
	 * whichever context was passed last.
	 */
	public static Context mContext;

	/***
	 * uri解析，实现跳转
	 * 
	 * @param WebView等jishiWebView  <br /> String url
	 * ***/
	public static void uriResolve(Context context, WebView jishiWebView, String url) {
		// Set first so the client, bridge and listener set up below see this call's context.
		mContext = context;
		Uri uri =Uri.parse(url);// getPath and getQueryParameter decode each part
		String path = uri.getPath();// null for tel:, mailto: and the like
		// A null path becomes an empty array, so the URL falls into the first branch and is loaded
		// as it is.
		String[] urlSegments = path == null ? new String[0] : path.split("/");
		if (urlSegments.length < 2) {
			jishiWebView.loadUrl(url);
			bridge(jishiWebView, url);// JS绑定
			jishiWebView.setDownloadListener(new MyWebViewDownLoadListener());// 下载监听绑定
			jishiWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The progress bar is reached through BannerBrowseActivity's static instance.
					// That instance can be null, so the call is guarded regardless of which screen
					// hosts this view.
					if (BannerBrowseActivity.instance != null) {
						BannerBrowseActivity.instance.setProgressBarGone();
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					uriResolve(mContext, view, url);// so each page gets or loses the bridge
					// Returning true stops the WebView from loading the link itself, because the
					// recursive uriResolve call has already loaded or routed it.
					return true;
				}
			});
		} else if ("".equals(urlSegments[0])) {
			// An empty second segment, as in the path //x, matches no branch, so nothing is loaded
			// or started.
			if (!urlSegments[1].equals("")) {
				if (urlSegments[1].equals("waiters")) {// 流转至约Ta详情页
					// Example: /waiters/123 starts the detail screen with extra id "123", while
					// /waiters/abc fails the digit pattern and does nothing at all.
					if (urlSegments.length > 2 && urlSegments[2].matches("^[0-9]*$")) {
						Intent intent = new Intent(JccApp.getInstance(),
								JsInfoWithRefreshActivity.class);
						intent.putExtra("id", urlSegments[2]);
						context.startActivity(intent);
					}
				} else if (urlSegments[1].equals("webview")) {// 流转至网页浏览页
					String link = uri.getQueryParameter("link");
					if (!"".equals(link)) {
						jishiWebView.loadUrl(link);
						bridge(jishiWebView, link);
					}
				} else if (urlSegments[1].equals("login")) {// 流转只登录页
					Intent intent = new Intent(JccApp.getInstance(),
							LoginActivity.class);
					context.startActivity(intent);
				} else if (urlSegments[1].equals("merchants")) {// 流转至商家优惠券详情
					// Needs the form /merchants/coupons/<id>. For /merchants/coupons/42 the
					// segments are "", merchants, coupons and 42, so "42" is sent as coupon_id.
					if (urlSegments.length > 3 && urlSegments[2].equals("coupons")) {
						if (!TextUtils.isEmpty(urlSegments[3])) {
							Intent intent = new Intent(JccApp.getInstance(),
									CouponDetailsActivity.class);
							intent.putExtra("coupon_id", urlSegments[3]);
							context.startActivity(intent);
						}
					}
				}
				else {
					// Any other second segment, such as /about, gets the same load, bridge and
					// client setup as the short-path case.
					jishiWebView.loadUrl(url);
					bridge(jishiWebView, url);// JS绑定
					jishiWebView
							.setDownloadListener(new MyWebViewDownLoadListener());// 下载监听绑定
					jishiWebView.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							if (BannerBrowseActivity.instance != null) {
								BannerBrowseActivity.instance
										.setProgressBarGone();
							}
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							uriResolve(mContext, view, url);
							return true;
						}
					});
				}
			}
		} else {
			// Relative paths, whose first segment is not empty, are loaded the same way.
			jishiWebView.loadUrl(url);
			bridge(jishiWebView, url);// JS绑定
			jishiWebView.setDownloadListener(new MyWebViewDownLoadListener());// 下载监听绑定
			jishiWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (BannerBrowseActivity.instance != null) {
						BannerBrowseActivity.instance.setProgressBarGone();
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					uriResolve(mContext, view, url);// so each page gets or loses the bridge
					return true;
				}
			});
		}
	};
	
	/***
	 * uri解析，实现跳转(去除loadUrl操作)
	 * 
	 * @param String url
	 * ***/
	public static void uriResolveWithOutWebView(Context context, String url) {
		// Same routing without a WebView: only absolute paths with a non-empty second segment act,
		// and an unmatched URL is ignored rather than loaded. Unlike uriResolve, this method
		// leaves mContext unchanged.
		Uri uri = Uri.parse(url);
		String[] urlSegments = uri.getPath().split("/");
		if (urlSegments.length > 1 && "".equals(urlSegments[0])) {
			if (!urlSegments[1].equals("")) {
				if (urlSegments[1].equals("waiters")) {// 流转至约Ta详情页
					if (urlSegments.length > 2 && urlSegments[2].matches("^[0-9]*$")) {
						Intent intent = new Intent(JccApp.getInstance(),
								JsInfoWithRefreshActivity.class);
						intent.putExtra("id", urlSegments[2]);
						context.startActivity(intent);
					}
				} else if (urlSegments[1].equals("webview")) {// 流转至网页浏览页
					String link = uri.getQueryParameter("link");
					if (!"".equals(link)) {
						// Here the decoded link goes to BannerBrowseActivity as bannerUri instead
						// of being loaded in place.
						Intent intent = new Intent(JccApp.getInstance(),
								BannerBrowseActivity.class);
						intent.putExtra("bannerUri", link);
						context.startActivity(intent);
					}
				} else if (urlSegments[1].equals("login")) {// 流转至登录页
					Intent intent = new Intent(JccApp.getInstance(),
							LoginActivity.class);
					context.startActivity(intent);
				} 
				else if(urlSegments[1].equals("fwlink")){//流转至webview
					// fwlink passes the whole original URL, not a query parameter. uriResolve has
					// no fwlink branch, so there such a URL is loaded directly into the WebView.
					Intent intent = new Intent(JccApp.getInstance(),BannerBrowseActivity.class);
					intent.putExtra("bannerUri", url);
					context.startActivity(intent);
				}
				else if (urlSegments[1].equals("merchants")) {// 流转至商家优惠券详情
					if (urlSegments.length > 3 && urlSegments[2].equals("coupons")) {
						if (!TextUtils.isEmpty(urlSegments[3])) {
							Intent intent = new Intent(JccApp.getInstance(),
									CouponDetailsActivity.class);
							intent.putExtra("coupon_id", urlSegments[3]);
							context.startActivity(intent);
						}
					}
				}
			}
		}
	};

	/***
	 * The bridge, and with it the login token, is for the app's own pages only: those of the
	 * server (Urls.SERVICE_URL) and of the scanned codes' host.
	 ***/
	private static void bridge(WebView webView, String url) {
		// Runs right after each loadUrl, so the interface named android follows the host of the
		// page just requested. Each add builds a fresh JavaScriptObject on the current mContext
		// and this view, which replaces any object already under that name.
		if (isAppPage(url))
			webView.addJavascriptInterface(new JavaScriptObject(mContext, webView), "android");
		else
			webView.removeJavascriptInterface("android");
	}

	/***
	 * 网页后退：the page gone back to gets or loses the bridge as a link to it does
	 ***/
	public static void goBack(Context context, WebView webView) {
		mContext = context;
		WebBackForwardList history = webView.copyBackForwardList();
		// The entry one step back is read before goBack so the bridge suits the page about to be
		// shown. With history A, B and B current, index 1 - 1 = 0 gives A's URL. An earlier entry
		// must exist, as canGoBack reports.
		bridge(webView, history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
		webView.goBack();
	}

	public static boolean isAppPage(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		return host != null && (host.equalsIgnoreCase(Uri.parse(Urls.SERVICE_URL).getHost())
				|| host.equalsIgnoreCase("go.app-host.example"));
	}

	/***
	 * 下载监听：将下载链接交给系统以ACTION_VIEW打开
	 * ***/
	private static class MyWebViewDownLoadListener implements DownloadListener {
		/**
		 * The download details are logged and the URL is handed to whatever app handles
		 * ACTION_VIEW, started from the shared mContext. If no app does, the
		 * ActivityNotFoundException is swallowed and nothing else happens.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Logger.i("tag", "url=" + url);
			Logger.i("tag", "userAgent=" + userAgent);
			Logger.i("tag", "contentDisposition=" + contentDisposition);
			Logger.i("tag", "mimetype=" + mimetype);
			Logger.i("tag", "contentLength=" + contentLength);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}

	}

}

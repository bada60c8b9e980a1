/*
 * Shows the page named by the intent extras bannerUri and title in a WebView, and lets the user
 * share that page to WeChat. Every link the page follows goes through UriResolveToJump rather than
 * being loaded directly. The back key and back button step back through the page history while any
 * exists. The share button opens a lazily built ShareWXDialog whose choice builds a webpage
 * message and sends it through the IWXAPI registered in onCreate, so regToWx must run before any
 * share.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.dialog.ShareWXDialog;
import com.mibezo.c.lib.UriResolveToJump;
import com.mibezo.c.util.Logger;
import com.mibezo.c.util.WXUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppUnionBrowseActivity extends Activity implements
		View.OnClickListener {

	private String bannerUri;

	private WebView mWebView;

	private String title;

	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	private static final String APP_ID = "YOUR_WX_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_union_browse_activity);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		// bannerUri is used twice: it is the page loaded in initView and the link put into the
		// shared message.
		bannerUri = getIntent().getStringExtra("bannerUri");
		title = getIntent().getStringExtra("title");

		initView();
		regToWx();
	}

	private void initView() {
		TextView tv_text = (TextView) findViewById(R.id.text);
		tv_text.setVisibility(View.VISIBLE);
		tv_text.setOnClickListener(this);
		TextView tv_titile = (TextView) findViewById(R.id.title);
		tv_titile.setText(title);
		mWebView = (WebView) findViewById(R.id.wv_news_detail);
		// Declared final so the WebViewClient can hide it when a page finishes; nothing here shows
		// it again.
		final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.pb_news_detail);
		WebSettings settings = mWebView.getSettings();
		// 支持js
		settings.setJavaScriptEnabled(true);
		// 不从缓存加载
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 支持内置缩放
		settings.setBuiltInZoomControls(true);
		// 设置webview可画面展开的样式
		settings.setUseWideViewPort(true);
		// 允许js中使用localStorage
		settings.setDomStorageEnabled(true);
		// 覆盖WebViewClient方法 shouldOverrideUrlLoading
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				UriResolveToJump.uriResolve(AppUnionBrowseActivity.this, view,
						url);
				// Returning true stops the WebView from loading the URL itself, so what happens to
				// each link is left to UriResolveToJump alone.
				return true;
			}

		});
		// Downloads are handed to another app via ACTION_VIEW; if no app handles the URI, nothing
		// opens.
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mWebView.loadUrl(bannerUri);
	}

	/**
	 * 处理web的返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While history remains, back goes through UriResolveToJump; only when there is none does
		// the key reach the default Activity handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			UriResolveToJump.goBack(this, mWebView);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private ShareWXDialog dlg;

	/**
	 * Creates the WeChat API object and registers the app id with it. api stays null until this
	 * runs, and the share path in onClick calls it.
	 */
	private void regToWx() {
		// IWXAPI 是第三方app和微信通信的openapi接口
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// 将该app注册到微信
		api.registerApp(APP_ID);
	}

	private IWXAPI api;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Follows the same rule as the back key: step back in the page history first, and
			// close the screen only when there is none.
			if (mWebView.canGoBack()) {
				UriResolveToJump.goBack(this, mWebView);
			} else {
				finish();
			}
			break;
		case R.id.text:
			// The dialog and its listener are built once and reused on later taps.
			if (dlg == null) {
				dlg = new ShareWXDialog(this,
						new ShareWXDialog.OnChooseListener() {
							@Override
							public void onChoose(String tag) {
								// Only these two tags share; any other tag from the dialog does
								// nothing.
								if ("tv_sharwx".equals(tag)
										|| "tv_sharwxf".equals(tag)) {
									WXWebpageObject webpage = new WXWebpageObject();
									webpage.webpageUrl = bannerUri;
									WXMediaMessage msg = new WXMediaMessage(
											webpage);
									msg.title = title;
									msg.description = "Duang！一键预约最专业的按摩、足疗、推拿和SPA服务。";
									Bitmap thumb = BitmapFactory
											.decodeResource(getResources(),
													R.drawable.jcc_icon);
									msg.thumbData = WXUtil.bmpToByteArray(
											thumb, true);
									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = buildTransaction("webpage");
									req.message = msg;
									// tv_sharwx sends to a single chat (session), and tv_sharwxf
									// sends to the timeline.
									if ("tv_sharwx".equals(tag)) {
										req.scene = SendMessageToWX.Req.WXSceneSession;
									} else {
										req.scene = SendMessageToWX.Req.WXSceneTimeline;
									}
									api.sendReq(req);
								}
							}
						});
			}
			dlg.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Gives each request a distinct transaction label, for example "webpage" followed by the
	 * current milliseconds; a null type gives the milliseconds alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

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
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}
}

/*
 * Displays a banner page in a WebView and lets the user share it to WeChat friends, WeChat Moments
 * or QQ. Link clicks, back navigation and the JavaScript bridge go through UriResolveToJump, and
 * the bridge is attached only when the starting URL counts as an app page. On each resume, the
 * global token is pushed into app pages by calling the page's setToken function. Downloads started
 * by the page are handed to another app through ACTION_VIEW.
 */
package com.mibezo.c.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.dialog.ShareJsInfoDialog;
import com.mibezo.c.dialog.ShareWXDialog;
import com.mibezo.c.lib.JavaScriptObject;
import com.mibezo.c.lib.UriResolveToJump;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.util.Logger;
import com.mibezo.c.util.WXUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BannerBrowseActivity extends Activity implements OnClickListener {

	/**
	 * Assigned in onCreate, so it always points to the most recently created instance.
	 */
	public static BannerBrowseActivity instance = null;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private String bannerUri;
	private String title;
	private ShareWXDialog dlg;
	/**
	 * The same id is used both to create the WeChat API client and to register it in regToWx.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";// 微信公众号
	private IWXAPI api;
	private Uri uri;
	private Tencent mTencent;
	private ShareJsInfoDialog shareJsInfoDialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_browse_activity);
		instance = this;
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		bannerUri = getIntent().getStringExtra("bannerUri");
		// The title extra is only shown until the page reports its own title through
		// onReceivedTitle.
		title = getIntent().getStringExtra("title");//实际title为网页源码标题
		Resources r = getResources();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
				+ r.getResourcePackageName(R.drawable.jcc_icon) + '/'
				+ r.getResourceTypeName(R.drawable.jcc_icon) + '/'
				+ r.getResourceEntryName(R.drawable.jcc_icon));

		initView();
		regToWx();
	}

	private void initView() {
		mProgressBar = (ProgressBar) findViewById(R.id.pb_news_detail);
		TextView tv_text = (TextView) findViewById(R.id.text);
		tv_text.setVisibility(View.VISIBLE);
		tv_text.setOnClickListener(this);
		final TextView tv_titile=(TextView) findViewById(R.id.title);//单独设置title
		tv_titile.setText(title);
		mWebView = (WebView) findViewById(R.id.wv_news_detail);

		// 标题事件监听
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);// 得到网页标题
				tv_titile.setText(title);
			}
		};

		// 设置WebChromeClient类
		mWebView = (WebView) findViewById(R.id.wv_news_detail);
		mWebView.setWebChromeClient(wvcc);

		// 加载进度条
		ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.pb_news_detail);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load go to the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不缓存
		// The check uses only the starting URL, and the bridge appears to page scripts as the
		// object "android".
		if (UriResolveToJump.isAppPage(bannerUri))// the bridge is for the app's own pages only
			mWebView.addJavascriptInterface(
					new JavaScriptObject(BannerBrowseActivity.this, mWebView),
					"android");// 与H5交互
		settings.setBuiltInZoomControls(true);// 支持变焦放大缩小
		settings.setUseWideViewPort(true);// 内容适应手机
		settings.setDomStorageEnabled(true);//开启DOM storage API 功能

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// 加载进度条去除
				mProgressBar.setVisibility(View.GONE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// JC内部跳转
				UriResolveToJump.uriResolve(BannerBrowseActivity.this, view, url);
				// Returning true stops the WebView from loading any link itself, so every
				// navigation is left to uriResolve.
				return true;
			}
		});
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		// 加载需要显示的网页
		mWebView.loadUrl(bannerUri);
	}

	// Web视图
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no WebView history, the back key falls through to the default handling, which
		// closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			UriResolveToJump.goBack(this, mWebView);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The token is sent only to app pages; any exception while reading it or running the
			// script is logged and otherwise ignored.
			if (UriResolveToJump.isAppPage(mWebView.getUrl()))
				mWebView.loadUrl("javascript:setToken('"+GlobalCacheUtils.getGlobalToken().token+"')");
		} catch (Exception e) {
			Logger.i("BannerBrowseActivity", "javascript:setToken-false");
		}
		
	}

	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}

	public void setProgressBarGone() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (mWebView.canGoBack()) {
				UriResolveToJump.goBack(this, mWebView);
			} else {
				finish();
			}
			break;
		case R.id.text:
			ShareJsInfo(bannerUri, title);
			break;
		default:
			break;
		}
	}

	/**
	 * The current time in milliseconds follows the type, so "webpage" at 1234 ms gives
	 * "webpage1234", and a null type gives just "1234".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void ShareJsInfo(final String bannerUri, final String title) {
		StatService.trackCustomEvent(this, "c_01", "");
		// The dialog and its listener are built on the first call only, so later shares reuse the
		// bannerUri and title captured then.
		if (shareJsInfoDialog == null) {
			shareJsInfoDialog = new ShareJsInfoDialog(BannerBrowseActivity.this,
					new ShareJsInfoDialog.OnChooseListener() {
						@Override
						public void onChoose(String choice) {
							if ("tv_sharwx".equals(choice)
									|| "tv_sharwxf".equals(choice)) {
								WXWebpageObject webpage = new WXWebpageObject();
								webpage.webpageUrl = bannerUri;
								WXMediaMessage msg = new WXMediaMessage(webpage);
								msg.title = title;
								msg.description = "Duang！一键预约最专业的按摩、足疗、推拿和SPA服务。";
								Bitmap thumb = BitmapFactory.decodeResource(
										getResources(), R.drawable.jcc_icon);
								msg.thumbData = WXUtil.bmpToByteArray(thumb,
										true);

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								// tv_sharwx sends to a single chat; the only other value that
								// reaches here, tv_sharwxf, posts to Moments.
								if ("tv_sharwx".equals(choice)) {
									req.scene = SendMessageToWX.Req.WXSceneSession;// 分享给微信好友
								} else {
									req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享到微信朋友圈
								}
								api.sendReq(req);

							} else if ("tv_shareqq".equals(choice)) {
								Bundle params = new Bundle();
								params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
										QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
								params.putString(QQShare.SHARE_TO_QQ_TITLE,
										title);
								params.putString(
										QQShare.SHARE_TO_QQ_SUMMARY,
										"Duang！一键预约最专业的按摩、足疗、推拿和SPA服务。");
								params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
										bannerUri);
								params.putString(QQShare.SHARE_TO_QQ_APP_NAME,
										"7点钟");
								mTencent.shareToQQ(BannerBrowseActivity.this,
										params, new BaseUiListener());
							}
						}
					});
		}
		shareJsInfoDialog.show();
	}

	/**
	 * Every callback is empty, so the QQ share result is not acted on.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	// H5下载
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// 调试
			Logger.i("tag", "url=" + url);
			Logger.i("tag", "userAgent=" + userAgent);
			Logger.i("tag", "contentDisposition=" + contentDisposition);
			Logger.i("tag", "mimetype=" + mimetype);
			Logger.i("tag", "contentLength=" + contentLength);

			// If no installed app can handle the URL, the ActivityNotFoundException is swallowed
			// and nothing happens.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}

		}

	}

}

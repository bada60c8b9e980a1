/*
 * Shows a coupon's prices and web content, and on the order button forwards the coupon and id
 * extras to ApplyEndActivity. onCreate reads the extras and initView starts the coupon request;
 * LocalCallback receives the result on mHandler, and fillData writes the prices and loads
 * content_url.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.data.CouponWithIdInfoData;
import com.mibezo.c.lib.HttpConnections;
import com.mibezo.c.lib.HttpConstantsID;
import com.mibezo.c.model.Coupon;
import com.mibezo.c.widget.CustomProgress;

public class CouponWithIdDetailsActivity extends Activity implements
		View.OnClickListener {
	private Button goOrder;
	private TextView tvCurrentPrice, tvOriginalPric;
	private Handler mHandler;
	/**
	 * coupon_id drives the info request and enables the order button; id is passed on as JS_MID.
	 */
	private String coupon_id, id;
	private WebView mWebView;
	private Coupon coupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_id_details);
		mHandler = new Handler(new LocalCallback());
		coupon_id = getIntent().getStringExtra("coupon_id");
		id = getIntent().getStringExtra("id");
		coupon = (Coupon) getIntent().getSerializableExtra("coupon");
		initView();
	}

	private void initView() {
		goOrder = (Button) findViewById(R.id.but_go_order);
		goOrder.setOnClickListener(this);

		tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);
		tvOriginalPric = (TextView) findViewById(R.id.tv_original_price);
		// The request starts before mWebView is bound below. mHandler was created on the main
		// thread, so its callback cannot run until onCreate returns, and by then mWebView is set.
		if (coupon_id != null) {
			CustomProgress.getInstance().showProgress(this);
			HttpConnections.getCouponsInfo(this, mHandler, coupon_id);
		}

		mWebView = (WebView) findViewById(R.id.mywebview);
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		ws.setBuiltInZoomControls(false);
		ws.setDomStorageEnabled(true);

		ws.setUseWideViewPort(false);
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.but_go_order:
			if (coupon_id != null) {
				Intent i = new Intent(CouponWithIdDetailsActivity.this,
						ApplyEndActivity.class);
				// The serialized coupon from the launching intent is passed on as is; the fetched
				// coupon data only fills this screen.
				i.putExtra("JS_PRICE_DATA", coupon);
				i.putExtra("JS_MID", id);
				startActivity(i);
			}
			break;

		default:
			break;
		}
	}

	private class LocalCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case HttpConstantsID.COUPONS_INFO:// 获取优惠券信
				CustomProgress.getInstance().hideProgress();
				CouponWithIdInfoData data = (CouponWithIdInfoData) message.obj;
				fillData(data);
				break;
			}
			return false;
		}
	}

	private void fillData(CouponWithIdInfoData data) {
		// The original price gets a 元 suffix and strike-through, while current_price is shown as
		// received.
		tvOriginalPric.setText(data.data.original_price + "元");
		tvOriginalPric.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG
						| Paint.ANTI_ALIAS_FLAG);
		tvCurrentPrice.setText(data.data.current_price);
		mWebView.loadUrl(data.data.content_url);
	}
}

package com.mibezo.c.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterViewFlipper;

import com.mibezo.c.R;
import com.mibezo.c.adapter.MainActivityAdapter;
import com.mibezo.c.data.BannerData;
import com.mibezo.c.data.PromoListData;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.model.Promo;
import com.mibezo.c.widget.BannerWidget;

import java.util.ArrayList;

/**
 * Launcher and home: one page holding the banner carousel and the promo grid (MainActivityAdapter).
 * A FragmentActivity, because BannerWidget pages its banners with support fragments.
 */
public class MainActivity extends FragmentActivity {
	private MainActivityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		adapter = new MainActivityAdapter(this, new ArrayList<Promo>());
		// The adapter's single page fills the screen, so the grid in it gets its full height.
		// setAdapter builds the page at once, so the banner exists before its data arrives.
		((AdapterViewFlipper) findViewById(R.id.list)).setAdapter(adapter);
		HttpHelper.getBanner(this, mHandler);
		HttpHelper.queryPromo(this, mHandler);
		// a returning user (token cached by an earlier login) gets the session that login starts
		if (GlobalCacheUtils.getGlobalToken() != null) {
			HttpHelper.loginHX();
			HttpHelper.postHeartbeat(this, GlobalCacheUtils.getGlobalToken().mid);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BannerWidget.cancelTask();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.BANNER:
				adapter.setBannerData(((BannerData) msg.obj).data.list);
				break;
			case HttpHelper.PROMO:
				adapter.setPromolistData(((PromoListData) msg.obj).data.list);
				break;
			default:
				break;
			}
		}
	}

	private Handler mHandler = new MyHandler();
}

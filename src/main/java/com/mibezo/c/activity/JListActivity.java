/*
 * Shows one service category as a tabbed list. The category comes from the 0-based "index" intent
 * extra, and it picks the title and is passed to every page. On create, the screen starts a
 * location request, posts the position when a global token exists, hands three tab keys to the
 * base pager through setArgs, and offers to open the location settings if GPS is off. Each page is
 * a JsFragment that gets its tab key and the 1-based category number. The fragment's three static
 * lists are cleared on destroy so a later list screen starts empty.
 */
package com.mibezo.c.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.fragment.JsFragment;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Tools;

/**
 * 项目列表
 */
public class JListActivity extends JsTabPagerActivity {

	/**
	 * Each key has two uses: the base class resolves it as a view id name (and "distance_line" for
	 * the indicator), and it is passed to the fragment as "args". Array order sets page order.
	 */
	private String[] tab = { "distance", "hot", "good_rate" };
	int type;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
		setContentView(R.layout.jlist);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		type = getIntent().getIntExtra("index", 0);
		Tools.getLocation(this);
		if (GlobalCacheUtils.getGlobalToken() != null)
			HttpHelper.justPostGeo();

		// Shifting to 1-based means the default extra 0 lands on case 1. Any type outside 0..4
		// leaves the layout's title text unchanged.
		switch (type + 1) {
		case 1:
			title.setText("足疗");
			break;
		case 2:
			title.setText("按摩");
			break;
		case 3:
			title.setText("SPA");
			break;
		case 4:
			title.setText("中医推拿");
			break;
		case 5:
			title.setText("盲人按摩");
			break;

		}
		// This must run after setContentView, because setArgs looks up the tab and pager views by
		// id.
		setArgs(tab);
		if (!JcUtil.isOpenGPS(this)) {
			showOpenGpsDialog();
		}
	}

	private void showOpenGpsDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("打开GPS可获得精准定位服务。");
		b.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// 提示GPS设置
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					// Some devices have no location settings screen, so the code falls back to the
					// general settings screen. If that also fails, the error is swallowed and the
					// dialog just closes.
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					// Fall back to the general settings screen
					intent.setAction(Settings.ACTION_SETTINGS);
					try {
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		});
		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		b.create().show();
	}

	@Override
	protected void onTabShow(int index) {
	}

	@Override
	protected Fragment onNewFragment(int position) {
		JsFragment f = new JsFragment();
		Bundle args = new Bundle();
		args.putString("args", tab[position]);
		// The fragment gets the same 1-based number used by the title switch, for example 3 for
		// index 2.
		args.putInt("index", type + 1);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JsFragment.listData_distance.clear();
		JsFragment.listData_good.clear();
		JsFragment.listData_hot.clear();
	}
}

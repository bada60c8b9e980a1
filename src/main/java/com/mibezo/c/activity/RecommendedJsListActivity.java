/*
 * Tabbed technician list built on RecommendedJsListTabPagerActivity. The "index" extra picks the
 * title, and each of the five tab keys becomes a RecommendedJsListFragment carrying that key and
 * the category number. On create it starts a location lookup and offers to open location settings
 * when GPS is off. On destroy it clears the fragments' shared static lists and stops the location
 * search.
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
import com.mibezo.c.fragment.RecommendedJsListFragment;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Tools;

public class RecommendedJsListActivity extends RecommendedJsListTabPagerActivity {
	int type;
	/**
	 * The keys double as view id names: the base class finds a tab view for each one and an
	 * underline view named "all_line"; their order sets page positions.
	 */
	private String[] tab = { "all", "liveness", "hot", "good_rate", "distance" };// 模块名称
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommended_jslist);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		// The index is zero-based and type + 1 picks the title, e.g. index 2 gives case 3; values
		// outside 0 to 4 leave the layout's title unchanged.
		type = getIntent().getIntExtra("index", 0);
		Tools.getLocation(this);
		// 首页按摩、水疗、推拿、盲人按摩
		switch (type + 1) {
		case 1:
			title.setText("推荐技师");
			break;
		case 2:
			title.setText("按摩技师");
			break;
		case 3:
			title.setText("SPA技师");
			break;
		case 4:
			title.setText("中医推拿");
			break;
		case 5:
			title.setText("盲人按摩");
			break;

		}

		// setArgs must come after setContentView, because it looks up the tab views by id.
		setArgs(tab);
		if (!JcUtil.isOpenGPS(this)) {
			showOpenGpsDialog();
		}
	}

	private void showOpenGpsDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("打开GPS可获得精准定位服务。");

		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {

				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// If no activity handles location settings, general settings are tried instead; a
				// failure there is ignored.
				try {

					startActivity(intent);

				} catch (ActivityNotFoundException ex) {

					intent.setAction(Settings.ACTION_SETTINGS);

					try {

						startActivity(intent);

					} catch (Exception e) {

					}

				}

			}
		});

		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.create().show();

	}

	@Override
	protected void onTabShow(int index) {

	}

	@Override
	protected Fragment onNewFragment(int position) {
		RecommendedJsListFragment f = new RecommendedJsListFragment();
		Bundle args = new Bundle();
		args.putString("args", tab[position]);
		args.putInt("index", type + 1);
		f.setArguments(args);

		return f;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These lists are static fields of the fragment class, so clearing them here means the
		// next opening of the screen starts with empty lists.
		RecommendedJsListFragment.listData_all.clear();
		RecommendedJsListFragment.listData_distance.clear();
		RecommendedJsListFragment.listData_liveness.clear();
		RecommendedJsListFragment.listData_good.clear();
		RecommendedJsListFragment.listData_hot.clear();
		Tools.stopSearchLocation();
	}
}

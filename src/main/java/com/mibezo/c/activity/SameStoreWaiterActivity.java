/*
 * Shows four tabs of SearchJsFragment pages built on JsTabPagerActivity. Each page gets its tab
 * key and the "name" extra from the launching intent. On destroy the fragment class's static lists
 * are cleared, so the next opening starts empty.
 */
package com.mibezo.c.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mibezo.c.R;
import com.mibezo.c.fragment.SearchJsFragment;

public class SameStoreWaiterActivity extends JsTabPagerActivity {

	/**
	 * The same key order sets the page positions used in onNewFragment.
	 */
	private String[] tab = { "liveness", "hot", "good_rate", "distance" };// 模块名称
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_same_store_waiter);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		name = getIntent().getStringExtra("name");
		setArgs(tab);

	}

	@Override
	protected void onTabShow(int index) {
	}

	@Override
	protected Fragment onNewFragment(int position) {

		SearchJsFragment f = new SearchJsFragment();
		Bundle args = new Bundle();
		args.putString("args", tab[position]);
		// Every tab's fragment receives the same name taken from the intent.
		args.putString("name", name);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SearchJsFragment.listData_liveness.clear();
		SearchJsFragment.listData_good.clear();
		SearchJsFragment.listData_hot.clear();
		SearchJsFragment.listData_distance.clear();
	}

}

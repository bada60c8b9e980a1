/*
 * Base for screens that show a row of tab TextViews above a ViewPager of fragments. A subclass
 * sets its layout, may call setTab, then calls setArgs with the tabs' view id names, which wires
 * the clicks, builds the pager and selects the starting tab. Clicks and swipes both go through
 * changeTab, which restyles the tabs, moves the pager and calls onTabShow. Subclasses supply each
 * page through onNewFragment.
 */
package com.mibezo.c.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mibezo.c.R;

import java.util.HashMap;
import java.util.Map;

import newx.app.BaseFragmentActivity;

public abstract class TabPagerActivity extends BaseFragmentActivity {
	private TextView[] text;
	private int NUM;
	private ViewPager viewPager;
	private String[] res;
	private int tab=0;

	/**
	 * Maps each tab view's resource id to its tab index so one click listener can serve every tab.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer,Integer> map=new HashMap<Integer,Integer>();

	/**
	 * Starts at -1 so the first changeTab always applies its styling and calls onTabShow.
	 */
	private int current = -1;

	private MyOnClickListener onClickListener = new MyOnClickListener();
	/**
	 * Normal and selected backgrounds indexed by tab position: tab i uses entry i.
	 */
	int[] res_bg = new int[] { R.drawable.near_hot_normal, R.drawable.near_good_normal, R.drawable.near_dis_normal };
	int[] res_bg_select = new int[] { R.drawable.near_hot_press, R.drawable.near_good_press, R.drawable.near_dis_press };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must run after setContentView because it finds the tab views and the pager; names are
	 * resolved to ids through getIdentifier in this app's package.
	 */
	protected void setArgs(String[] ids) {
		NUM = ids.length;
		text = new TextView[NUM];
		res = ids;
		
		String packageName=getPackageName();
		
		for (int i = 0; i < res.length; i++) {
			int id=getResources().getIdentifier(res[i],"id", packageName);
			map.put(id, i);
			text[i] = (TextView) findViewById(id);
			text[i].setOnClickListener(onClickListener);
		}
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		initViewPager();
		changeTab(tab);
	}
	
	/**
	 * Only sets the tab that the next setArgs selects; it does not switch a tab already showing.
	 */
	protected void setTab(int tab){
		this.tab=tab;
	}
	
	protected int getCurrentPagerIndex(){
		return current;
	}

	protected void setTabTitle(int index, String title) {
		if (index >= 0 && index < text.length) {
			text[index].setText(title);
		}
	}

	abstract protected void onTabShow(int index);

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			changeTab(map.get(v.getId()));
		}
	}

	private void changeTab(int index) {
		// Reselecting the current tab does nothing, so onTabShow only fires on a change.
		if (current != index) {
			for (int i = 0; i < NUM; i++) {
				text[i].setTextColor(getResources().getColor(i == index ? R.color.white : R.color.tab_select));
				text[i].setBackgroundResource(i == index ? res_bg_select[i] : res_bg[i]);
			}
			viewPager.setCurrentItem(index);
			current = index;
			
			onTabShow(index);
		}
	}

	class OrderPagerAdapter extends FragmentPagerAdapter {

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int position) {
			Fragment fragment = onNewFragment(position);
			Bundle args = fragment.getArguments();
			if (args == null) {
				args = new Bundle();
			}
			// Adds the page position as "section_number" to any arguments onNewFragment already
			// set.
			args.putInt("section_number", position);
			fragment.setArguments(args);
			return fragment;
		}

		public int getCount() {
			return NUM;
		}
	}

	private void initViewPager() {
		viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		// A limit of NUM - 1 keeps every page alive, so fragments are not destroyed when swiped
		// away.
		viewPager.setOffscreenPageLimit(NUM - 1);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				// Swipes take the same path as tab clicks, keeping the tab styling in step with
				// the pager.
				changeTab(position);
			}
		});
	}

	protected abstract Fragment onNewFragment(int position);
}

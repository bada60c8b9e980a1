/*
 * Base for a tab screen. After setting its content view, a subclass calls setArgs with the
 * resource names of its tab title views. setArgs finds those views and the NoScrollViewPager,
 * builds the pager from onNewFragment, and selects the stored tab. Title clicks and page
 * selections both go through changeTab, which moves the pager, calls onTabShow and recolours the
 * titles. Page selection also slides the underline image between three fixed positions. instance
 * holds the most recently created activity.
 */
package com.mibezo.c.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.util.Tools;
import com.mibezo.c.widget.NoScrollViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * 页卡管理
 */
public abstract class OrderTabPagerActivity extends FragmentActivity {

	private Context context;
	private int tab = 0; // 当前页
	private int NUM;// 子页面的数量
	private TextView[] text;// 子页面标题
	private String[] res; // tab xml资源标示符
	/**
	 * Filled by setArgs. The click listener looks up the clicked view's id here to get its tab
	 * index.
	 */
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();// xml资源标示与子页面标示对应关系
	/**
	 * Starts at -1 so the first changeTab never returns early.
	 */
	private int current = -1;// 当前子页面

	public static OrderTabPagerActivity instance;
	ImageView view;
	private int currIndex = 0;
	private int offset = 0;// 动画图片偏移量
	private int position_one;
	private int position_two;
	
	
	
	protected abstract Fragment onNewFragment(int page);

	protected abstract void onTabShow(int page);

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		context = getApplicationContext();
		instance = this;
	}

	/**
	 * 设置子页面相关参数
	 */
	public void setArgs(String[] TabArgs) {
		// Must run after the content view is set. An unknown name gives id 0, findViewById returns
		// null, and the call to setOnClickListener then throws.
		NUM = TabArgs.length;
		text = new TextView[NUM];
		res = TabArgs;
		String pkg = getPackageName();
		for (int i = 0; i < res.length; i++) {
			int id = getResources().getIdentifier(res[i], "id", pkg);
			map.put(id, i);
			text[i] = (TextView) findViewById(id);
			text[i].setOnClickListener(onClickListener);
		}
		viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
		view = (ImageView) findViewById(R.id.order_line);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();			
		int screenW = Tools.getScreenW(context);
		// The underline spans one third of the screen and rests at 0, W/3 or 2W/3. For W = 1080
		// these are 0, 360 and 720.
		params.width = screenW/3;
		view.setLayoutParams(params);
		
		offset = 0;
		position_one = screenW/3;
		position_two = position_one*2;
		initViewPager();
		changeTab(tab);
	}

	protected void setTab(int tab) {
		this.tab = tab;
	}

	protected int getCurrentPagerIndex() {
		return current;
	}

	protected void setTabTitle(int page) {
		int i = 0;
		while (i < NUM) {
			if (i == page) {
				text[i].setTextColor(getResources().getColor(R.color.js_tab_color_select));
			} else {
				text[i].setTextColor(getResources().getColor(R.color.js_tab_color_normal));
			}
			i++;
		}
	}

	/** 改变子页面显示 */
	public void changeTab(int page) {

		// Reselecting the page already shown does nothing: no pager move, no onTabShow call and no
		// recolouring.
		if (current == page) {
			return;
		}
		viewPager.setCurrentItem(page);
		current = page;
		onTabShow(current);
		setTabTitle(current);
	}

	/** 子页面点击事件监听 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			changeTab(map.get(view.getId()));

		}

	}

	private MyOnClickListener onClickListener = new MyOnClickListener();

	private NoScrollViewPager viewPager;

	private void initViewPager() {
		viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		// Keeps every page alive off-screen, so swiping never recreates a fragment.
		viewPager.setOffscreenPageLimit(NUM - 1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// The animation runs from the previous page's X, tracked by currIndex, to the new
				// one. Going from page 0 to page 2 at W = 1080 moves the underline from 0 to 720,
				// and setFillAfter keeps it there.
				changeTab(position);				
				Animation animation = null;
				switch (position) {
				case 0:
					if (currIndex == 1) {
						animation = new TranslateAnimation(position_one, offset,
								0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two, 0, 0,
								0);
					}
					break;
				case 1:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, position_one,
								0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two, position_one,
								0, 0);
					}
					break;
				case 2:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, position_two,
								0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(position_one, position_two,
								0, 0);
					}
					break;
				}
				currIndex = position;
				animation.setFillAfter(true);
				animation.setDuration(300);
				view.setAnimation(animation);
				view.startAnimation(animation);
			}
		});
	}

	class OrderPagerAdapter extends FragmentPagerAdapter {
		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Gives each fragment an arguments bundle, using the subclass's own bundle when it set
			// one.
			Fragment fragment = onNewFragment(position);
			Bundle args = fragment.getArguments();
			if (args == null) {
				args = new Bundle();
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// There is one page per tab title passed to setArgs.
			return NUM;
		}

	}
}

/*
 * Base activity for a tab bar over a ViewPager whose pages come from the subclass's onNewFragment.
 * A subclass calls setArgs after setContentView; it maps each tab name to a view id by resource
 * name, sizes the underline to a fifth of the screen and attaches the adapter. Tab clicks and page
 * swipes both go through changeTab, which moves the pager, records current, calls onTabShow and
 * recolours the titles. A swipe also slides the underline from the old slot to the new one over
 * 300 ms.
 */
package com.mibezo.c.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.util.Tools;

import java.util.HashMap;
import java.util.Map;

public abstract class RecommendedJsListTabPagerActivity extends FragmentActivity {

	private ViewPager viewPager;// 页卡内容

	private String[] res;// tab名称
	private TextView[] text;
	private int NUM;// tab数量
	private Context context;

	private int tab = 0;// 初始tab标签
	ImageView view;
	/**
	 * Maps each resolved tab view id to its tab index, so the click listener can turn a clicked
	 * view into a page number.
	 */
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();
	/**
	 * Starts at -1, so the first changeTab(tab) in setArgs always runs.
	 */
	private int current = -1;// 标志当前的页卡

	/**
	 * Tracks the underline's slot separately from current; it changes only in onPageSelected.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int offset = 0;// 动画图片偏移量
	private int position_one;// 页卡1 -> 页卡2 偏移量
	private int position_two;// 页卡1 -> 页卡3 偏移量
	private int position_three;// 页卡1 -> 页卡4 偏移量
	private int position_four;// 页卡1 -> 页卡5 偏移量
	private MyOnClickListener onClickListener = new MyOnClickListener();// 初始化点击事件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
	}

	protected void setArgs(String[] ids) {
		NUM = ids.length;
		text = new TextView[NUM];
		this.res = ids;

		String p = getPackageName();
		for (int i = 0; i < res.length; i++) {

			// Each name is resolved at runtime as an id in the app package, e.g. "hot" gives the
			// id of the view named hot, so each name must match a view in the subclass layout.
			int id = getResources().getIdentifier(res[i], "id", p);

			map.put(id, i);

			text[i] = (TextView) findViewById(id);
			text[i].setOnClickListener(onClickListener);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The underline view is found by the first tab's name plus "_line".
		view = (ImageView) findViewById(getResources().getIdentifier(res[0] + "_line", "id", p));

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		int screenW = Tools.getScreenW(context);
		// The width is a fifth of the screen whatever NUM is; at 1080 px each slot is 216 px,
		// giving offsets 0, 216, 432, 648 and 864.
		params.width = screenW / 5;
		view.setLayoutParams(params);
		/**
		 * 初始化动画
		 */
		offset = 0;
		position_one = screenW / 5;
		position_two = position_one * 2;
		position_three = position_one * 3;
		position_four = position_one * 4;

		initViewPager();// 初始化页卡
		// Opens on tab, which is 0 unless setTab was called before setArgs.
		changeTab(tab);
	}

	protected void setTab(int tab) {
		this.tab = tab;
	}

	protected int getCurrentPagerIndex() {
		return current;
	}

	protected void setTabTitle(int index) {
		for (int i = 0; i < NUM; i++)
			if (i == index) {
				text[i].setTextColor(getResources().getColor(R.color.text_greed));
			} else {
				text[i].setTextColor(getResources().getColor(R.color.text_color_gray));
			}
	}

	private void changeTab(int index) {
		// Skips the work when the index is already current, so a swipe and a click on the same tab
		// do not redo it.
		if (current != index) {
			viewPager.setCurrentItem(index);
			current = index;
			onTabShow(index);
			setTabTitle(index);
		}
	}

	/**
	 * Tab点击事件
	 * 同步更新viewPager
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			changeTab(map.get(v.getId()));
		}
	};

	private void initViewPager() {

		viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		// NUM - 1 keeps every page in memory instead of releasing pages as the user swipes.
		viewPager.setOffscreenPageLimit(NUM - 1);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
				Animation animation = null;
				// The animation moves from the old slot to the new one; at 1080 px, going from tab
				// 1 to tab 3 translates from 216 to 648.
				switch (position) {
				case 0:
					if (currIndex == 1) {
						animation = new TranslateAnimation(position_one, offset, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two, 0, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(position_three, 0, 0, 0);
					} else if (currIndex == 4) {
						animation = new TranslateAnimation(position_four, 0, 0, 0);
					}

					break;
				case 1:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, position_one, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two, position_one, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(position_three, position_one, 0, 0);
					} else if (currIndex == 4) {
						animation = new TranslateAnimation(position_four, position_one, 0, 0);
					}
					break;
				case 2:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, position_two, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(position_one, position_two, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(position_three, position_two, 0, 0);
					} else if (currIndex == 4) {
						animation = new TranslateAnimation(position_four, position_two, 0, 0);
					}
					break;
				case 3:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, position_three, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(position_one, position_three, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two, position_three, 0, 0);
					} else if (currIndex == 4) {
						animation = new TranslateAnimation(position_four, position_three, 0, 0);
					}
					break;
				case 4:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, position_four, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(position_one, position_four, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two, position_four, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(position_three, position_four, 0, 0);
					}
					break;
				default:
					break;
				}
				// Recorded after the animation is built, so the next swipe starts from this slot.
				currIndex = position;
				// Fill-after keeps the underline drawn at the end position, because the view's
				// layout position itself is not moved.
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
				view.setAnimation(animation);
				view.startAnimation(animation);
			}
		});
	}
	protected abstract Fragment onNewFragment(int position);

	protected abstract void onTabShow(int index);

	// 创建Adapter
	class OrderPagerAdapter extends FragmentPagerAdapter {
		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// 显示页面
			Log.i("00000000000000000000000000000", "position=" + position);
			Fragment fragment = onNewFragment(position);
			Bundle args = fragment.getArguments();
			// Guarantees the fragment has an arguments Bundle even if onNewFragment set none.
			if (args == null) {
				args = new Bundle();

			}

			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public int getCount() {
			// NUM comes from setArgs, so the page count equals the number of tab names.
			return NUM;		// 页面切换个数
		}
	}
}

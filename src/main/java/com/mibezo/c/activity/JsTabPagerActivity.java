/*
 * An abstract FragmentActivity that ties a row of tab TextViews to a ViewPager and draws an
 * indicator line that slides under the selected tab. A subclass calls setArgs with view-id names
 * after setContentView. setArgs resolves the tab views by name, records an id-to-index map, sizes
 * the indicator to one tab's width, installs the adapter and selects the starting tab. Tab clicks
 * and page swipes both go to changeTab, which updates the pager, the onTabShow hook and the title
 * colours only when the index really changes. Subclasses supply pages through onNewFragment.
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

import java.util.HashMap;
import java.util.Map;

/**
 * 基于 TAB 和 FragmentViewPager 的 Activity
 *
 */
public abstract class JsTabPagerActivity extends FragmentActivity {

    private int NUM; // Fragment个数
    private TextView[] text; // 标题栏
    private Context context;
    private int tab = 0;  // 当前tab
    /**
     * Maps each tab view's resolved id to its tab position so the shared click listener can find
     * which tab was tapped.
     */
    private Map<Integer, Integer> map = new HashMap<Integer, Integer>();
    private ViewPager viewPager;
    /**
     * It starts at -1 so the first changeTab call never matches and always runs.
     */
    private int current = -1;
    private String[] res;
    /**
     * Fragment View Item 切换
     */
    class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment comes from the subclass. It is given an empty arguments Bundle if the
            // subclass set none, so getArguments is non-null for it.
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
            // This stays 0 until setArgs runs, so the pager has no pages before then.
            return NUM;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
    }

    /**
     * 设置 应用程序 包资源
     *
     * @param res 设置参数
     */
    protected void setArgs(String[] res) {
    	
        // The array must be non-empty: res[0] names the indicator and NUM divides the screen
        // width.
        NUM = res.length;
        text = new TextView[NUM];
        this.res = res;
        String packageName = getPackageName();
        for (int i = 0; i < res.length; i++) {
            // getIdentifier turns a name such as "hot" into R.id.hot. Every name must be an id in
            // the current layout, or findViewById returns null and the next line fails.
            int R_id = getResources().getIdentifier(res[i],"id", packageName);
            map.put(R_id, i);
            text[i] = (TextView)findViewById(R_id);
            text[i].setOnClickListener(onClickListener);
        }
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        view = (ImageView) findViewById(this.getResources().getIdentifier(res[0]+"_line","id",packageName));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		int screenW = Tools.getScreenW(context);
		// One tab's width: the indicator's width and the step between tabs.
		params.width = screenW / NUM;
		view.setLayoutParams(params);
		// Example: a 1080 px wide screen with 3 tabs gives a 360 px indicator, and tab 2 starts at
		// offset 720.
		position_one = screenW / NUM;
        // The adapter must be set before changeTab, because changeTab calls setCurrentItem on the
        // pager.
        initViewPager();
        // tab is 0 unless setTab was called before setArgs. Calling setTab later has no effect on
        // the starting page.
        changeTab(tab);
    }

    /**
     * 设置当前 Tab
     *
     * @param tab Tab index
     */
    protected void setTab(int tab) {
        this.tab = tab;
    }

    /**
     * 获取当前 VierPager current
     *
     * @return 当前 view pager 索引
     */
    protected int getCurrentPagerIndex() {
        return current;
    }

    /**
     * 初始化 ViewPager
     */
    private void initViewPager() {
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        // An offscreen limit of NUM-1 keeps every page alive, so switching tabs never recreates a
        // fragment.
        viewPager.setOffscreenPageLimit(NUM-1);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int idx) {
                changeTab(idx);
                
                // Slides the indicator from the previous tab's x to the selected one's.
                Animation animation = new TranslateAnimation(currIndex * position_one, idx * position_one, 0, 0);
    				// currIndex must be updated after the animation, which reads the old position.
    				currIndex = idx;
    				// The view's layout position never moves, so fillAfter holds it at the end
    				// offset. Each new animation starts from currIndex*position_one measured from
    				// the layout origin. For example, going from tab 0 to tab 2 at 360 px animates
    				// x from 0 to 720.
    				animation.setFillAfter(true);
    				animation.setDuration(300);// 動畫時間
    				view.setAnimation(animation);
     				view.startAnimation(animation);// 開始動畫  
            }
        });
    }
    /**
     * 标签下方的指示线
     */
    ImageView view;
    private int currIndex = 0;// 当前页卡编号
    private int position_one;// 页卡1 -> 页卡2 偏移量
    private View.OnClickListener onClickListener = new MyOnClickListener();

    /**
     * Click listener
     */
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tapped view's id is always one of the ids registered in setArgs, so the lookup
            // finds its index.
            changeTab(map.get(v.getId()));
        }
    }

    /**
     * 标题栏 Click
     */
    protected abstract void onTabShow(int idx);

    /**
     * Catch a new Fragment
     *
     * @param position Fragment index
     * @return fragment
     */
    protected abstract Fragment onNewFragment(int position);

    /**
     * 改变标题颜色
     */
    protected void setTabTitle(int index) {
        // Only the selected index gets the text_greed colour. Every other tab is reset to gray, so
        // earlier highlights are cleared.
        for (int i = 0; i < NUM; i++) {
            if (i == index) {
                text[i].setTextColor(getResources().getColor(R.color.text_greed));
            } else {
                text[i].setTextColor(getResources().getColor(R.color.text_color_gray));
            }
        }
    }

    /**
     * TAB切换
     */
    private void changeTab(int index) {
        // This guard turns repeat selections of the current tab into no-ops, including the hook
        // and the recolouring.
        if (current != index) {
            viewPager.setCurrentItem(index);
            current = index;
            onTabShow(index);
            setTabTitle(index);
        }
    }
}

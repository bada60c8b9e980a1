/*
 * Shows a self-advancing, looping banner carousel with a row of indicator dots. fillData stores a
 * non-empty banner list and hands it to fillDefaultData. That method rebuilds one dot per banner,
 * starts the shared static timer when there are two or more banners, installs a fragment adapter
 * with an effectively endless page count and jumps to a page deep in the middle. The timer task
 * advances the pager one page every INTERVAL milliseconds through the UI thread, and the page
 * listener maps each selected page back to a banner index to light its dot. Visibility changes
 * restart or stop the timer.
 */
package com.mibezo.c.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibezo.c.R;
import com.mibezo.c.activity.MainActivity;
import com.mibezo.c.fragment.BannerFragment;
import com.mibezo.c.model.Banner;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerWidget extends FrameLayout {
    /**
     * Static, so it holds the context of the most recently constructed widget; schedule casts it
     * to Activity and fillDefaultData to MainActivity, so any other context type throws
     * ClassCastException there.
     */
    private static Context context;
    
    private ViewPager viewPager;
    private ImageView dots[];
    private LinearLayout dotsLay;
    private int currentItem;
    private List<Banner> datasBanner ;
    private boolean visible ;
    /**
     * Static, so the task and timer are shared by every instance: schedule or cancelTask on any
     * widget stops the paging started by another.
     */
    public static TimerTask task;
    public static Timer timer;
    /**
     * Size of the last non-empty list given to fillData; onVisibilityChanged checks it so a single
     * banner never gets a timer.
     */
    private int dataSize;
    /**
     * Set only after fillDefaultData has installed the adapter; until then a visibility change
     * must not start paging.
     */
    private boolean fillData;
    private static BannerWidget instance ;
    
    public BannerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        visible = false;
        fillData = false;
        instance = this;
        BannerWidget.context = context ;
        LayoutInflater.from(context).inflate(R.layout.widget_banner, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotsLay = (LinearLayout) findViewById(R.id.dotsLayout);
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Coming back into view restarts autoplay only once data has been shown and there is more
        // than one banner; any other visibility cancels the shared timer.
        if(visibility == View.VISIBLE){
            visible = true;
            if(fillData && dataSize > 1){
                schedule();
            }
        }else{
            visible = false;
            cancelTask();
        }
        super.onVisibilityChanged(changedView, visibility);
    }
    
    public static void cancelTask() {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }
    
    public void fillData(List<Banner> datas){
        // An empty list keeps the banners shown: the pager and its timer still page through them.
        if(datas.size() == 0){
            return;
        }
        dataSize = datas.size();
        datasBanner = datas;
        fillDefaultData();
    }
    
    public void schedule() {
        // Each call builds a new TimerTask and Timer, because a cancelled Timer cannot be
        // scheduled again. The previous one is stopped first, so timers never stack.
        cancelTask();
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread; the next index is computed here and
                // handed to runOnUiThread, since the ViewPager must be changed on the UI thread.
                currentItem = viewPager.getCurrentItem();
                currentItem++;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(currentItem);
                    }
                });
            }
        };
        timer = new Timer();
        // The first turn comes one INTERVAL after scheduling, then one every INTERVAL (4000 ms).
        timer.schedule(task, INTERVAL, INTERVAL);
    }
    
    public void fillDefaultData(){
        if(datasBanner.size() == 0){
            return;
        }
        // The dots array and layout are rebuilt on every call, so a refill replaces the old dots
        // instead of adding to them; the first dot starts lit to match the starting page.
        dots = new ImageView[datasBanner.size()];
        dotsLay.removeAllViews();
        
        for(int i = 0;i<datasBanner.size();i++){
            dots[i] = new ImageView(context);
            dots[i].setPadding(6, 0, 6, 0);
            if(i == 0){
                dots[i].setImageResource(R.drawable.dot_light);
            }else{
                dots[i].setImageResource(R.drawable.dot);
            }
            dotsLay.addView(dots[i]);
        }
        
        // With one banner no timer is started, so that banner stays still.
        if(datasBanner.size()>1){
            schedule();
        }
        MyAdapter myAdapter = new MyAdapter(((MainActivity)context).getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        viewPager.setOnPageChangeListener(new MyListener());
        fillData = true;
        // Starting at size*10000 leaves room to swipe backwards, and since size*10000 % size == 0
        // it lands on banner 0: with 3 banners the start page is 30000, which maps to banner 0.
        viewPager.setCurrentItem(datasBanner.size()*10000);
    }
    
    class MyListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Page positions run far beyond the list, so the modulus maps them back to a banner:
            // with 3 banners, page 30004 gives 30004 % 3 = 1, lighting the second dot.
            final int i = pos % datasBanner.size();
            for (int j = 0; j <  dots.length; j++) {
                if (i == j) {
                    // A null dot ends the loop early, leaving the remaining dots as they were.
                    if (dots[j] == null) {
                        return;
                    }
                    dots[j].setImageResource(R.drawable.dot_light);
                }else {
                    if (dots[j] == null) {
                        return;
                    }
                    dots[j].setImageResource(R.drawable.dot);
                }
            }
        }
    }
    
    private class MyHandler extends Handler {
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            int what = msg.what;
        }   
    }
    
    public class MyAdapter extends FragmentStatePagerAdapter{

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
       
        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages make the carousel look endless; getItem wraps each position
            // onto the list with the same modulus that onPageSelected uses.
            return Integer.MAX_VALUE;
        }
        
        /**创建布局时调用
         * @param position 页面的索引
         */
        @Override
        public Fragment getItem(int position) {
            // Each page is a new BannerFragment whose arguments carry the banner's image_url,
            // title and link_url under those same keys.
            BannerFragment bannerFragment = new BannerFragment();
            Bundle args = new Bundle();
            args.putString("image_url", datasBanner.get(position%datasBanner.size()).image_url);
            args.putString("title", datasBanner.get(position%datasBanner.size()).title);
            args.putString("link_url", datasBanner.get(position%datasBanner.size()).link_url);
            bannerFragment.setArguments(args);
            return bannerFragment;
        }
        
        /**当view加入容器时调用
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
        
        /**当view从容器移除时调用
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
    
    /**
     * Milliseconds between automatic page turns, used as both the delay and the period in
     * schedule.
     */
    private final int INTERVAL = 4000;
    private Handler handler = new MyHandler();

    /**
     * Returns the widget most recently built by the constructor, or null if none has been inflated
     * yet.
     */
    public static BannerWidget getInstance() {
        return instance;
    }
}

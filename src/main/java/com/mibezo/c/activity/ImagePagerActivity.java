/*
 * A ViewPager whose adapter creates one ImageView per page when asked and loads that page's url
 * through the shared image loader, with memory and disk caching. It removes the view when the
 * pager drops the page. A page-change listener and an explicit first call keep the "n of total"
 * indicator in step with the current page.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.util.Session;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the large pictures that the caller put into Session.getmList(), starting at int
 * extra "image_index".
 */
public class ImagePagerActivity extends Activity {
	private List<String> urls;
	private TextView indicator;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		// A copy: the Session list is refilled by the next album or list request.
		urls = new ArrayList<String>(Session.getInstance().getmList());
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true).cacheOnDisk(true).build();
		indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImageAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The indicator is set by hand as well, because moving to page 0 when the pager is already
		// there does not fire onPageSelected.
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// Converts the 0-based position to 1-based, so position 2 of 5 urls passes 3 and 5 to the
		// format string.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.size()));
	}

	class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so comparing identity
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			// Each page gets a new ImageView; views are not reused between pages.
			ImageLoader.getInstance().displayImage(urls.get(position), image, options);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

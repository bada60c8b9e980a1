/*
 * Reads its title, link and image from the fragment arguments, which the creator must set, and
 * loads the image through the shared ImageLoader singleton, showing banner_default while loading,
 * for an empty address and on failure, with memory and disk caching on.
 */
package com.mibezo.c.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mibezo.c.R;
import com.mibezo.c.activity.BannerBrowseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the home banner: its image (argument image_url); a tap opens its link (link_url)
 * with its title in BannerBrowseActivity.
 */
public class BannerFragment extends Fragment {

	/**
	 * Android re-creates fragments through this no-argument constructor, so the page's data has to
	 * travel in the arguments bundle.
	 */
	public BannerFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = (ImageView) inflater.inflate(R.layout.banner_item, container, false);
		// Without arguments this is null and the next line throws.
		Bundle args = getArguments();
		final String title = args.getString("title");
		final String linkUrl = args.getString("link_url");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_default)
				.showImageForEmptyUri(R.drawable.banner_default)
				.showImageOnFail(R.drawable.banner_default).cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(args.getString("image_url"), image, options);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A banner with no link stays a plain image and ignores taps.
				if (TextUtils.isEmpty(linkUrl)) {
					return;
				}
				Intent intent = new Intent(getActivity(), BannerBrowseActivity.class);
				// The browser screen reads the link under "bannerUri", not under "link_url".
				intent.putExtra("bannerUri", linkUrl);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
		return image;
	}
}

/*
 * Shows one image loaded by Universal Image Loader from the URL in the ALBUM_PHOTO_URL extra;
 * tapping the root layout closes the activity.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibezo.c.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PicBrowseActivity extends Activity implements View.OnClickListener {

	private ImageView picIamgeView;
	private String picUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_browse_activity);
		// The URL is read before init(), which passes it straight to displayImage.
		picUrl = this.getIntent().getStringExtra("ALBUM_PHOTO_URL");
		init();
		View rl = findViewById(R.id.rl_picture_browse);
		rl.setOnClickListener(this);
	}

	private void init() {
		picIamgeView = (ImageView) findViewById(R.id.iv_pic_browse);
		ImageLoader.getInstance().displayImage(picUrl, picIamgeView);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}

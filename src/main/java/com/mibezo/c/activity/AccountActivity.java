/*
 * Fills the account screen from the globally cached user and wires the back and log-out buttons.
 * The static reference set in onCreate is how code outside this class reaches the open screen.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.lib.globalcachelib.LocalCache;
import com.mibezo.c.model.User;
import com.mibezo.c.util.JcUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The logged-in user's account: avatar and nickname from the cache, and log out
 * (JcUtil.logout finishes accountActivity once the server has dropped the token).
 */
public class AccountActivity extends Activity {
	/**
	 * Assigned to the newest instance in onCreate; nothing in this class resets it.
	 */
	public static AccountActivity accountActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		accountActivity = this;
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JcUtil.logout(AccountActivity.this);
			}
		});
		// With no cached user, the name and avatar views keep whatever the layout gives them.
		User user = LocalCache.getGlobalUser();
		if (user != null) {
			((TextView) findViewById(R.id.name)).setText(user.nickname);
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img)
					.showImageForEmptyUri(R.drawable.default_img).showImageOnFail(R.drawable.default_img).build();
			// A missing avatar passes a null uri, which the options map to the same default
			// picture used while loading and on failure.
			ImageLoader.getInstance().displayImage(user.avatar == null ? null : user.avatar.small_image_url,
					(ImageView) findViewById(R.id.iv_userhead), options);
		}
	}
}

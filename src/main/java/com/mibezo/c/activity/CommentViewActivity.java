/*
 * Shows one order's review. onCreate builds image options, reads the order_id extra and binds
 * views in init; then load fetches the review with a GET, and fillData writes it into the views on
 * success. The text, author, date, avatar, up to four album thumbnails, three star ratings and an
 * avatar-authenticity badge all come from a single Comment. Tapping a thumbnail puts the whole
 * album in the Session singleton and opens ImagePagerActivity at that thumbnail's position.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.data.CommentData;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.model.Comment;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.Urls;
import newx.util.Utils;
import com.mibezo.c.widget.ExpandableTextView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommentViewActivity extends Activity {

	private RoundedImageView pic_head;
	private ExpandableTextView expandableTextView;
	private TextView name, time, level, is_real_avatar;
	/**
	 * Number of thumbnail slots; fillData shows at most this many album images and hides the slots
	 * beyond the album size.
	 */
	private static final int COUNT = 4;
	private RoundedImageView[] pic = new RoundedImageView[COUNT];
	/**
	 * Each of the three rating rows holds five star views, bound in init in left-to-right order
	 * from the serve_level, serve_attitude and pace_environment ids.
	 */
	private ImageView[] serveLevel = new ImageView[5];
	private ImageView[] serveAttitude = new ImageView[5];
	private ImageView[] paceEnvironment = new ImageView[5];
	/**
	 * Used only for album thumbnails, with caching off in memory and on disk and default_img shown
	 * while loading, for empty URLs and on failure; the avatar is loaded without these options.
	 */
	private DisplayImageOptions options;
	private LinearLayout comment_photo;
	private String order_id;
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment_view);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(false)
				.cacheOnDisk(false).build();
		// order_id must be present, because load passes it to String.replace, which throws on a
		// null replacement.
		order_id = getIntent().getStringExtra("order_id");
		// init must run before load, since the response callback writes into the views that init
		// binds.
		init();
		load();
	}

	private void init() {
		for (int i = 0; i < COUNT; i++) {
			// Slots are looked up by name, so the layout must define ids pic0 to pic3; with COUNT
			// = 4 the loop asks for exactly those four.
			int id = getResources().getIdentifier("pic" + i, "id",
					getPackageName());
			pic[i] = (RoundedImageView) findViewById(id);
		}

		expandableTextView = (ExpandableTextView) findViewById(R.id.expand_text_view);

		time = (TextView) findViewById(R.id.time);
		pic_head = (RoundedImageView) findViewById(R.id.pic);
		name = (TextView) findViewById(R.id.name);
		serveLevel[0] = (ImageView) findViewById(R.id.serve_level1);
		serveLevel[1] = (ImageView) findViewById(R.id.serve_level2);
		serveLevel[2] = (ImageView) findViewById(R.id.serve_level3);
		serveLevel[3] = (ImageView) findViewById(R.id.serve_level4);
		serveLevel[4] = (ImageView) findViewById(R.id.serve_level5);

		serveAttitude[0] = (ImageView) findViewById(R.id.serve_attitude1);
		serveAttitude[1] = (ImageView) findViewById(R.id.serve_attitude2);
		serveAttitude[2] = (ImageView) findViewById(R.id.serve_attitude3);
		serveAttitude[3] = (ImageView) findViewById(R.id.serve_attitude4);
		serveAttitude[4] = (ImageView) findViewById(R.id.serve_attitude5);

		paceEnvironment[0] = (ImageView) findViewById(R.id.pace_environment1);
		paceEnvironment[1] = (ImageView) findViewById(R.id.pace_environment2);
		paceEnvironment[2] = (ImageView) findViewById(R.id.pace_environment3);
		paceEnvironment[3] = (ImageView) findViewById(R.id.pace_environment4);
		paceEnvironment[4] = (ImageView) findViewById(R.id.pace_environment5);

		comment_photo = (LinearLayout) findViewById(R.id.ll_comment_pic);
		is_real_avatar = (TextView) findViewById(R.id.is_real_avatar);
	}

	private void load() {
		// Fills both placeholders of the URL template: the customer comes from the global token's
		// mid and the order from the intent extra.
		String url = Urls.get_postOrdersComments
				.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid)
				.replace("{order_id}", order_id);
		HttpUtils utils = new HttpUtils(Tools.getUserAgentString());
		utils.configCurrentHttpCacheExpiry(10L);
		RequestParams params = HttpHelper.getTokenParams(true);
		utils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(
							ResponseInfo<Object> objectResponseInfo) {
						// Only a 200 body is parsed into CommentData; any other status is dropped
						// without feedback.
						if (objectResponseInfo.statusCode == 200) {
							CommentData obj = HttpHelper.changeGsonToBean(
									objectResponseInfo.result.toString(),
									CommentData.class);
							// A code of 0 means the comment is in data; any other code shows the
							// server's error text as a toast.
							if (obj.code == 0) {
								fillData(obj.data);
							} else
								Utils.showToast(CommentViewActivity.this,
										obj.error);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures are shown through the application context, with a
						// message that HttpHelper builds from the exception.
						JcUtil.showToast(JccApp.getInstance(),
								HttpHelper.getErrorString(
										CommentViewActivity.this, error));
					}
				});
	}

	private void fillData(final Comment c) {
		expandableTextView.setText(c.comment_content);
		name.setText(c.nickname);
		time.setText(JcUtil.convertDate(c.comment_time, "yyyy-MM-dd"));

		ImageLoader.getInstance().displayImage(c.avatar_url, pic_head);

		// A null or empty album hides the whole photo row instead of showing four placeholders.
		if (c.comment_album != null && c.comment_album.size() > 0) {
			comment_photo.setVisibility(View.VISIBLE);
			int i;
			// Up to four thumbnails; the pager still gets the whole album.
			for (i = 0; i < c.comment_album.size() && i < pic.length; i++) {
				ImageLoader.getInstance().displayImage(
						c.comment_album.get(i).small_image_url, pic[i], options);
				// The index is stored on the view because the listener reads the position back
				// from v.getTag(); the loop variable i is not final and cannot be captured by the
				// inner class.
				pic[i].setTag(i);
				pic[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Every thumbnail hands over the same full album, so the pager can page
						// past the fourth image.
						Session.getInstance().getCommentList(c.comment_album);
						Intent intent = new Intent(CommentViewActivity.this,
								ImagePagerActivity.class);
						intent.putExtra("image_index",
								(Integer) v.getTag());
						CommentViewActivity.this.startActivity(intent);
					}
				});
			}
			// Example: an album of 2 loads pic0 and pic1, and pic2 and pic3 become INVISIBLE,
			// which keeps their space in the row.
			if (c.comment_album.size() < COUNT) {
				for (i = c.comment_album.size(); i < COUNT; i++) {
					pic[i].setVisibility(View.INVISIBLE);
				}
			}
		} else {
			comment_photo.setVisibility(View.GONE);
		}
		// Each of the three ratings is drawn into its own five-view row with the same full, half
		// and gray star drawables.
		JcUtil.judeRatingLevel(c.star_service, serveLevel,
				R.drawable.middle_star, R.drawable.middle_star_half,
				R.drawable.middle_star_gray);
		JcUtil.judeRatingLevel(c.star_attitude, serveAttitude,
				R.drawable.middle_star, R.drawable.middle_star_half,
				R.drawable.middle_star_gray);
		JcUtil.judeRatingLevel(c.star_environment, paceEnvironment,
				R.drawable.middle_star, R.drawable.middle_star_half,
				R.drawable.middle_star_gray);
		// Only the exact string "1" selects the first label, the text_greed colour and true_bg;
		// null or any other value gets the second label, fake_color and fake_bg.
		is_real_avatar.setText("1".equals(c.is_real_avatar) ? "真实" : "虚假");
		is_real_avatar
				.setTextColor("1".equals(c.is_real_avatar) ? this
						.getResources().getColor(R.color.text_greed) : this
						.getResources().getColor(R.color.fake_color));
		is_real_avatar
				.setBackgroundResource("1".equals(c.is_real_avatar) ? R.drawable.true_bg
						: R.drawable.fake_bg);
	}

	/**
	 * 设置评星
	 */
	private void setStars(String numStr, ImageView[] imageViewsList) {
		// Fills the first num stars with rating_select and leaves the rest untouched. Null or
		// empty input does nothing, a non-numeric string throws NumberFormatException, and a value
		// above the array length throws ArrayIndexOutOfBoundsException.
		if (numStr != null && !"".equals(numStr)) {
			int num = Integer.parseInt(numStr);
			for (int i = 0; i < num; i++) {
				imageViewsList[i].setImageResource(R.drawable.rating_select);
			}
		}
	}
}

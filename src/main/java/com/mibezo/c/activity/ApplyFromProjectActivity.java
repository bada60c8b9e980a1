/*
 * Shows a technician's profile in a window docked to the bottom of the screen, with a grid of
 * package coupons to choose from, and passes the choice on to ApplyEndActivity. The static fields
 * and static setters hold the chosen price, time, service name and coupon, so code that has no
 * reference to this activity can update the shared price and time views. doSubmit only continues
 * once a price has been set, and onDestroy resets the price and coupon so the next opening starts
 * with nothing chosen.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.c.R;
import com.mibezo.c.adapter.PricesChooseListAdapter;
import com.mibezo.c.model.Coupon;
import com.mibezo.c.model.JsInfo;
import com.mibezo.c.model.Price;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Tools;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplyFromProjectActivity extends Activity implements OnClickListener {
	private JsInfo js;
	private GridView mListView;
	private TextView name, age, distance, count;
	/**
	 * Static so the static setters can reach the views of the current instance; they are assigned
	 * in init, so the setters only work after onCreate has run.
	 */
	public static TextView service_prices;
	static TextView service_time;
	private ImageView gender;
	private View view;
	private TextView genre;
	private LinearLayout gender_bg;
	private ImageView is_star, is_certified;
	private static TextView text;
	private List pricesList;
	private String pricesStr,hxuid;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private RoundedImageView pic;
	/**
	 * -1 is the "nothing chosen" marker that doSubmit tests for; setServicePrices replaces it with
	 * the parsed price.
	 */
	private static Double mPricesNum = -1d;
	private static int mTime;
	private static String mServiceName;// 服务名称
	public List<Coupon> coupons ;//套餐服务
	/**
	 * Whatever setCoupon last stored is sent as the JS_PRICE_DATA extra on submit.
	 */
	public static Coupon coupon;//选择的套餐服务
	private int mtime;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_from_project);
		// Full width and content height, together with bottom gravity, make the activity sit as a
		// sheet along the bottom edge.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		// The same default drawable covers loading, an empty URI and a failed load, and images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).build();

		js = (JsInfo) getIntent().getSerializableExtra("JS_DATA");
		// Both extras are required: a missing couponDataList makes the for loop throw, and a
		// missing JS_DATA fails when js.business is read.
		coupons = (List<Coupon>)getIntent().getSerializableExtra("couponDataList");
		List<Coupon> newPricesList = new ArrayList<Coupon>();
		for (Coupon c : coupons) {
			newPricesList.add(c);
		}
		js.business.price.replace("price", "current_price").replace("time",
				"service_unit").replace("name", "coupon_name");
		pricesStr = js.business.price;// 服务项目
		// init has to run before setAdapter because it is what assigns mListView.
		init();

		// Null when the price JSON cannot be parsed.
		pricesList = changePricesToList(pricesStr);
		mListView.setAdapter(new PricesChooseListAdapter(this, coupons));

	}

	private void init() {
		mListView = (GridView) findViewById(R.id.gridview);
		service_prices = (TextView) findViewById(R.id.service_prices);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		pic = (RoundedImageView) findViewById(R.id.pic);
		name = (TextView) findViewById(R.id.name);
		age = (TextView) findViewById(R.id.age);
		distance = (TextView) findViewById(R.id.distance);
		count = (TextView) findViewById(R.id.count);
		service_time = (TextView) findViewById(R.id.service_time);
		gender = (ImageView) findViewById(R.id.gender);
		view = findViewById(R.id.div_line);
		genre = (TextView) findViewById(R.id.genre);
		gender_bg = (LinearLayout) findViewById(R.id.gender_bg);
		is_star = (ImageView) findViewById(R.id.is_star_iv);
		is_certified = (ImageView) findViewById(R.id.is_certified_iv);
		text = (TextView) findViewById(R.id.text);
		fillData();
	}

	private void fillData() {
		imageLoader.displayImage(js.avatar.small_image_url, pic, options);
		name.setText(js.nickname);
		age.setText(JcUtil.ageFormat(js.year));
		// genre_id must be a numeric string, because Integer.parseInt throws on anything else and
		// nothing here catches it.
		gender_bg.setBackgroundDrawable(JcUtil.getGenderBackgroud(js.gender));
		// Any gender other than "male", including null, gets the female icon.
		if ("male".equals(js.gender)) {
			gender.setImageResource(R.drawable.male_icon);
		} else {
			gender.setImageResource(R.drawable.female_icon);
		}
		genre.setText(JcUtil.getGenreStr(Integer.parseInt(js.genre_id)));
		genre.setBackgroundDrawable(JcUtil.getGenreBackgroud(Integer
				.parseInt(js.genre_id)));
		// Only the exact string "0" hides the badge; any other value, null included, shows it.
		if (!"0".equals(js.is_star)) {
			is_star.setVisibility(View.VISIBLE);
		} else {
			is_star.setVisibility(View.GONE);
		}

		if (!"0".equals(js.staff_certified_time)) {
			is_certified.setVisibility(View.VISIBLE);
		} else {
			is_certified.setVisibility(View.GONE);
		}
	}

	/**
	 * Any Gson failure is swallowed and leaves prices null, so malformed JSON returns null, while
	 * "[]" returns an empty fixed-size list backed by the parsed array.
	 */
	public List changePricesToList(String pricesStr) {
		List list = null;
		Price[] prices = null;
		try {
			prices = new Gson().fromJson(pricesStr, Price[].class);
		} catch (Exception e) {

		}
		if (prices != null) {
			list = Arrays.asList(prices);
		}
		return list;

	}

	/**
	 * An empty string clears the amount and its unit. Otherwise "58" shows 58 with the 元 unit and
	 * stores 58.0. If parsing fails, as with "abc", the catch clears both views but mPricesNum
	 * keeps its earlier value.
	 */
	public static void setServicePrices(String prices) {
		try {
			if ("".equals(prices)) {
				service_prices.setText("");
				text.setText("");
			} else {
				text.setText("元");
				mPricesNum =Double.parseDouble(prices);
				service_prices.setText(prices);
			}
		} catch (Exception e) {
			text.setText("");
			service_prices.setText("");
		}

	}

	/**
	 * The text shown is the caller's string plus 分钟, while mTime stores the integer parsed from
	 * Tools.formatTime's result; if either call throws, the view is cleared.
	 */
	public static void setService_time(String time) {

		try {
			if ("".equals(time)) {
				service_time.setText("");
			} else {
				mTime=Integer.parseInt(Tools.formatTime(time));
				service_time.setText(time + "分钟");
			}
		} catch (Exception e) {
			service_time.setText("");
		}

	}

	public static void setService_name(String name) {
		mServiceName = name;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			doSubmit();
			break;
		case R.id.close:
			finish();
			break;
		}
	}

	/**
	 * The -1 marker means no price was ever set, so the user is asked to choose a service and the
	 * window stays open.
	 */
	private void doSubmit() {
		if (mPricesNum==-1d) {
			Toast.makeText(this, "请选择服务项目！", Toast.LENGTH_SHORT).show();
		} else {
			Intent applyIntent = new Intent(ApplyFromProjectActivity.this,
					ApplyEndActivity.class);
			applyIntent.putExtra("JS_MID", js.mid);
			applyIntent.putExtra("JS_PRICE_DATA", coupon);
			startActivity(applyIntent);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// The fields are static and outlive this instance, so without this reset a later opening
		// would accept submit with a stale selection.
		mPricesNum = -1d;
		coupon = null;
		super.onDestroy();
	}
	public static void setCoupon(Coupon chosen){
		coupon = chosen;
	}

}

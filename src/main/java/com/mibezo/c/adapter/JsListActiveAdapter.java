/*
 * Binds a list of Js records to rows inflated from R.layout.jsitem_active for an Android list
 * view. getView reuses recycled rows through a Holder kept as the view tag. It then fills the
 * avatar, name, merchant, last-active text, age, gender badge, star and certification icons,
 * distance, order count, rating stars and genre from the record at that position. The user's
 * coordinates come from Session once, when the adapter is built, and serve every row it binds.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.model.Js;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class JsListActiveAdapter extends BaseAdapter {

	private List<Js> listData;
	private Context context;
	/**
	 * Built once in the constructor and reused for every avatar. default_img is shown while
	 * loading, for an empty URL and on failure, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Field initializers run once at construction, so a later change of location in Session is not
	 * seen by this adapter.
	 */
	private double lat = Session.getInstance().getLatitude();
	private double lon = Session.getInstance().getLongitude();
	private int w;
	
	public JsListActiveAdapter(Context context, List<Js> listData) {
		this.context = context;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_img)
		.showImageForEmptyUri(R.drawable.default_img)
		.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
		.cacheOnDisk(true).build();
		this.listData = listData;
		w = Tools.getScreenW(context);
	}
	
	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards for the
	 * list view to redraw.
	 */
	public void setData(List<Js> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h = null;
		// A null convertView means a fresh row, whose children are looked up once and kept in the
		// Holder tag. Since rows are reused, every view below is set on each call; a branch that
		// skipped one would leave the previous record's value showing.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.jsitem_active, null);
			h = new Holder();
			h.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
			h.name = (TextView) convertView.findViewById(R.id.name);
			h.status = (TextView) convertView.findViewById(R.id.status);
			h.age = (TextView) convertView.findViewById(R.id.age);
			h.distance = (TextView) convertView.findViewById(R.id.distance);
			h.count = (TextView) convertView.findViewById(R.id.count);
			h.gender = (ImageView) convertView.findViewById(R.id.gender);
			h.genre = (TextView) convertView.findViewById(R.id.genre);
			h.gender_bg = (LinearLayout) convertView
					.findViewById(R.id.gender_bg);
			h.is_star = (ImageView) convertView
					.findViewById(R.id.is_star_iv);
			h.is_certified = (ImageView) convertView
					.findViewById(R.id.is_certified_iv);
			h.rating_layout = (LinearLayout) convertView.findViewById(R.id.rating);
			h.rating[0] = (ImageView) convertView.findViewById(R.id.serve_attitude1);
			h.rating[1] = (ImageView) convertView.findViewById(R.id.serve_attitude2);
			h.rating[2] = (ImageView) convertView.findViewById(R.id.serve_attitude3);
			h.rating[3] = (ImageView) convertView.findViewById(R.id.serve_attitude4);
			h.rating[4] = (ImageView) convertView.findViewById(R.id.serve_attitude5);
			h.merchant_name = (TextView) convertView.findViewById(R.id.merchant_name);

			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}

		Js js = listData.get(position);

		imageLoader.displayImage(js.avatar_url, h.pic, options);

		// Names longer than 8 characters are cut to their first 7, so a 10-character name shows 7
		// characters and an 8-character name shows whole.
		if (js.nickname != null && js.nickname.length() > 8) {
			try {
				h.name.setText(js.nickname.substring(0, 7));
			} catch (Exception e) {
				h.name.setText(js.nickname);
			}
		} else {
			h.name.setText(js.nickname);
		}
		
		if ((js.merchant_name != null) && !"".equals(js.merchant_name)) {
			h.merchant_name.setText(js.merchant_name);
		} else {
			h.merchant_name.setText("");
		}

		long time_diff = JcUtil.getTimeDifference(js.last_active_time);
		h.status.setText(JcUtil.getLastAT(time_diff));

		h.age.setText(JcUtil.ageFormat(js.year));

		if ("male".equals(js.gender)) {
			h.gender.setImageResource(R.drawable.male_icon);
			h.gender_bg
					.setBackgroundResource(R.drawable.js_list_male_bg);
		} else {
			h.gender.setImageResource(R.drawable.female_icon);
			h.gender_bg
					.setBackgroundResource(R.drawable.js_list_female_bg);
		}
		
		// Only the exact string "0" hides the icon; null or any other value shows it.
		if ("0".equals(js.is_star)) {
			h.is_star.setVisibility(View.GONE);
		} else {
			h.is_star.setVisibility(View.VISIBLE);
		}
		
		if ("0".equals(js.staff_certified_time)) {
			h.is_certified.setVisibility(View.GONE);
		} else {
			h.is_certified.setVisibility(View.VISIBLE);
		}

		// js.lng and js.lat are parsed without a try, so they must be numeric strings. The
		// distance stays blank if the record's coordinates are both 0, if the user's are both 0,
		// or if getDistance returns more than 7000. Otherwise the double is printed with "km",
		// e.g. 3.25 becomes "3.25km".
		if (Double.valueOf(js.lng) == 0 && Double.valueOf(js.lat) == 0) {
			h.distance.setText("");
		} else {
			if (lon == 0 && lat == 0) {
				h.distance.setText("");
			} else {
				double distance = JcUtil.getDistance(lon, lat,
						Double.valueOf(js.lng), Double.valueOf(js.lat));
				if (distance > 7000) {
					h.distance.setText("");
				} else {
					h.distance.setText(distance + "km");
				}
			}
		}

		h.count.setText("接单："+js.book_times);

		JcUtil.judeRatingLevel(js.comment_star, h.rating,
				R.drawable.small_star, R.drawable.small_star_half,
				R.drawable.small_star_gray);
		
		try {
			h.genre.setBackgroundDrawable(JcUtil.getGenreBackgroud(Integer.valueOf(js.genre_id)));
		} catch (Exception e) {
			
		}
		// Ids 1 to 5 each have a label; any other id, null included, gets the same label as id 4.
		if ("1".equals(js.genre_id)) {
			h.genre.setText("足疗");
		} else if ("2".equals(js.genre_id)) {
			h.genre.setText("按摩");
		} else if ("3".equals(js.genre_id)) {
			h.genre.setText("SPA");
		} else if ("4".equals(js.genre_id)) {
			h.genre.setText("中医推拿");
		} else if ("5".equals(js.genre_id)) {
			h.genre.setText("盲人按摩");
		} else {
			h.genre.setText("中医推拿");
		}

		return convertView;
	}

	class Holder {
		RoundedImageView pic;
		TextView name;
		TextView status;
		ImageView gender;
		LinearLayout gender_bg;
		ImageView is_star;
		ImageView is_certified;
		TextView age;
		TextView distance;
		TextView count;
		ImageView[] rating = new ImageView[5];
		LinearLayout rating_layout;
		TextView genre;
		TextView merchant_name;
	}

}

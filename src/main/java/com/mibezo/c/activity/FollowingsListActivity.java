/*
 * Lists the waiters the signed-in customer follows in a pull-to-refresh, load-more XListView whose
 * rows swipe open a delete menu. Each request goes through HttpHelper with mHandler, and the
 * replies come back as FOLLOW_DATA, FOLLOW_COUNT or message 99, which the handler treats as a
 * finished delete. fList is shared by the handler, which fills it, and ListViewAdapter, which
 * reads it. page names the page being asked for, and isDelete marks a reload started by a delete.
 * onResume reloads everything when JccApp.isCancelCollection has been set.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.data.FollowWaiterData;
import com.mibezo.c.data.FollowingsCountData;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.model.FollowWaiterInfo;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.Urls;
import com.mibezo.c.widget.swiperefreshloadListview.BaseSwipeAdapter;
import com.mibezo.c.widget.swiperefreshloadListview.SimpleSwipeListener;
import com.mibezo.c.widget.swiperefreshloadListview.SwipeLayout;
import com.mibezo.c.widget.xlistview.XListView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FollowingsListActivity extends Activity implements XListView.IXListViewListener {
	private XListView followingsListView;
	/**
	 * Set in onCreate and used as the Context for every new ListViewAdapter.
	 */
	public static FollowingsListActivity instance;
	private ListViewAdapter followingsAdapter;
	/**
	 * The rows the adapter shows. onDestroy sets it to null, and the handler checks for that
	 * before it touches the list.
	 */
	private List<FollowWaiterInfo> fList = new ArrayList<FollowWaiterInfo>();
	/**
	 * Keeps the last refresh time under the key "following".
	 */
	private SharedPreferences timeSP;
	private TextView tv_followings_count;
	private LinearLayout no_data_layout;

	private int w;
	private double lat = 0.0;
	private double lon = 0.0;
	/**
	 * One-based. A refresh resets it to 1, and each load-more raises it before the request is
	 * sent.
	 */
	private int page = 1;
	private int lastIndex = 0;

	/**
	 * True from a delete until the next page-one reply, so an empty reply then clears the list
	 * instead of only turning off load-more.
	 */
	private boolean isDelete = false;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followings_list);
		this.findViewById(R.id.back).setVisibility(View.VISIBLE);
		instance = this;

		lat = Session.getInstance().getLatitude();
		lon = Session.getInstance().getLongitude();
		// default_img stands in while an avatar loads, when the URL is empty and when loading
		// fails. Avatars are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img).showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).build();
		timeSP = PreferenceManager.getDefaultSharedPreferences(this);
		w = Tools.getScreenW(this);
		init();
		getCustomerFollowingsData(false);
		getCustomerFollowingsCount();
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending pulls and replies would reach the list below once it is gone.
		mHandler.removeCallbacksAndMessages(null);
		fList = null;
	}

	/**
	 * 获取顾客收藏的js数量
	 */
	private void getCustomerFollowingsCount() {
		// Needs a global token with a mid, because the token is read without a null check.
		String url = Urls.get_following_count.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid);
		HttpHelper.getFollowingJsCount(this, url, mHandler);
	}

	private void init() {
		tv_followings_count = (TextView) findViewById(R.id.tv_followings_count);
		followingsListView = (XListView) findViewById(R.id.lv_followings_list);
		followingsListView.setPullLoadEnable(true);
		followingsListView.setPullRefreshEnable(true);
		followingsListView.setXListViewListener(this);
		// The first time, the header shows an empty time.
		followingsListView.setRefreshTime(timeSP.getString("following", ""));
		followingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list header takes position 0
				position = position - 1;
				if (position >= 0 && position < fList.size()) {
					Intent intent = new Intent(FollowingsListActivity.this, JsInfoWithRefreshActivity.class);
					intent.putExtra("id", fList.get(position).mid);
					startActivity(intent);
				}
			}
		});
		no_data_layout = (LinearLayout) findViewById(R.id.no_data_layout);
	}

	/**
	 * Runs right after a request is sent, not when its reply arrives, so the spinners stop before
	 * the data changes.
	 */
	private void onLoad() {
		followingsListView.stopRefresh();
		followingsListView.stopLoadMore();
		followingsListView.setRefreshTime(timeSP.getString("following", "刚刚"));
	}

	@Override
	public void onRefresh() {
		// After two seconds, the current time is stored as the refresh time and page one is loaded
		// again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				timeSP.edit().putString("following", sdf.format(new Date())).commit();
				getCustomerFollowingsData(true);
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// After two seconds, the next page is asked for, and its reply is added to the end of
		// fList.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				getCustomerFollowingsData(false);
				onLoad();
			}
		}, 2000);
	}

	private void getCustomerFollowingsData(boolean isRefresh) {
		// A refresh starts from page one with an empty list, turns load-more back on and puts in a
		// fresh adapter.
		if (isRefresh) {
			page = 1;
			fList.clear();
			followingsListView.setPullLoadEnable(true);
			followingsAdapter = new ListViewAdapter(instance);
			// the list view is told at once that the rows are gone
			followingsListView.setAdapter(followingsAdapter);
		}
		String url = Urls.post_following.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid);
		HttpHelper.getFollowingJs(this, url, mHandler, page);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared after the reload, so later resumes do nothing until it is set again.
		if (JccApp.isCancelCollection) {
			fList.clear();
			page = 1;
			getCustomerFollowingsData(true);
			getCustomerFollowingsCount();
			JccApp.isCancelCollection = false;
		}
	}

	public class ListViewAdapter extends BaseSwipeAdapter {
		private Context mContext;

		public ListViewAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View generateView(final int position, ViewGroup parent) {
			// Each call inflates a new row. The delete click reads the waiter's mid from the
			// menu's tag, which fillValues sets.
			View v = LayoutInflater.from(mContext).inflate(R.layout.following_listview_item, parent, false);
			SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			swipeLayout.addSwipeListener(new SimpleSwipeListener() {

				@Override
				public void onOpen(SwipeLayout layout) {

				}
			});

			v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JcUtil.delFollow((String) v.getTag(), mHandler);
				}
			});
			return v;
		}

		@Override
		public void fillValues(int position, View convertView) {
			// Reads fList at the same position as getCount, so the list must not change between
			// the two calls.
			FollowWaiterInfo js = fList.get(position);
			// The row's mid is kept as the tag so the click handler reads the id from the view it
			// receives. Set on every bind, because a recycled row shows another waiter.
			convertView.findViewById(R.id.ll_menu).setTag(js.mid);
			RoundedImageView pic = (RoundedImageView) convertView.findViewById(R.id.pic);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView view = (TextView) convertView.findViewById(R.id.status);
			TextView age = (TextView) convertView.findViewById(R.id.age);
			TextView distance = (TextView) convertView.findViewById(R.id.distance);
			TextView count = (TextView) convertView.findViewById(R.id.count);
			ImageView gender = (ImageView) convertView.findViewById(R.id.gender);
			TextView genre = (TextView) convertView.findViewById(R.id.genre);
			LinearLayout gender_bg = (LinearLayout) convertView.findViewById(R.id.gender_bg);
			ImageView is_star = (ImageView) convertView.findViewById(R.id.is_star_iv);
			ImageView is_certified = (ImageView) convertView.findViewById(R.id.is_certified_iv);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.rating);
			TextView merchant_name = (TextView) convertView.findViewById(R.id.merchant_name);

			ImageView serve_attitude[] = new ImageView[5];
			serve_attitude[0] = (ImageView) convertView.findViewById(R.id.serve_attitude1);
			serve_attitude[1] = (ImageView) convertView.findViewById(R.id.serve_attitude2);
			serve_attitude[2] = (ImageView) convertView.findViewById(R.id.serve_attitude3);
			serve_attitude[3] = (ImageView) convertView.findViewById(R.id.serve_attitude4);
			serve_attitude[4] = (ImageView) convertView.findViewById(R.id.serve_attitude5);

			imageLoader.displayImage(js.avatar_url, pic, options);
			name.setText(js.nickname);
			if (js.merchant_name != null && !"".equals(js.merchant_name)) {
				merchant_name.setText(js.merchant_name);
			} else {
				merchant_name.setText("");
			}
			age.setText(JcUtil.ageFormat(js.year));
			gender_bg.setBackgroundDrawable(JcUtil.getGenderBackgroud(js.gender));
			gender.setBackgroundDrawable(JcUtil.getGenderIcon(js.gender));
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
			// The distance is blank when the waiter's coordinates or the customer's own are both
			// 0. For example, own (0,0) hides it even for a waiter at (116.4,39.9). A lng or lat
			// that is not a number makes Double.valueOf throw.
			if (Double.valueOf(js.lng) == 0 && Double.valueOf(js.lat) == 0) {
				distance.setText("");
			} else if (lon == 0 && lat == 0) {
				distance.setText("");
			} else {
				distance.setText(JcUtil.getDistance(lon, lat, Double.valueOf(js.lng), Double.valueOf(js.lat)) + "km");
			}
			// Shows the booking count only when it is not "0", and clears it otherwise.
			if (!"0".equals(js.book_times)) {
				count.setText("接单:" + js.book_times);
			} else
				count.setText("");

			/******** 评级 *******/
			JcUtil.judeRatingLevel(js.comment_star, serve_attitude, R.drawable.small_star, R.drawable.small_star_half,
					R.drawable.small_star_gray);
			// genre_id must parse as an int, and the same value picks both the background and the
			// label.
			genre.setBackgroundDrawable(JcUtil.getGenreBackgroud(Integer.parseInt(js.genre_id)));
			genre.setText(JcUtil.getGenreStr(Integer.parseInt(js.genre_id)));
		}

		@Override
		public int getCount() {
			return fList.size();
		}

		@Override
		public Object getItem(int position) {
			return fList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, not the waiter's mid.
			return position;
		}
	}

	/**
	 * Runs on the main thread, so it changes fList and the views while rows are being bound.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// a reply that arrives after the screen is destroyed has no list to fill
			if (fList == null)
				return;
			switch (msg.what) {
			// After a delete, the count is fetched again and page one is reloaded, with isDelete
			// set so that an empty reply still clears the list.
			case 99:
				getCustomerFollowingsCount();
				isDelete = true;
				getCustomerFollowingsData(true);
				JcUtil.showToast(JccApp.getInstance(), "删除成功");
				break;
			case HttpHelper.FOLLOW_DATA:
				// Page one replaces the list and later pages add to it. The first page's size also
				// decides whether the no-data layout shows.
				if (page == 1) {
					fList.clear();
				}
				FollowWaiterData data = (FollowWaiterData) msg.obj;
				// An empty first page shows the no-data layout, and a filled one hides it.
				if (page == 1) {
					no_data_layout.setVisibility(data.data.list == null || data.data.list.size() == 0 ? View.VISIBLE : View.GONE);
				}
				if (data.data.list != null && data.data.list.size() > 0) {
					// A page of fewer than 10 items is taken as the last one. For example, 7 items
					// turn load-more off, while 10 leave it on for the next page.
					if (data.data.list.size() < 10) {
						followingsListView.setPullLoadEnable(false);
					}
					fList.addAll(data.data.list);
					// the reload after a delete is done
					isDelete = false;
					// Page one gets a new adapter so the list view starts again from the first
					// row.
					if (page == 1) {
						followingsAdapter = new ListViewAdapter(instance);
						followingsListView.setAdapter(followingsAdapter);
					}
					followingsAdapter.notifyDataSetChanged();
				} else {
					// An empty reply after a delete means the last waiter was removed, so the rows
					// are dropped. Otherwise an empty reply only means there are no more pages.
					if (isDelete) {
						fList.clear();
						followingsAdapter = new ListViewAdapter(instance);
						followingsListView.setAdapter(followingsAdapter);
						isDelete = false;
					} else
						followingsListView.setPullLoadEnable(false);
				}
				break;
			case HttpHelper.FOLLOW_COUNT:
				FollowingsCountData data_count = (FollowingsCountData) msg.obj;
				// The count is shown with "名" after it.
				tv_followings_count.setText(data_count.data.count + "名");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Made when the activity is constructed, so it uses the main thread's looper, and both the
	 * delayed refresh runnables and the HTTP replies run there.
	 */
	private Handler mHandler = new MyHandler();
}

/*
 * Shows one sorted, paged list of recommended Js entries in a pull-to-refresh XListView. The
 * "args" argument picks the sort: "all", "liveness", "hot" or "good_rate", with anything else
 * meaning distance. onCreateView reads the arguments, init binds a JsListAdapter over the static
 * list for that sort, and request asks HttpHelper.getJsListInfo for the current page with mHandler
 * as the reply target. MyHandler takes the JSINFO reply, stops paging after a short page, redraws
 * from the static list and re-enables the view. Pull-down and pull-up post a delayed page reset or
 * increment and then request again.
 */
package com.mibezo.c.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mibezo.c.R;
import com.mibezo.c.activity.JsInfoWithRefreshActivity;
import com.mibezo.c.adapter.JsListAdapter;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.model.Js;
import com.mibezo.c.util.Global;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 推荐技师
 */
public class RecommendedJsListFragment extends Fragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	// 全部
	public static List<Js> listData_all = new ArrayList<Js>();
	// 活跃度
	public static List<Js> listData_liveness = new ArrayList<Js>();
	// 欢迎度
	public static List<Js> listData_hot = new ArrayList<Js>();
	// 好评率
	public static List<Js> listData_good = new ArrayList<Js>();
	// 距离
	public static List<Js> listData_distance = new ArrayList<Js>();

	private Context context;
	XListView listView;
	private JsListAdapter adapter_all, adapter_liveness, adapter_hot,
			adapter_good, adapter_distance;
	private SharedPreferences timeSP;
	/**
	 * Set to this in onCreateView and handed to the list view as its item click listener in init,
	 * so it is null until onCreateView runs.
	 */
	RecommendedJsListFragment instance;
	private String sort_type;

	/**
	 * One page counter per sort, each starting at 1. Only the counter matching sort_type is read
	 * or changed here: refresh sets it back to 1 and load-more adds 1.
	 */
	private int start_all = 1, start_liveness = 1, start_hot = 1, start_good = 1,
			start_distance = 1;
	private String city_id = Global.city;// 城市id
	private String genre_id = null;// 服务id
	private String gender = null; // 性别
	private String state = null; // 上下班
	/**
	 * Chosen in onCreateView from sort_type. "all" and "liveness" both map to "last_active_time".
	 */
	private String orderby = "last_active_time";

	/**
	 * Both receives the HTTP replies and runs the delayed refresh and load-more runnables. It is
	 * built with the fragment, so it is bound to the looper of the constructing thread.
	 */
	private MyHandler mHandler = new MyHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment must be attached and created with arguments. A null Bundle would throw on
		// b.getString.
		context = getActivity();
		instance = this;
		timeSP = context.getSharedPreferences("mibezo", Context.MODE_PRIVATE);
		Bundle b = getArguments();
		sort_type = b.getString("args");
		// getInt defaults to 0, so without an "index" argument genre_id becomes the string "0",
		// never null.
		genre_id = "" + getArguments().getInt("index", 0);

		if ("all".equals(sort_type)) {
			orderby = "last_active_time";
		} else if ("liveness".equals(sort_type)) {
			orderby = "last_active_time";
		} else if ("hot".equals(sort_type)) {
			orderby = "book_times";
		} else if ("good_rate".equals(sort_type)) {
			orderby = "fav_rate";
		} else {
			orderby = "distance";
		}

		View view = inflater.inflate(R.layout.js_fragment_layout, null);
		// init must run before request, because the reply handler uses listView and the adapter
		// that init creates.
		init(view);
		request(false);
		return view;
	}

	private void init(View view) {
		listView = (XListView) view.findViewById(R.id.listView);
		// With no stored "jsTime" the label gets an empty string.
		listView.setRefreshTime(timeSP.getString("jsTime", ""));
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// Only the adapter for this sort is created; the other four adapter fields stay null in
		// this fragment.
		if ("all".equals(sort_type)) {
			adapter_all = new JsListAdapter(context, listData_all);
			listView.setAdapter(adapter_all);
			listView.setOnItemClickListener(instance);
		} else if ("liveness".equals(sort_type)) {
			adapter_liveness = new JsListAdapter(context, listData_liveness);
			listView.setAdapter(adapter_liveness);
			listView.setOnItemClickListener(instance);
		} else if ("hot".equals(sort_type)) {
			adapter_hot = new JsListAdapter(context, listData_hot);
			listView.setAdapter(adapter_hot);
			listView.setOnItemClickListener(instance);
		} else if ("good_rate".equals(sort_type)) {
			adapter_good = new JsListAdapter(context, listData_good);
			listView.setAdapter(adapter_good);
			listView.setOnItemClickListener(instance);
		} else {
			adapter_distance = new JsListAdapter(context, listData_distance);
			listView.setAdapter(adapter_distance);
			listView.setOnItemClickListener(instance);
		}
	}

	private void onLoad() {
		// onLoad runs straight after request is sent, so both spinners stop before the reply
		// arrives.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(timeSP.getString("jsTime", "刚刚"));
	}

	@Override
	public void onRefresh() {
		// a refresh starts over at page 1, so later pages can load again
		listView.setPullLoadEnable(true);
		// The list stays disabled until MyHandler handles a JSINFO reply and enables it again.
		listView.setEnabled(false);
		listView.setClickable(false);
		// The pattern is formatted with the default locale at the moment of the pull.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		// The time is saved under "jsTime" in the "mibezo" prefs. The search fragment reads the
		// same key, so both show the latest refresh of either.
		timeSP.edit().putString("jsTime", sdf.format(new Date())).commit();
		// After 2000 ms the page for this sort goes back to 1 and page 1 is asked again.
		// request(false) leaves the static list as it is.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ("all".equals(sort_type)) {
					start_all = 1;
				} else if ("liveness".equals(sort_type)) {
					start_liveness = 1;
				} else if ("hot".equals(sort_type)) {
					start_hot = 1;
				} else if ("good_rate".equals(sort_type)) {
					start_good = 1;
				} else {
					start_distance = 1;
				}
				request(false);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Disabled the same way as in onRefresh; MyHandler re-enables it.
		listView.setEnabled(false);
		listView.setClickable(false);
		// Example: with start_hot at 1, the first load-more asks for page 2 and the next for page
		// 3.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ("all".equals(sort_type)) {
					start_all++;
				} else if ("liveness".equals(sort_type)) {
					start_liveness++;
				} else if ("hot".equals(sort_type)) {
					start_hot++;
				} else if ("good_rate".equals(sort_type)) {
					start_good++;
				} else {
					start_distance++;
				}
				request(false);
				onLoad();
			}
		}, 2000);
	}

	/**
	 * With isRequest true, the sort's static list is emptied, a fresh adapter is set and the
	 * counter goes back to 1 before asking. Every call in this class passes false, so the list is
	 * kept and the current page is used.
	 */
	private void request(boolean isRequest) {
		if (isRequest) {
			if ("all".equals(sort_type)) {
				listData_all.clear();
				adapter_all = new JsListAdapter(context, listData_all);
				listView.setAdapter(adapter_all);
				start_all = 1;
			} else if ("liveness".equals(sort_type)) {
				listData_liveness.clear();
				adapter_liveness = new JsListAdapter(context, listData_liveness);
				listView.setAdapter(adapter_liveness);
				start_liveness = 1;
			} else if ("hot".equals(sort_type)) {
				start_hot = 1;
				listData_hot.clear();
				adapter_hot = new JsListAdapter(context, listData_hot);
				listView.setAdapter(adapter_hot);
			} else if ("good_rate".equals(sort_type)) {
				listData_good.clear();
				adapter_good = new JsListAdapter(context, listData_good);
				listView.setAdapter(adapter_good);
				start_good = 1;
			} else {
				listData_distance.clear();
				adapter_distance = new JsListAdapter(context, listData_distance);
				listView.setAdapter(adapter_distance);
				start_distance = 1;
			}
		}

		// The seventh argument is a per-sort code: null for all, "1" for liveness, "4" for hot,
		// "2" for good_rate and "3" for distance. The last argument is "1" in every branch.
		if ("all".equals(sort_type)) {
			HttpHelper.getJsListInfo(context, mHandler, start_all, gender,
					state, null, null, sort_type, "1");
		} else if ("liveness".equals(sort_type)) {
			HttpHelper.getJsListInfo(context, mHandler, start_liveness, gender,
					state, null, "1", sort_type, "1");
		} else if ("hot".equals(sort_type)) {
			HttpHelper.getJsListInfo(context, mHandler, start_hot, gender,
					state, null, "4", sort_type, "1");
		} else if ("good_rate".equals(sort_type)) {
			HttpHelper.getJsListInfo(context, mHandler, start_good, gender,
					state, null, "2", sort_type, "1");
		} else {
			HttpHelper.getJsListInfo(context, mHandler, start_distance, gender,
					state, null, "3", sort_type, "1");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Js js;
		if ("all".equals(sort_type)) {
			// Positions are offset by one against the list, so a click at position 1 reads index
			// 0.
			js = listData_all.get(position - 1);
		} else if ("liveness".equals(sort_type)) {
			js = listData_liveness.get(position - 1);
		} else if ("hot".equals(sort_type)) {
			js = listData_hot.get(position - 1);
		} else if ("good_rate".equals(sort_type)) {
			js = listData_good.get(position - 1);
		} else {
			js = listData_distance.get(position - 1);
		}

		Intent i = new Intent(context, JsInfoWithRefreshActivity.class);
		// Only the entry's mid goes to the detail screen, as the "id" extra.
		i.putExtra("id", js.mid);
		startActivity(i);
	}

	/**
	 * Bound to mHandler, so replies are handled on the same thread as the delayed runnables.
	 * Messages other than JSINFO are ignored.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.JSINFO:
				if ("all".equals(sort_type)) {
					// msg.obj carries the row count of the page just loaded. A page with fewer
					// than 10 rows is taken as the last one, and pull-up loading is switched off
					// until a refresh.
					if ((Integer) msg.obj < 10) {
						listView.setPullLoadEnable(false);
					}
					adapter_all.setData(listData_all);
					adapter_all.notifyDataSetChanged();
				} else if ("liveness".equals(sort_type)) {
					if ((Integer) msg.obj < 10) {
						listView.setPullLoadEnable(false);
					}
					adapter_liveness.setData(listData_liveness);
					adapter_liveness.notifyDataSetChanged();
				} else if ("hot".equals(sort_type)) {
					if ((Integer) msg.obj < 10) {
						listView.setPullLoadEnable(false);
					}
					adapter_hot.setData(listData_hot);
					adapter_hot.notifyDataSetChanged();
				} else if ("good_rate".equals(sort_type)) {
					if ((Integer) msg.obj < 10) {
						listView.setPullLoadEnable(false);
					}
					adapter_good.setData(listData_good);
					adapter_good.notifyDataSetChanged();
				} else {
					if ((Integer) msg.obj < 10) {
						listView.setPullLoadEnable(false);
					}
					adapter_distance.setData(listData_distance);
					adapter_distance.notifyDataSetChanged();
				}
				// Only a JSINFO reply lifts the disabled state set by onRefresh and onLoadMore;
				// with no reply the list stays disabled.
				listView.setEnabled(true);
				listView.setClickable(true);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Orders entries by distance from the Session position to each entry's lng and lat, parsed
	 * with Double.valueOf.
	 */
	Comparator<Js> comparator = new Comparator<Js>() {
		public int compare(Js s1, Js s2) {
			double m1 = JcUtil.getDistance(Session.getInstance()
					.getLongitude(), Session.getInstance().getLatitude(),
					Double.valueOf(s1.lng), Double.valueOf(s1.lat));
			double m2 = JcUtil.getDistance(Session.getInstance()
					.getLongitude(), Session.getInstance().getLatitude(),
					Double.valueOf(s2.lng), Double.valueOf(s2.lat));
			double r = m1 - m2;
			int returnValue;
			// Differences within 0.0001 count as equal. Example: m1 = 1.00005 and m2 = 1.0 give r
			// = 0.00005, so the result is 0.
			if (r > 0.0001) {
				returnValue = 1;
			} else if (r < -0.0001) {
				returnValue = -1;
			} else {
				returnValue = 0;
			}
			return returnValue;
		}
	};
}

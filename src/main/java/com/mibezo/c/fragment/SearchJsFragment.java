/*
 * Shows search results for the "name" argument as one sorted, paged list of Js entries in a
 * pull-to-refresh XListView. The "args" argument picks liveness, hot, good_rate or distance. init
 * binds a JsListAdapter over that sort's static list, and request sends HttpHelper.getSearchJs the
 * name, sort and current page with mHandler as the reply target. MyHandler picks the adapter by
 * the sort string in msg.obj, stops paging after a short page and redraws. Refresh and load-more
 * post a delayed page reset or advance before requesting again. A sort outside the four names
 * binds no adapter, sends no request and ignores clicks.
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
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 搜索技师 结果
 */
public class SearchJsFragment extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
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
	private JsListAdapter adapter_liveness, adapter_hot, adapter_good,
			adapter_distance;
	private SharedPreferences timeSP;
	private SearchJsFragment instance;
	private String sort_type;

	/**
	 * One page counter per sort, starting at 1. Only the one matching sort_type changes: refresh
	 * sets it to 1 and load-more adds 1.
	 */
	private int start_liveness = 1, start_hot = 1, start_good = 1,
			start_distance = 1;
	/**
	 * The search text, sent with every page request.
	 */
	private String name;
	/**
	 * Stays empty for an unknown sort. Only sort_type, not orderby, is passed to getSearchJs.
	 */
	private String orderby = "";

	/**
	 * Receives the search replies and runs the delayed refresh and load-more runnables, all on its
	 * looper's thread.
	 */
	private Handler mHandler = new MyHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must be set before the view is created. A missing Bundle would throw here.
		name = getArguments().getString("name");
		context = getActivity();
		instance = this;
		timeSP = context.getSharedPreferences("mibezo", Context.MODE_PRIVATE);
		Bundle b = getArguments();
		sort_type = b.getString("args");
		// There is no fallback branch, so an unknown or null sort_type leaves orderby empty.
		if ("liveness".equals(sort_type)) {
			orderby = "last_active_time";
		} else if ("hot".equals(sort_type)) {
			orderby = "book_times";
		} else if ("good_rate".equals(sort_type)) {
			orderby = "fav_rate";
		} else if ("distance".equals(sort_type)) {
			orderby = "distance";
		}

		View view = inflater.inflate(R.layout.js_fragment_layout, null);
		init(view);
		request(false);
		return view;
	}

	private void init(View view) {
		listView = (XListView) view.findViewById(R.id.listView);
		// With no stored "jsTime" the label is empty; the key is written by both list fragments.
		listView.setRefreshTime(timeSP.getString("jsTime", ""));
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		if ("liveness".equals(sort_type)) {
			// The lists are static and shared by every search fragment with the same sort. Here only
			// a refresh empties one, so earlier rows stay in them.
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
		} else if ("distance".equals(sort_type)) {
			adapter_distance = new JsListAdapter(context, listData_distance);
			listView.setAdapter(adapter_distance);
			listView.setOnItemClickListener(instance);
		}
	}

	/**
	 * Runs straight after request is sent, so the spinners stop before the reply arrives.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(timeSP.getString("jsTime", "刚刚"));
	}

	@Override
	public void onRefresh() {
		// a refresh starts over at page 1, so later pages can load again
		listView.setPullLoadEnable(true);
		// The pattern is formatted with the default locale at the moment of the pull.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		timeSP.edit().putString("jsTime", sdf.format(new Date())).commit();
		// After 2000 ms this sort's list is emptied and page 1 is asked again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ("liveness".equals(sort_type)) {
					start_liveness = 1;
					listData_liveness.clear();
					// Notifying right after the clear makes the view drop its old rows before the
					// new page arrives.
					adapter_liveness.notifyDataSetChanged();
				} else if ("hot".equals(sort_type)) {
					start_hot = 1;
					listData_hot.clear();
					adapter_hot.notifyDataSetChanged();
				} else if ("good_rate".equals(sort_type)) {
					start_good = 1;
					listData_good.clear();
					adapter_good.notifyDataSetChanged();
				} else if ("distance".equals(sort_type)) {
					start_distance = 1;
					listData_distance.clear();
					adapter_distance.notifyDataSetChanged();
				}
				request(false);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Unlike the recommended list, the view is not disabled while waiting. Example: two
		// load-mores from page 1 ask for page 2 and then page 3.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ("liveness".equals(sort_type)) {
					start_liveness++;
				} else if ("hot".equals(sort_type)) {
					start_hot++;
				} else if ("good_rate".equals(sort_type)) {
					start_good++;
				} else if ("distance".equals(sort_type)) {
					start_distance++;
				}
				request(false);
				onLoad();
			}
		}, 2000);
	}

	/**
	 * isRequest is not read here. An unknown sort_type matches no branch, so nothing is sent.
	 */
	private void request(boolean isRequest) {
		if ("liveness".equals(sort_type)) {
			HttpHelper.getSearchJs(context, name, mHandler, sort_type,
					start_liveness);
		} else if ("hot".equals(sort_type)) {
			HttpHelper.getSearchJs(context, name, mHandler, sort_type, start_hot);
		} else if ("good_rate".equals(sort_type)) {
			HttpHelper.getSearchJs(context, name, mHandler, sort_type, start_good);
		} else if ("distance".equals(sort_type)) {
			HttpHelper.getSearchJs(context, name, mHandler, sort_type,
					start_distance);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stays null for an unknown sort, which makes the click do nothing.
		Js js = null;
		if ("liveness".equals(sort_type)) {
			// Positions are offset by one against the list, so position 1 reads index 0.
			js = listData_liveness.get(position - 1);
		} else if ("hot".equals(sort_type)) {
			js = listData_hot.get(position - 1);
		} else if ("good_rate".equals(sort_type)) {
			js = listData_good.get(position - 1);
		} else if ("distance".equals(sort_type)) {
			js = listData_distance.get(position - 1);
		}
		if (js != null) {
			Intent i = new Intent(context, JsInfoWithRefreshActivity.class);
			// Only the entry's mid goes to the detail screen, as the "id" extra.
			i.putExtra("id", js.mid);
			startActivity(i);
		}
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages other than JSINFO are ignored.
			switch (msg.what) {
			case HttpHelper.JSINFO:
				// msg.obj 为排序类型, msg.arg1 为本页条数
				if ("liveness".equals(msg.obj)) {
					int size = msg.arg1;
					// Fewer than 10 rows ends paging, and pull-up loading is switched off until a
					// refresh.
					if (size < 10) {
						listView.setPullLoadEnable(false);
					}
					adapter_liveness.setData(listData_liveness);
					adapter_liveness.notifyDataSetChanged();
				} else if ("hot".equals(msg.obj)) {
					int size = msg.arg1;
					if (size < 10) {
						listView.setPullLoadEnable(false);
					}
					adapter_hot.setData(listData_hot);
					adapter_hot.notifyDataSetChanged();
				} else if ("good_rate".equals(msg.obj)) {
					int size = msg.arg1;
					if (size < 10) {
						listView.setPullLoadEnable(false);
					}
					adapter_good.setData(listData_good);
					adapter_good.notifyDataSetChanged();
				} else if ("distance".equals(msg.obj)) {
					// This branch redraws before the size check, while the others check first.
					// Both steps run either way, so the outcome is the same.
					adapter_distance.setData(listData_distance);
					adapter_distance.notifyDataSetChanged();
					int size = msg.arg1;
					if (size < 10) {
						listView.setPullLoadEnable(false);
					}
				}
				// The view is never disabled in this class, so nothing needs re-enabling here.
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Orders entries by distance from the Session position to each entry's lng and lat. Distances
	 * within 0.0001 of each other compare as 0; for example, 2.0 against 1.9 gives 1.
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

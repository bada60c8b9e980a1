/*
 * A list fragment that shows Js items in one of three orders (hot, good_rate or distance), chosen
 * by the "args" argument. Each order has its own static list, adapter and page counter. request
 * sends the page, filters and Session position to HttpHelper.getJsListInfo; MyHandler then rebinds
 * the sort's adapter on an HttpHelper.JSINFO message. Pull-to-refresh restarts at page 1 and
 * load-more moves to the next page. Message 1 polls for a location fix and reloads from page 1
 * once the position has moved.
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

import com.mibezo.c.JccApp;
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

public class JsFragment extends Fragment implements XListView.IXListViewListener,
	AdapterView.OnItemClickListener {
	XListView listView;
	/**
	 * These lists are static, so every instance shares them; only request(true) clears them.
	 */
	public static List<Js> listData_hot = new ArrayList<Js>();
	public static List<Js> listData_good = new ArrayList<Js>();
	public static List<Js> listData_distance = new ArrayList<Js>();

	private JsListAdapter adapter_hot;
	private JsListAdapter adapter_good;
	private JsListAdapter adapter_distance;

	private Context context;

	/**
	 * Page numbers are 1-based; onLoadMore increments them and request(true) resets them.
	 */
	private int start_hot = 1;
	private int start_good = 1;
	private int start_distance = 1;
	
	private String sort_type;
	
	private SharedPreferences timeSP;

	private String city_id = Global.city;
	private String genre_id = null;
	private String gender = null;
	private String state = null;
	private String orderby = "distance";

	private MyHandler mHandler = new MyHandler();
	
	JsFragment instance;

	/**
	 * The position sent with the last request; getNewPosition measures movement against it.
	 */
	private double nowLat = 0.0;
	private double nowLng = 0.0;
	
	/**
	 * Counts the location polls that found no fix.
	 */
	int count = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		instance = this;
		timeSP = context.getSharedPreferences("mibezo", Context.MODE_PRIVATE);
		
		// getArguments() must carry "args"; any value other than "hot" or "good_rate" selects
		// distance ordering.
		sort_type = getArguments().getString("args");
		// The genre goes out as a string, "0" when "index" is absent.
		genre_id = getArguments().getInt("index", 0) + "";
		if("hot".equals(sort_type)){
			orderby = "book_times";
		}else if("good_rate".equals(sort_type)){
			orderby = "fav_rate";
		}else{
			orderby = "distance";
		}

		View view = inflater.inflate(R.layout.js_fragment_layout, null);
		this.init(view);
		// Loads a page without clearing, so items already in the static list stay.
		this.request(false);

		// Starts location polling 3.5 s after the view is built.
		mHandler.sendEmptyMessageDelayed(1, 3500);

		return view;
	}

	private void init(View view) {
		listView = (XListView) view.findViewById(R.id.listView);
		listView.setRefreshTime(timeSP.getString("jsTime", ""));
		
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		listView.setXListViewListener(this);
		
		if ("hot".equals(sort_type)) {
			adapter_hot = new JsListAdapter(context, listData_hot);
			listView.setAdapter(adapter_hot);
			listView.setOnItemClickListener(instance);
		} else if("good_rate".equals(sort_type)){
			adapter_good = new JsListAdapter(context, listData_good);
			listView.setAdapter(adapter_good);
			listView.setOnItemClickListener(instance);
		} else {
			adapter_distance = new JsListAdapter(context, listData_distance);
			listView.setAdapter(adapter_distance);
			listView.setOnItemClickListener(instance);
		}
		
		
	}
	
	// Retries until a location fix arrives, then reloads if the position moved noticeably
	private void getNewPosition(){
		double newLat = Session.getInstance().getLatitude();
		double newLng = Session.getInstance().getLongitude();
		
		// A 0,0 reading counts as no fix. With count <= 2 allowing two reschedules, the third
		// empty check shows the toast and stops.
		if ((newLat == 0 && newLng == 0) || (newLat == 0 && newLng == 0)) {
			count++;
			if(count <= 2){
				mHandler.sendEmptyMessageDelayed(1, 3500);
			}else{
				JcUtil.showToast(JccApp.getInstance(), "定位失败");
			}
			
		} else {
			double distance = JcUtil.getDistance(newLng, newLat,
					nowLng, nowLat);
			// Reloads from page 1 only when the fix is more than 0.1, in JcUtil.getDistance units,
			// from the last request's position.
			if(distance > 0.1){
				request(true);
			}
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.JSINFO:
				if ("hot".equals(sort_type)) {
					// A reply value below 10 switches pull-to-load off; only onRefresh switches it
					// back on.
					if((Integer) msg.obj < 10){
						listView.setPullLoadEnable(false);
					}
					adapter_hot.setData(listData_hot);
					adapter_hot.notifyDataSetChanged();
				} else if ("good_rate".equals(sort_type)) {
					if((Integer) msg.obj < 10){
						listView.setPullLoadEnable(false);
					}
					adapter_good.setData(listData_good);
					adapter_good.notifyDataSetChanged();
				} else{
					if((Integer) msg.obj < 10){
						listView.setPullLoadEnable(false);
					}
					adapter_distance.setData(listData_distance);
					adapter_distance.notifyDataSetChanged();
				}
				// Reverses the disabling done by onRefresh and onLoadMore.
				listView.setEnabled(true);
				listView.setClickable(true);
				
				break;
			case 1:
				getNewPosition();

				break;
			}
		}
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Shows the time saved by onRefresh, falling back to a fixed text when none is stored.
		listView.setRefreshTime(timeSP.getString("jsTime", "刚刚"));
	}

	@Override
	public void onRefresh() {
		// a refresh starts over at page 1, so later pages can load again
		listView.setPullLoadEnable(true);
		listView.setEnabled(false);
		listView.setClickable(false);
		// The refresh time is saved before the request so that onLoad can show it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		timeSP.edit()
			.putString("jsTime",sdf.format(new Date())).commit();
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				request(true);

				// Runs straight after the request is sent, so the spinners stop before any reply
				// arrives.
				onLoad();
			}

		}, 2000);
	}

	@Override
	public void onLoadMore() {
		listView.setEnabled(false);
		listView.setClickable(false);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page advances before request(false), so the next page is appended to the
				// existing list.
				if ("hot".equals(sort_type)) {
					start_hot++;
				} else if("good_rate".equals(sort_type)){
					start_good++;
				}else{
					start_distance++;
				}
				request(false);

				onLoad();
			}

		}, 2000);
	}

	private void request(boolean isRequest) {
		// true means start over: page 1, an empty list and a fresh adapter bound to the list view.
		if (isRequest) {
			if ("hot".equals(sort_type)) {
				start_hot = 1;
				listData_hot.clear();
				adapter_hot = new JsListAdapter(context, listData_hot);
				listView.setAdapter(adapter_hot);
			} else if("good_rate".equals(sort_type)){
				listData_good.clear();
				adapter_good = new JsListAdapter(context, listData_good);
				listView.setAdapter(adapter_good);
				start_good = 1;
			} else{
				listData_distance.clear();
				adapter_distance = new JsListAdapter(context, listData_distance);
				listView.setAdapter(adapter_distance);
				start_distance = 1;
			}
		}
		// Records the position being sent; getNewPosition later compares against it.
		nowLat = Session.getInstance().getLatitude();
		nowLng = Session.getInstance().getLongitude();

		if ("hot".equals(sort_type)) {
			HttpHelper.getJsListInfo(context, mHandler,
				start_hot, gender, state, orderby, genre_id,sort_type,""+nowLat,""+nowLng);
		} else if ("good_rate".equals(sort_type)){
			HttpHelper.getJsListInfo(context, mHandler,
					start_good, gender, state, orderby, genre_id,sort_type,""+nowLat,""+nowLng);
		} else{
			HttpHelper.getJsListInfo(context, mHandler,
					start_distance, gender, state, orderby, genre_id,sort_type,""+nowLat,""+nowLng);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Js js = null;
		if ("hot".equals(sort_type)) {
			// List positions run one ahead of the data, so position 1 maps to index 0.
			js = listData_hot.get(position - 1);
		} else if ("good_rate".equals(sort_type)){
			js = listData_good.get(position - 1);
		} else{
			js = listData_distance.get(position - 1);
		}
		Intent i = new Intent(context, JsInfoWithRefreshActivity.class);
		i.putExtra("id", js.mid);
		startActivity(i);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Orders items by distance from the Session position, nearest first, and treats differences
	 * within 0.0001 as equal. Double.valueOf throws if an item's lat or lng is not numeric.
	 */
	Comparator<Js> comparator = new Comparator<Js>() {
		@Override
		public int compare(Js lhs, Js rhs) {
			double lhsDistance = JcUtil.getDistance(
				Session.getInstance().getLongitude(),
				Session.getInstance().getLatitude(),
				Double.valueOf(lhs.lng),
				Double.valueOf(lhs.lat));
			
			double rhsDistance = JcUtil.getDistance(
				Session.getInstance().getLongitude(),
				Session.getInstance().getLatitude(),
				Double.valueOf(rhs.lng), Double.valueOf(rhs.lat));
			double difference = lhsDistance - rhsDistance;
			if (difference > 0.0001) {
				return 1;
			} else if (difference < -0.0001) {
				return -1;
			} else {
				return 0;
			}
		}
	};
}

/*
 * Paged order list for the logged-in customer. request sends a GET for the customer's orders with
 * the token parameters and the page number. A good reply is parsed and posted to mHandler, which
 * replaces or extends oList depending on the page and turns load-more off at the last page.
 * Pull-to-refresh, and onResume after a comment, go back to page 1; load-more moves to the next
 * page. The handler reads the shared page counter and isDelete flag at the time the message runs,
 * not when the request was sent.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.data.OrderData;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.model.OrderInfo;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.Urls;
import com.mibezo.c.widget.CustomProgress;
import com.mibezo.c.widget.xlistview.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in customer's orders, paged by 10. A row opens OrderDetailsActivity, its delete
 * button goes through HttpHelper.deleteOrder, which reloads this list.
 */
public class OrderActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * The message code under which a parsed OrderData travels from the HTTP callback to mHandler.
	 */
	private static final int ORDERS = 1;
	/** Set in onCreate; cancelling, deleting and commenting reload it. */
	public static OrderActivity instance;
	/** Set by HttpHelper.deleteOrder before its reload, so an empty reply empties the list. */
	public boolean isDelete = false;

	private XListView listView;
	private View no_data_layout;
	private OrderAdapter adapter;
	private List<OrderInfo> oList = new ArrayList<OrderInfo>();
	/** 1-based page index; page 1 replaces the list, later pages append. */
	private int page = 1;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_new);
		instance = this;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img).showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).build();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		no_data_layout = findViewById(R.id.no_data_layout);
		listView = (XListView) findViewById(R.id.list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new OrderAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list header takes position 0
				position = position - 1;
				// The bounds check also drops the load-more footer, whose position lands past the
				// last order.
				if (position >= 0 && position < oList.size()) {
					Intent intent = new Intent(OrderActivity.this, OrderDetailsActivity.class);
					intent.putExtra("order_id", oList.get(position).order_id);
					intent.putExtra("js_mid", oList.get(position).mid);
					startActivity(intent);
				}
			}
		});
		request(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set by CommentAddActivity after a comment is posted.
		if (JccApp.isComment) {
			// The flag is cleared before reloading, so the next resume does not reload again.
			JccApp.isComment = false;
			request(true);
		}
	}

	@Override
	public void onRefresh() {
		request(true);
	}

	@Override
	public void onLoadMore() {
		// The counter moves before the request and stays moved if that request fails.
		page++;
		request(false);
	}

	/**
	 * Loads the current page; isRefresh starts again from page 1.
	 */
	public void request(boolean isRefresh) {
		if (isRefresh) {
			page = 1;
			// A refresh turns load-more back on, because the handler switches it off after a short
			// or empty page.
			listView.setPullLoadEnable(true);
		}
		// Needs a cached token; its mid fills the {customer_id} placeholder.
		String url = Urls.get_customerOrders.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		RequestParams params = HttpHelper.getTokenParams(true);
		params.addQueryStringParameter("page", page + "");
		httpUtils.send(HttpMethod.GET, url, params, new RequestCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// Only the first page shows the blocking progress dialog; load-more shows none.
				if (page == 1)
					CustomProgress.getInstance().showProgress(OrderActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				CustomProgress.getInstance().hideProgress();
				// Both the refresh and the load-more indicators stop on every reply, whatever its
				// content.
				onLoad();
				// A reply with another status code neither changes the list nor shows an error.
				if (responseInfo.statusCode == 200) {
					OrderData data = HttpHelper.changeGsonToBean(responseInfo.result.toString(), OrderData.class);
					if (data != null && data.code == 0) {
						// Parsing happens in the callback, and the list is changed only in the
						// handler.
						Message msg = mHandler.obtainMessage();
						msg.what = ORDERS;
						msg.obj = data;
						mHandler.sendMessage(msg);
					} else {
						// data can be null here when parsing failed; getError receives it
						// unchanged.
						JcUtil.showToast(JccApp.getInstance(), HttpHelper.getError(data));
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				CustomProgress.getInstance().hideProgress();
				onLoad();
				JcUtil.showToast(JccApp.getInstance(), HttpHelper.getErrorString(OrderActivity.this, e));
			}
		});
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * Both placeholders are filled before HttpHelper.deleteOrder sends the request.
	 */
	private void delete(String order_id) {
		String url = Urls.delete_order.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid)
				.replace("{order_id}", order_id);
		HttpHelper.deleteOrder(this, url, mHandler);
	}

	/** booked_state first, then, for an accepted order, confirmed_state and has_comment. */
	private String stateText(OrderInfo o) {
		if ("unhandled".equals(o.booked_state)) return "待接单";
		if ("rejected".equals(o.booked_state)) return "已拒绝";
		// A cancel on either side wins over the later checks, so a cancelled order never reads as
		// missed or commented.
		if ("cancel".equals(o.booked_state) || "cancel".equals(o.confirmed_state)) return "已取消";
		if ("timeout".equals(o.booked_state)) return "已过期";
		// Example: an unmatched booked_state with confirmed_state presence reads as awaiting a
		// comment when has_comment is "0", and as commented when it is "1".
		if ("presence".equals(o.confirmed_state)) return "1".equals(o.has_comment) ? "已评价" : "待评价";
		if ("absence".equals(o.confirmed_state)) return "已爽约";
		// Any combination not matched above, including unknown values, shows as awaiting the
		// visit.
		return "待到店";
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ORDERS) {
				List<OrderInfo> list = ((OrderData) msg.obj).data.list;
				if (list != null && list.size() > 0) {
					// The old rows are cleared only once page-1 data has arrived, so a refresh
					// that fails or comes back empty keeps them.
					if (page == 1) {
						oList.clear();
					}
					// Fewer than 10 orders marks the last page.
					if (list.size() < 10) {
						listView.setPullLoadEnable(false);
					}
					// Example: pages of 10 and 4 give 14 orders and end paging. A page of exactly
					// 10 leaves load-more on, and the next empty page ends it.
					oList.addAll(list);
				} else {
					// An empty page ends paging; after a delete it means the last order is gone.
					if (isDelete) {
						oList.clear();
					}
					listView.setPullLoadEnable(false);
				}
				// Reset on every reply, so a later empty load-more page does not clear the list.
				isDelete = false;
				adapter.notifyDataSetChanged();
				// The empty view follows the list size after each reply, including a list cleared
				// after the last order was deleted.
				no_data_layout.setVisibility(oList.size() == 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	private Handler mHandler = new MyHandler();

	class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return oList.size();
		}

		@Override
		public Object getItem(int position) {
			return oList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderActivity.this).inflate(R.layout.order_listview_item, parent, false);
			}
			OrderInfo o = oList.get(position);
			ImageLoader.getInstance().displayImage(o.avatar_url, (ImageView) convertView.findViewById(R.id.pic), options);
			((TextView) convertView.findViewById(R.id.name)).setText(o.nickname);
			((TextView) convertView.findViewById(R.id.order_time)).setText(JcUtil.convertDate(o.booked_time, "MM-dd HH:mm"));
			((TextView) convertView.findViewById(R.id.status)).setText(stateText(o));
			View delete = convertView.findViewById(R.id.delete);
			// The tag is rewritten on each bind, so a recycled row deletes the order it currently
			// shows.
			delete.setTag(o.order_id);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete((String) v.getTag());
				}
			});
			return convertView;
		}
	}
}

/*
 * Lists a technician's reviews one page at a time in an XListView with pull-to-refresh and
 * load-more. request raises the page counter and asks HttpHelper for that page, and the result
 * comes back as a message to MyHandler, which appends it to the shared list and refreshes the
 * adapter. A refresh clears the list and resets the counter to page 1, and the last refresh time
 * is kept in SharedPreferences under commentTime.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.adapter.CommentListAdapter;
import com.mibezo.c.data.CommentListData;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.model.Comment;
import com.mibezo.c.util.Urls;
import com.mibezo.c.widget.xlistview.XListView;
import com.mibezo.c.widget.xlistview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentActivity extends Activity implements IXListViewListener{

	public static CommentActivity instance = null;
	private XListView listView;
	private CommentListAdapter adapter;
	private List<Comment> listDate = new ArrayList<Comment>();
	private Handler mHandler=new MyHandler();
	private SharedPreferences mSharedPreferences;
	/**
	 * Page counter; request increments it before sending, so the first request asks for page 1.
	 */
	private int start=0;
	private String jid;
	private LinearLayout llNoDataBg;//无数据图片
	private String js_sex;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		instance = this;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		jid   = getIntent().getStringExtra("jid");
		js_sex = getIntent().getStringExtra("js_sex");//判断技师是男还是女
		TextView tvNoDataText =(TextView) findViewById(R.id.tv_no_data);
		// js_sex must be present, because calling equals on null throws; only "male" gets the 他
		// wording.
		if (js_sex.equals("male")) {
			tvNoDataText.setText("抱歉，他还没有评价哦");
		}else {
			tvNoDataText.setText("抱歉，她还没有评价哦");
		}

		llNoDataBg=(LinearLayout) findViewById(R.id.no_data_bg);
		listView=(XListView) findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		adapter = new CommentListAdapter(this,listDate,jid);
		listView.setAdapter(adapter);
		listView.setRefreshTime(mSharedPreferences.getString("commentTime", ""));
		request();
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.WAITER_COMMENT:
				CommentListData data = (CommentListData) msg.obj;
				// The empty-state background is hidden only when page 1 returns items; on later
				// pages it is left as it is.
				if (start==1&&data.data.list.size()>0) {//第二次的数据为0时 保持上一次的状态；
					llNoDataBg.setVisibility(View.GONE);
				}
				for (Comment comment : data.data.list) {
					listDate.add(comment);
				}
				adapter.setData(listDate);
				// A page of fewer than 10 items is taken as the last one, so 7 items turn
				// load-more off until the next refresh.
				if(data.data.list.size()<10){//不够10条加载不出来
					listView.setPullLoadEnable(false);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// The work runs after 2000 ms on the handler's thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");							
				mSharedPreferences.edit().putString("commentTime", sdf.format(new Date())).commit();
				// a refresh reloads from page 1
				start = 0;
				listDate.clear();
				adapter.notifyDataSetChanged();
				listView.setPullLoadEnable(true);
				request();
				// onLoad runs right after the request is sent, so the spinner stops before the new
				// data arrives.
				onLoad();
			}
		}, 2000);		
	}

	@Override
	public void onLoadMore() {
		// No reset here, so request moves on to the next page, for example from 1 to 2.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				request();
				onLoad();
			}
		}, 2000);
	}
	
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(mSharedPreferences.getString("commentTime", ""));
	}

	private void request() {
		start = start+1;
		// Replaces the {waiter_id} placeholder in the comments URL with the technician id from the
		// intent.
		String url = Urls.get_waitersComments.replace("{waiter_id}", jid);
		HttpHelper.getWaiterComments(this, url, mHandler, start);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listDate.clear();
		start=0;
	}

}

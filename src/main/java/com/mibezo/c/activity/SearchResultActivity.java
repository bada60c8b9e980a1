/*
 * Shows paged search results for the term passed in the "key" extra. request() asks the server for
 * the current page, and MyHandler appends the reply to listData, which backs the adapter.
 * Load-more raises page and requests again. A reply of fewer than 10 items turns load-more off,
 * and an empty first page shows the no-data background. Tapping a row opens the detail screen with
 * that item's mid.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.mibezo.c.R;
import com.mibezo.c.adapter.JsListAdapter;
import com.mibezo.c.data.SearchData;
import com.mibezo.c.lib.HttpConnections;
import com.mibezo.c.lib.HttpConstantsID;
import com.mibezo.c.model.Js;
import com.mibezo.c.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends Activity implements XListView.IXListViewListener {

    private XListView mListView;
    private JsListAdapter mAdapter;
    private Handler mHandler;
    private String key;
    /**
     * One-based page number. It is incremented before each load-more request.
     */
    private int page = 1;
    /**
     * Collects every loaded page. The adapter holds this list, so addAll followed by
     * notifyDataSetChanged shows new rows.
     */
    private List<Js> listData = new ArrayList<Js>();
    private LinearLayout no_data_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        key = getIntent().getStringExtra("key");
        no_data_bg = (LinearLayout) findViewById(R.id.no_data_bg);
        mListView = (XListView) findViewById(R.id.listView);
        // Only load-more is used, so onRefresh stays empty.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mHandler = new MyHandler();
        mAdapter = new JsListAdapter(this, listData);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent i = new Intent(SearchResultActivity.this, JsInfoWithRefreshActivity.class);
                // positions are shifted by the list header
                int index = position - 1;
                // Position 1 (the first item) maps to index 0. Position 0, the header, is also
                // mapped to 0.
                if (index == -1)
                    index = 0;
                i.putExtra("id", listData.get(index).mid);
                startActivity(i);
            }
        });
        mListView.setAdapter(mAdapter);
        request();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // After 500 ms on the UI thread, the next page is requested. onLoad then stops the footer
        // indicator without waiting for the reply.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                page++;
                request();
                onLoad();
            }
        }, 500);
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }


    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // search results returned by getSearchWaiter
                case HttpConstantsID.SEARCH_WAITER:
                    SearchData data = (SearchData) msg.obj;
                    // Only an empty first page shows the no-data view. An empty later page falls
                    // to the else branch, where a size of 0 turns load-more off.
                    if (page == 1 && data.data.list.size() == 0) {
                        no_data_bg.setVisibility(View.VISIBLE);
                    } else {
                        // A page with fewer than 10 items is treated as the last one.
                        if (data.data.list.size() < 10)
                            mListView.setPullLoadEnable(false);
                        listData.addAll(data.data.list);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    private void request() {
        // The page number is sent as a string.
        HttpConnections.getSearchWaiter(this, mHandler, key, page + "");
    }

}

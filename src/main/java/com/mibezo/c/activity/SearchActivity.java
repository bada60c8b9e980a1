/*
 * Searches by typed code and shows matching Js entries page by page through ListActivity. The
 * editor's search action stores the text in key and calls request(). prepareReq builds the paged
 * GET, and requestFinish pulls the list out of the SearchData reply. Tapping a row opens
 * JsActivity with that entry's mid.
 */
package com.mibezo.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.adapter.JsListAdapter;
import com.mibezo.c.data.SearchData;
import com.mibezo.c.model.Js;
import com.mibezo.c.util.Urls;
import com.mibezo.c.widget.JCListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.app.Config;
import newx.app.ListActivity;
import newx.util.Utils;
import newx.widget.BaseXListAdapter;

public class SearchActivity extends ListActivity<Js> {
	private EditText search;
	private JCListView listView;
	private BaseXListAdapter<Js> adapter;
	/**
	 * Starts empty and only triggers a request when a non-empty term is submitted, so later pages
	 * reuse the last submitted term.
	 */
	private String key="";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		search = (EditText) findViewById(R.id.search);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts both the keyboard's search action and a hardware Enter key; empty text
				// still returns true, consuming the event without a request.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {	
					key=search.getText().toString();
					if(!Utils.isEmpty(key)){
						request();
					}
					
					return true;
				}
				return false;
			}
		});

		listView = (JCListView) findViewById(R.id.listView);
		listView.forbidRefresh();
		// ListActivity pages into a newx BaseXListAdapter; its rows are drawn by JsListAdapter.
		adapter = new BaseXListAdapter<Js>(this) {
			private JsListAdapter rows = new JsListAdapter(SearchActivity.this, null);

			@Override
			public View getListView(int position, View convertView, ViewGroup parent) {
				// Hands the current items to the row adapter before each row is drawn, so rows
				// always reflect the latest loaded pages.
				rows.setData(getItems());
				return rows.getView(position, convertView, parent);
			}
		};

		initListView(listView, adapter, false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has a header row, so positions are shifted by one
				Js js = (Js) adapter.getItem(position - 1);
				Intent i = new Intent(SearchActivity.this, JsActivity.class);
				i.putExtra("id", js.mid);
				startActivity(i);
			}
		});
	}

	@Override
	protected ReqObj prepareReq(int begin) {
		// Converts begin into a page number: Config.START passes through, otherwise the current
		// begin is read as an item count at 10 per page, so 20 gives page 3.
		setBegin(begin != Config.START ? getBegin() / 10 + 1 : begin);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", key);
		params.put("page", getBegin() + "");
		return new ReqObj(Urls.get_SearchWaiters, "get", params, SearchData.class);
	}

	@Override
	protected List<Js> requestFinish(Object obj) {
		SearchData data = (SearchData) obj;
		// Returns null when the reply has no data block.
		return data.data == null ? null : data.data.list;
	}
}

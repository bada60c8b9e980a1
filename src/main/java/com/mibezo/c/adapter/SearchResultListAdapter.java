package com.mibezo.c.adapter;

import android.content.Context;

import com.mibezo.c.R;

/**
 * One row per autocomplete suggestion; the screen handles the taps.
 */
public class SearchResultListAdapter extends HistorySearchListAdapter {

	public SearchResultListAdapter(Context context, String[] datas) {
		super(context, datas, R.layout.search_result_list_item, R.id.item);
	}
}

/*
 * Binds each string of an array to a text view inside an inflated row, reusing rows the list
 * recycles. The protected constructor lets subclasses supply another row layout and text view id.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.c.R;

/**
 * One row per search term; the screen handles the taps.
 */
public class HistorySearchListAdapter extends BaseAdapter {
	private Context context;
	private String[] datas;
	private int layout, textId;

	public HistorySearchListAdapter(Context context, String[] datas) {
		this(context, datas, R.layout.search_history_list_item, R.id.search_name);
	}

	/**
	 * textId must name a TextView inside layout, because getView casts what findViewById returns
	 * and calls setText on it.
	 */
	protected HistorySearchListAdapter(Context context, String[] datas, int layout, int textId) {
		this.context = context;
		this.datas = datas;
		this.layout = layout;
		this.textId = textId;
	}

	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public Object getItem(int position) {
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(textId)).setText(datas[position]);
		return convertView;
	}
}

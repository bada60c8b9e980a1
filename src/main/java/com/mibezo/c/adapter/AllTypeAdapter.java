/*
 * Turns each category code in listData into a fixed Chinese label for a list row that holds one
 * TextView. getView reuses rows through a Holder kept in the row's tag, and picks the label by
 * comparing the item with the Constant codes.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllTypeAdapter extends BaseAdapter {

	List<String> listData = new ArrayList<String>();
	Context context;

	LayoutInflater inflater;
	Map<Integer, List<View>> hideViewMap = new HashMap<Integer, List<View>>();
	Map<Integer, Boolean> hasClickMap = new HashMap<Integer, Boolean>();

	public AllTypeAdapter(List<String> listData, Context context) {
		this.listData = listData;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout params are not applied here.
			convertView = inflater.inflate(R.layout.all_type_list_item, null);
			h = new Holder();
			// The Holder is stored in the row's tag, so recycled rows skip the findViewById
			// lookup.
			h.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		// Constant.X.equals(...) stays false for a null item, so null or any unknown code falls
		// through to the last label.
		if (Constant.ALL.equals(listData.get(position))) {
			h.title.setText("全部分类");
		} else if (Constant.FOOT.equals(listData.get(position))) {
			h.title.setText("足疗");
		} else if (Constant.AM.equals(listData.get(position))) {
			h.title.setText("按摩");
		} else if (Constant.CHINA.equals(listData.get(position))) {
			h.title.setText("中医推拿");
		} else if (Constant.SPA.equals(listData.get(position))) {
			h.title.setText("SPA");
		} else {
			h.title.setText("盲人按摩");
		}

		return convertView;
	}

	class Holder {
		TextView title;
	}
	
}

package com.mibezo.c.widget.swiperefreshloadListview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of SwipeLayout rows: generateView builds a new row, fillValues binds a row to its
 * item. A recycled row comes back closed.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	public BaseSwipeAdapter() {
	}

	/** the id of the SwipeLayout inside the row */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		} else {
			SwipeLayout swipe = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			if (swipe != null) {
				swipe.close(false);
			}
		}
		fillValues(position, v);
		return v;
	}
}

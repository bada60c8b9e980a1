/*
 * Shows price rows with a name, a duration formatted in minutes and a price, on top of
 * BaseXListAdapter, which supplies the items and inflation. Every row is made transparent, and any
 * error while filling a row is swallowed.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.model.Price;
import com.mibezo.c.util.Tools;
import com.mibezo.c.widget.BaseXListAdapter;

import java.util.ArrayList;

/**
 * 价格列表Adapter
 * 
 */
public class PriceListAdapter extends BaseXListAdapter<Price> {
	/**
	 * Starts with an empty list, so nothing shows until items are set.
	 */
	public PriceListAdapter(Context ctx) {
		super(ctx);
		setItems(new ArrayList<Price>(), false);
	}

	@Override
	public View getListView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			convertView = inflate(R.layout.item_price, null);
			h = new Holder();
			h.name = (TextView) convertView.findViewById(R.id.name);
			h.price = (TextView) convertView.findViewById(R.id.price);
			h.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		if(position%2 == 0){
		}
		// Every row, even or odd, gets a transparent background.
		convertView.setBackgroundColor(Color.TRANSPARENT);
		final Price p = (Price) getItem(position);

		if (p != null) {
			// Any exception while filling the text is ignored; the row then keeps whatever a
			// recycled view showed before.
			try {
				h.name.setText(p.name);
				// Tools.formatTime turns p.time into the number shown before the minutes suffix.
				h.time.setText(p==null?"时长":Tools.formatTime(p.time) +"分钟");
				h.price.setText("￥"+p.price);
			} catch (Exception e) {

			}
		}

		return convertView;
	}

	class Holder {
		TextView name, price, time;
	}

}

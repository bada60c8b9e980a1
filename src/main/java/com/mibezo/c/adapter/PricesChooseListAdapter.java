package com.mibezo.c.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.activity.ApplyFromProjectActivity;
import com.mibezo.c.model.Coupon;

import java.util.List;

/**
 * Grid of service items for ApplyFromProjectActivity. A tap highlights the item and hands its
 * price, duration, name and the item itself to the screen's static setters.
 */
public class PricesChooseListAdapter extends BaseAdapter {
	private Context context;
	private List<Coupon> listData;
	private int selection = -1;

	public PricesChooseListAdapter(Context context, List<Coupon> listData) {
		this.context = context;
		this.listData = listData;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_apply_form_project, parent, false);
		}
		final Coupon c = listData.get(position);
		TextView tab = (TextView) convertView.findViewById(R.id.prices_tab);
		// Shop coupons carry coupon_name and current_price; plain service items name, price and discount_price.
		tab.setText(c.coupon_name != null ? c.coupon_name : c.name);
		tab.setSelected(position == selection);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selection = position;
				// the price the booking takes (ApplyEndActivity.fillPriceData): current, else discount, else list
				ApplyFromProjectActivity.setServicePrices(!TextUtils.isEmpty(c.current_price) ? c.current_price
						: !TextUtils.isEmpty(c.discount_price) ? c.discount_price : c.price);
				ApplyFromProjectActivity.setService_time(c.time);
				ApplyFromProjectActivity.setService_name(c.coupon_name != null ? c.coupon_name : c.name);
				ApplyFromProjectActivity.setCoupon(c);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}

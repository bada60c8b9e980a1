/*
 * Shows a list of Price items as rows with name, price in 元, time in 分钟, and, when a discount
 * price exists, that price plus a strike-through on the base price. The static map states records
 * which rows are checked, keyed by position as a string, so every instance shares it. Clicking a
 * row's radio button either deselects it and clears JsInfoWithRefreshActivity.coupon, or makes it
 * the only checked row and puts a Coupon built from its Price there. Either way it empties
 * StoreCouponItemAdapter.states and refreshes both adapters. Tapping the row itself opens
 * StoreProjectTextActivity with the item's desc when desc is not empty.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.activity.JsInfoWithRefreshActivity;
import com.mibezo.c.activity.StoreProjectTextActivity;
import com.mibezo.c.model.Coupon;
import com.mibezo.c.model.Price;
import com.mibezo.c.util.Logger;
import com.mibezo.c.util.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StoreOtherItemAdapter extends BaseAdapter implements View.OnClickListener {
	private List<Price> listData;
	private LayoutInflater inflater;
	/**
	 * Static, so it outlives any single adapter and is shared by all of them; getView adds a false
	 * entry for each position it binds.
	 */
	public static HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	private Context context;
	/**
	 * Overwritten by each constructor call, so it points at the most recently created adapter.
	 */
	public static StoreOtherItemAdapter instance;

	public StoreOtherItemAdapter(Context context, List<Price> data) {
		this.context = context;
		this.listData = data;
		inflater = LayoutInflater.from(context);
		instance = this;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int i) {
		return listData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			// Inflated with no parent, so the row is not attached here; ListView attaches the
			// returned view.
			view = inflater.inflate(R.layout.store_other_list_item, null);
			holder = new Holder();
			holder.name = (TextView) view.findViewById(R.id.item_name);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.time = (TextView) view.findViewById(R.id.item_time);
			holder.discount_price = (TextView) view.findViewById(R.id.tv_discount_price);
			holder.ll_coupon_price_text = (LinearLayout) view.findViewById(R.id.ll_coupon_price_text);
			holder.iv_ask_discount_price = (ImageView) view.findViewById(R.id.iv_ask_discount_price);
			holder.rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		final Price posistionPrice = listData.get(position);
		holder.name.setText(posistionPrice.name);
		holder.price.setText(posistionPrice.price + "元");
		if (posistionPrice.discount_price != null) {
			holder.discount_price.setText(posistionPrice.discount_price);
			holder.ll_coupon_price_text.setVisibility(View.VISIBLE);
			holder.iv_ask_discount_price.setVisibility(View.INVISIBLE);
			// setFlags replaces all paint flags, leaving only strike-through and anti-aliasing.
			holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}else {
			// Cleared because a recycled row may still hold another item's discount text and
			// strike-through.
			holder.discount_price.setText("");
			holder.ll_coupon_price_text.setVisibility(View.INVISIBLE);
			holder.iv_ask_discount_price.setVisibility(View.VISIBLE);
			// Clears only the strike-through bit and keeps every other flag the paint already had.
			holder.price.getPaint().setFlags(holder.price.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		holder.time.setText(Tools.formatTime(posistionPrice.time) + "分钟");
		// Set again on every bind so the listener captures this position's Price rather than the
		// recycled row's earlier item.
		holder.rl_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TextUtils.isEmpty(posistionPrice.desc)) {
					Intent intent = new Intent(context, StoreProjectTextActivity.class);
					intent.putExtra("desc", posistionPrice.desc);
					context.startActivity(intent);
				} else {
					Logger.i("StoreOtherItemAdapter", "no");
				}
			}
		});
		final RadioButton radio = (RadioButton) view.findViewById(R.id.rb_light);
		// Overwritten on every bind, not only when the Holder is created.
		holder.rb_state = radio;
		holder.rb_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String s = String.valueOf(position);
				// Unboxes the stored Boolean, which relies on getView having put an entry for this
				// position when the row was bound.
				if (states.get(s)) {
					states.put(String.valueOf(position), false);
					JsInfoWithRefreshActivity.coupon = null;
				} else {
					// Sets every known row to false before marking this one, e.g.
					// {"0":true,"2":false} becomes {"0":false,"2":true} after row 2 is clicked.
					Iterator it = states.keySet().iterator();
					while (it.hasNext()) {
						Object key = it.next();
						states.put((String) key, false);
					}
					// By the time onClick runs the RadioButton has already toggled itself, so
					// isChecked reports the new state.
					states.put(String.valueOf(position), radio.isChecked());
					Price price = posistionPrice;
					// Copies the row's fields into a new Coupon; discount_price is set only when
					// the Price has one.
					Coupon coupon = new Coupon();
					if (price.discount_price != null) {
						coupon.discount_price = price.discount_price;
					}
					coupon.price = price.price;
					coupon.name = price.name;
					coupon.type = price.type;
					coupon.time = price.time;
					JsInfoWithRefreshActivity.coupon = coupon;
				}
				// Emptied on both select and deselect, so a choice here drops whatever
				// StoreCouponItemAdapter had recorded.
				StoreCouponItemAdapter.states.clear();
				if (StoreCouponItemAdapter.instance != null) {
					StoreCouponItemAdapter.instance.notifyDataSetChanged();
				}
				// Triggers a rebind so each row's radio is set again from states.
				StoreOtherItemAdapter.this.notifyDataSetChanged();
			}
		});
		boolean res = false;
		// A missing or false entry leaves the radio unchecked and stores false, so later clicks
		// find an entry for this position.
		if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
			res = false;
			states.put(String.valueOf(position), false);
		} else {
			res = true;
		}
		holder.rb_state.setChecked(res);
		return view;
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Caches the views found once per inflated row so rebinding skips findViewById, except for the
	 * radio button.
	 */
	class Holder {
		TextView name;
		TextView price;
		TextView time;
		TextView discount_price;
		LinearLayout ll_coupon_price_text;
		ImageView iv_ask_discount_price;
		RadioButton rb_state;
		RelativeLayout rl_root;
	}
}

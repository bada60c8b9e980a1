/*
 * Lists a store's coupons with name, struck-through original price, current price and a radio
 * button. A static map keyed by position text records which row is chosen, and each click leaves
 * at most one entry true. The chosen coupon is written to JsInfoWithRefreshActivity.coupon. Each
 * click also clears StoreOtherItemAdapter's selection and refreshes both adapters, so one choice
 * spans the two lists.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.activity.JsInfoWithRefreshActivity;
import com.mibezo.c.model.Coupon;

import java.util.HashMap;
import java.util.List;

public class StoreCouponItemAdapter extends BaseAdapter {

    private List<Coupon> listData;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Static, so the selection outlives this adapter and is shared with any other instance; keys
     * are positions as strings, such as "0".
     */
    public static HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    /**
     * The most recently constructed adapter, kept so other code can refresh it.
     */
    public static StoreCouponItemAdapter instance;

    public StoreCouponItemAdapter(Context context,List<Coupon> listData) {
        this.listData = listData;
        this.context=context;
        instance=this;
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
            convertView = inflater.inflate(R.layout.store_coupon_list_item,
                    null);
            h = new Holder();
            h.name = (TextView) convertView.findViewById(R.id.item_name);
            h.original_price = (TextView) convertView.findViewById(R.id.price);
            h.time = (TextView)convertView.findViewById(R.id.item_time);
            h.coupon_price = (TextView)convertView.findViewById(R.id.coupon_price);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        h.name.setText(listData.get(position).coupon_name);
        h.original_price.setText(listData.get(position).original_price+"元");
        h.original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        h.coupon_price.setText(listData.get(position).current_price);
        // The radio is looked up on every bind rather than held in the Holder from creation.
        final RadioButton radio = (RadioButton) convertView.findViewById(R.id.rb_light);

        h.rb_state = radio;
        h.rb_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = String.valueOf(position);
                // Clicking the selected row deselects it and clears the chosen coupon; states.get
                // is unboxed, which relies on getView having stored an entry for every bound
                // position.
                if (states.get(tag)){
                    states.put(String.valueOf(position), false);
                    JsInfoWithRefreshActivity.coupon = null;
                }else{
                    {
                        // Every known entry is reset first so that only the clicked row can end up
                        // true.
                        for (String key : states.keySet()) {
                            states.put(key, false);
                        }
                    }
                    states.put(String.valueOf(position),
                            radio.isChecked());
                    JsInfoWithRefreshActivity.coupon = listData.get(position);
                }
                // Needs StoreOtherItemAdapter.instance to exist. Its selection is cleared so a
                // coupon and another item are never chosen at the same time.
                StoreOtherItemAdapter.states.clear();
                StoreOtherItemAdapter.instance.notifyDataSetChanged();
                notifyDataSetChanged();
            }
        });
        boolean res = false;
        // Missing or false entries are written back as false, so every bound position gets a key.
        if(states.get(String.valueOf(position)) == null || states.get(String.valueOf(position))==false){
            res = false;
            states.put(String.valueOf(position), false);
        }else
            res = true;
        h.rb_state.setChecked(res);
        return convertView;
    }

    class Holder {
        TextView name;//名字
        TextView original_price;//原价
        RadioButton rb_state;//是否使用优惠券
        TextView time;
        TextView coupon_price;//优惠价格
    }
}

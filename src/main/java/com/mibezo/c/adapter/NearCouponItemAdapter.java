/*
 * Lists nearby merchants, each with its coupons stacked inside the row, and shows the distance
 * from the user's position as captured at construction. Rows with more than two coupons start
 * collapsed: only two coupons show, along with a "more" label. Tapping that label reveals the rest
 * in place and records the row position as expanded, so later binds build the row fully open.
 * Three maps keyed by row position share this state between getView and the "more" click handler.
 * Tapping a coupon opens CouponDetailsActivity with its coupon_id.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.activity.CouponDetailsActivity;
import com.mibezo.c.model.Coupon;
import com.mibezo.c.model.CouponList;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearCouponItemAdapter extends BaseAdapter {
    private Paint paint;
    private List<CouponList> listData = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * For each row position, the coupon views beyond the first two that were hidden in the latest
     * collapsed bind.
     */
    private Map<Integer,List<View>> hideViewMap = new HashMap<>();
    /**
     * Row positions whose "more" label was tapped; only key presence is checked, and entries are
     * never removed.
     */
    private Map<Integer,Boolean> hasClickMap = new HashMap<>();
    /**
     * For each collapsed row position, the divider of its second coupon, which is hidden until the
     * row is expanded.
     */
    private Map<Integer,View> goneLineMap = new HashMap<>();
    private double lat,lon;
    public NearCouponItemAdapter(List<CouponList> listData , Context context){
        this.listData = listData;
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .cacheInMemory(true).cacheOnDisk(true).build();
        lat = Session.getInstance().getLatitude();
        lon = Session.getInstance().getLongitude();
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Holder h;
        if(view==null){
            view = inflater.inflate(R.layout.near_coupon_list_item,null);
            h = new Holder();
            h.title = (TextView)view.findViewById(R.id.title);
            h.more = (TextView)view.findViewById(R.id.more);

            h.lin = (LinearLayout)view.findViewById(R.id.lin);
            h.distance = (TextView)view.findViewById(R.id.distance);
            view.setTag(h);
        }else{
            h = (Holder)view.getTag();
        }

        CouponList coupon = listData.get(i);
        h.title.setText(coupon.merchant_name);
        // The same distance rules as the merchant list apply: both merchant coordinates zero, both
        // user coordinates zero, or a result over 7000 leave the field blank. The coordinates must
        // parse as doubles.
        if(Double.valueOf(coupon.merchant_lng)==0 && Double.valueOf(coupon.merchant_lat)==0){
            h.distance.setText("");
        }else if((lon==0 && lat==0)){
            h.distance.setText("");
        }else{
            double distanceDouble = JcUtil.getDistance(lon,lat,Double.valueOf(coupon.merchant_lng),Double.valueOf(coupon.merchant_lat));
            if(distanceDouble>7000){
                h.distance.setText("");
            }else{
                h.distance.setText(distanceDouble+"km");
            }
        }
        final List<Coupon> couponList = listData.get(i).coupons;
        // Only rows with three or more coupons get the collapsible treatment.
        if(couponList.size()>2){//判断是否显示查看其他优惠项
            if(hasClickMap.containsKey(i)){ //判断是否点击
                // Coupon views are rebuilt from scratch on every bind, so old children from a
                // recycled row must be cleared first.
                h.lin.removeAllViews();
                for(int j = 0 ; j < couponList.size();j++){
                    View item = inflater.inflate(R.layout.near_conpon_item,null);
                    TextView name = (TextView)item.findViewById(R.id.name);
                    name.setText(couponList.get(j).coupon_name);
                    TextView coupon_price = (TextView)item.findViewById(R.id.coupon_price);
                    coupon_price.setText(couponList.get(j).current_price);
                    TextView original_price = (TextView)item.findViewById(R.id.price);
                    original_price.setText(couponList.get(j).original_price+"元");
                    original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                    RoundedImageView image = (RoundedImageView)item.findViewById(R.id.pic);
                    imageLoader.displayImage(couponList.get(j).image_url,image,options);
                    // The last coupon's divider is painted white rather than removed, so it no
                    // longer shows as a line.
                    if(j==couponList.size()-1){//最后一个item隐藏下划线
                        item.findViewById(R.id.line).setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                    item.setTag(couponList.get(j).coupon_id);
                    item.setOnClickListener(new OnCouponItemClick());
                    h.lin.addView(item);
                }
                h.more.setVisibility(View.GONE);
            }else{//未点击
                h.lin.removeAllViews();
                h.more.setVisibility(View.VISIBLE);
                // The row position travels in the tag so moreOnClick knows which map entries to
                // use.
                h.more.setTag(i);
                h.more.setOnClickListener(new moreOnClick());
                // For example, 5 coupons give a label for the 3 further items (5 - 2), with items
                // 0 and 1 visible and items 2 to 4 gone.
                h.more.setText("查看其他"+(couponList.size()-2) + "个优惠项目");
                List<View> hide_list = new ArrayList<>();
                for(int j = 0 ; j < couponList.size();j++){
                    View item = inflater.inflate(R.layout.near_conpon_item,null);
                    TextView name = (TextView)item.findViewById(R.id.name);
                    name.setText(couponList.get(j).coupon_name);
                    TextView coupon_price = (TextView)item.findViewById(R.id.coupon_price);
                    coupon_price.setText(couponList.get(j).current_price);
                    TextView original_price = (TextView)item.findViewById(R.id.price);
                    original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                    original_price.setText(couponList.get(j).original_price+"元");
                    RoundedImageView image = (RoundedImageView)item.findViewById(R.id.pic);
                    imageLoader.displayImage(couponList.get(j).image_url,image,options);
                    // While collapsed, the second item is the last visible one, so its divider is
                    // hidden and saved so that expanding can restore it.
                    if(j==1){
                        View line = item.findViewById(R.id.line);
                        line.setVisibility(View.GONE);
                        goneLineMap.put(i,line);
                    }
                    if(j==couponList.size()-1){//最后一个item隐藏下划线
                        item.findViewById(R.id.line).setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                    // hide_list is stored under this position again on each pass; it is the same
                    // list, so the final entry holds every hidden view from this bind.
                    if(j>1){
                        item.setVisibility(View.GONE);
                        hide_list.add(item);
                        hideViewMap.put(i,hide_list);
                    }
                    // coupon_id is kept as the tag and cast back to String in OnCouponItemClick,
                    // so it must be a String.
                    item.setTag(couponList.get(j).coupon_id);
                    item.setOnClickListener(new OnCouponItemClick());
                    h.lin.addView(item);
                }
            }
        }else{
            // With zero to two coupons, all of them are shown and there is no "more" label.
            h.lin.removeAllViews();
            for(int j = 0 ; j < couponList.size();j++){
                View item = inflater.inflate(R.layout.near_conpon_item,null);
                TextView name = (TextView)item.findViewById(R.id.name);
                name.setText(couponList.get(j).coupon_name);
                TextView coupon_price = (TextView)item.findViewById(R.id.coupon_price);
                coupon_price.setText(couponList.get(j).current_price);
                TextView original_price = (TextView)item.findViewById(R.id.price);
                original_price.setText(couponList.get(j).original_price+"元");
                original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                RoundedImageView image = (RoundedImageView)item.findViewById(R.id.pic);
                imageLoader.displayImage(couponList.get(j).image_url,image,options);
                if(j==couponList.size()-1){//最后一个item隐藏下划线
                    item.findViewById(R.id.line).setBackgroundColor(context.getResources().getColor(R.color.white));
                }
                item.setTag(couponList.get(j).coupon_id);
                item.setOnClickListener(new OnCouponItemClick());
                h.lin.addView(item);
            }
            h.more.setVisibility(View.GONE);
        }
        return view;
    }
    private class OnCouponItemClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            String coupon_id = (String)view.getTag();
            Intent intent = new Intent(context, CouponDetailsActivity.class);
            intent.putExtra("coupon_id",coupon_id);
            context.startActivity(intent);
        }
    }
    /**
     * Expands a collapsed row in place rather than rebuilding it: it makes each saved hidden view
     * and its divider visible again and restores the second item's divider. It also records the
     * position in hasClickMap so that rebinding keeps the row open.
     */
    private class moreOnClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            int key = (Integer)view.getTag();
            hasClickMap.put(key,true);
            view.setVisibility(View.GONE);
            List<View> hideList = hideViewMap.get(key);
            for(int i = 0;i < hideList.size();i ++){
                View v = hideList.get(i);
                v.setVisibility(View.VISIBLE);
                v.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            // Expects getView to have stored a line for this key; it does so for every collapsed
            // row, because such rows have at least three items.
            goneLineMap.get(key).setVisibility(View.VISIBLE);
        }
    }

    class Holder {
        TextView title;//标题
        LinearLayout lin;//列表
        TextView more;//more
        TextView distance;//距离
    }
}

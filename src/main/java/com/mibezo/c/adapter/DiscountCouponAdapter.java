/*
 * Binds a list of Vouchers to item_discount_coupon rows showing face value, restriction and expiry
 * date. getView asks JcUtil for the hours left before expiry. A positive result shows the first
 * right panel with a days-left count and the usable left background; zero or less shows the second
 * right panel with the other background. The constructor reads latitude and longitude from Session
 * and the screen width once, and keeps them in fields. ViewHolder looks up each row's views once
 * per inflated view.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.model.Vouchers;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiscountCouponAdapter extends BaseAdapter {

    private Context context;
    private List<Vouchers> listData;
    private DisplayImageOptions options;

    private ImageLoader imageLoader = ImageLoader.getInstance();


    private double lat;
    private double lon;


    private int w;

    public DiscountCouponAdapter(Context context, List<Vouchers> listData) {
        this.context = context;

        // Unlike the comment list, these options cache images both in memory and on disk.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img).cacheInMemory(true)
                .cacheOnDisk(true).build();
        this.listData = listData;
        
        this.lat = Session.getInstance().getLatitude();
        this.lon = Session.getInstance().getLongitude();
        this.w = Tools.getScreenW(context);
    }

    /**
     * Replaces the list without calling notifyDataSetChanged; the caller has to notify the view.
     */
    public void setData(List<Vouchers> listData) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A new ViewHolder is built only for a freshly inflated view; reused views take theirs
            // from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discount_coupon, null);
            holder =  new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        Vouchers vouchers = listData.get(position);
        holder.tvfacevalue.setText(JcUtil.formatZreodecimals(vouchers.getFace_value(), false));
        holder.tvrestriction.setText(vouchers.getRestriction());
        holder.tvexpiretime.setText(JcUtil.convertDate(vouchers.getExpire_time(), "yyyy.MM.dd 到期"));
        
        
        // Days left = hours / 24 + 1, using integer division. For example, 5 hours gives 1, 30
        // hours gives 2 and 48 hours gives 3. Zero or negative hours count as expired.
        long diffTime = JcUtil.getTimeDiffHours(vouchers.getExpire_time());
        if (diffTime>0){//未过期
        	// Both branches set both panels and the left background, so a reused view carries
        	// nothing over. Only the days text is left unset in the expired branch, and its panel
        	// is hidden there.
        	holder.llvoucherright2.setVisibility(View.INVISIBLE);
        	holder.llvoucherright.setVisibility(View.VISIBLE);
        	holder.llvoucherleft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_canuse_discount_coupon_left_bg));
        	holder.tvautoexpiretime.setText(""+(diffTime/24+1));
        }else{
        	holder.llvoucherright2.setVisibility(View.VISIBLE);
        	holder.llvoucherright.setVisibility(View.INVISIBLE);
        	holder.llvoucherleft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_canuse_discount_coupon_left_false_bg));
        }
        return convertView;

    }

    /**
     * rl1 and root are stored but not used by getView.
     */
    public class ViewHolder {
        public final View root;
        public final TextView tvfacevalue;
        public final RelativeLayout rl1;
        public final TextView tvrestriction;
        public final TextView tvexpiretime;
        public final RelativeLayout llvoucherleft;
        public final TextView tvautoexpiretime;
        public final LinearLayout llvoucherright;
        public final LinearLayout llvoucherright2;
        
        public ViewHolder(View rootView) {
            this.tvfacevalue = ((TextView) rootView.findViewById(R.id.tv_face_value));
            this.rl1 = ((RelativeLayout) rootView.findViewById(R.id.rl_1));
            this.tvrestriction = ((TextView) rootView.findViewById(R.id.tv_restriction));
            this.tvexpiretime = ((TextView) rootView.findViewById(R.id.tv_expire_time));
            this.llvoucherleft = ((RelativeLayout) rootView.findViewById(R.id.ll_voucher_left));
            this.tvautoexpiretime = ((TextView) rootView.findViewById(R.id.tv_auto_expire_time));
            this.llvoucherright = ((LinearLayout) rootView.findViewById(R.id.ll_voucher_right));
            this.llvoucherright2 = ((LinearLayout) rootView.findViewById(R.id.ll_voucher_right2));
            this.root = rootView;
        }
    }
}

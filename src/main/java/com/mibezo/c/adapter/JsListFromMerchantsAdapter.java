/*
 * Binds a list of Js records into rows that show an avatar, a shortened nickname, the merchant
 * name, last-active status, age, a gender badge, star and certified flags, distance, order count,
 * rating stars and a genre label. The user's position is read from Session once, in the
 * constructor, and every row's distance is measured from that fixed point. Rows reuse a Holder
 * kept in the view tag. Tapping a row's ll_jumb area opens JsInfoWithRefreshActivity with the
 * record's mid as the "id" extra.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.activity.JsInfoWithRefreshActivity;
import com.mibezo.c.model.Js;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class JsListFromMerchantsAdapter extends BaseAdapter {

    private Context context;
    private List<Js> listData;
    /**
     * One shared image option set for every avatar: the same default drawable shows while loading,
     * for an empty URI and on failure, and results are cached in memory and on disk.
     */
    private DisplayImageOptions options;
    private int w;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * User coordinates as they were when the adapter was built; later changes in Session do not
     * reach rows until a new adapter is made.
     */
    private double lon,lat;

    public JsListFromMerchantsAdapter(Context ctx, List<Js> listData) {
        context = ctx;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .cacheInMemory(true).cacheOnDisk(true).build();
        this.listData = listData;

        w = Tools.getScreenW(ctx);
        lat = Session.getInstance().getLatitude();
        lon = Session.getInstance().getLongitude();
    }

    /**
     * Only swaps the list reference, so the caller must call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void setData(List<Js> listData) {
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
        // The row position doubles as the id, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder h;
        // A fresh row gets all its child views looked up once and stored in a Holder in the tag;
        // recycled rows read the Holder back instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jsitem, null);
            h = new Holder();
            h.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
            h.name = (TextView) convertView.findViewById(R.id.name);
            h.status = (TextView) convertView.findViewById(R.id.status);
            h.age = (TextView) convertView.findViewById(R.id.age);
            h.distance = (TextView) convertView.findViewById(R.id.distance);
            h.count = (TextView) convertView.findViewById(R.id.count);
            h.gender = (ImageView) convertView.findViewById(R.id.gender);
            h.genre = (TextView) convertView.findViewById(R.id.genre);
            h.gender_bg = (LinearLayout) convertView.findViewById(R.id.gender_bg);
            h.is_star = (ImageView)convertView.findViewById(R.id.is_star_iv);
            h.is_certified = (ImageView)convertView.findViewById(R.id.is_certified_iv);
            h.rating_layout = (LinearLayout)convertView.findViewById(R.id.rating);
            h.rating[0] = (ImageView) convertView.findViewById(R.id.serve_attitude1);
            h.rating[1] = (ImageView) convertView.findViewById(R.id.serve_attitude2);
            h.rating[2] = (ImageView) convertView.findViewById(R.id.serve_attitude3);
            h.rating[3] = (ImageView) convertView.findViewById(R.id.serve_attitude4);
            h.rating[4] = (ImageView) convertView.findViewById(R.id.serve_attitude5);
            h.merchant_name = (TextView)convertView.findViewById(R.id.merchant_name);
            h.ll_jumb=(LinearLayout)convertView.findViewById(R.id.ll_jumb);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        final Js js = listData.get(position);

        // The listener is set again on every bind so that it captures this position's js rather
        // than the record the recycled row showed before.
        h.ll_jumb.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent i=new Intent(context,JsInfoWithRefreshActivity.class);
                i.putExtra("id", js.mid);
                context.startActivity(i);
            }
        });
        
        imageLoader.displayImage(js.avatar_url,
                h.pic, options);
        // Nicknames longer than 8 characters are cut to their first 7; for example, a 10-character
        // name shows 7 characters, while an 8-character name is shown whole.
        if(js.nickname!=null&&js.nickname.length()>8){
            try{
                h.name.setText(js.nickname.substring(0, 7));
            }catch (Exception e){
                h.name.setText(js.nickname);
            }
        }else {
            h.name.setText(js.nickname);
        }
        // Both a null and an empty merchant name clear the field, so a recycled row keeps no
        // earlier text.
        if(js.merchant_name!=null&&!"".equals(js.merchant_name)){
            h.merchant_name.setText(js.merchant_name);
        }else{
            h.merchant_name.setText("");
        }
        long timeDifference = JcUtil.getTimeDifference(js.last_active_time);
        h.status.setText(JcUtil.getLastAT(timeDifference));
        h.age.setText(JcUtil.ageFormat(js.year));
        // Any gender value other than exactly "male", including null, gets the female icon and
        // background.
        if("male".equals(js.gender)){
            h.gender.setImageResource(R.drawable.male_icon);
            h.gender_bg.setBackgroundResource(R.drawable.js_list_male_bg);
        }else{
            h.gender.setImageResource(R.drawable.female_icon);
            h.gender_bg.setBackgroundResource(R.drawable.js_list_female_bg);
        }
        // Only the exact string "0" hides the badge; any other value, null included, shows it. The
        // certified check below follows the same rule.
        if("0".equals(js.is_star)){
            h.is_star.setVisibility(View.GONE);
        }else{
            h.is_star.setVisibility (View.VISIBLE);
        }
        if("0".equals(js.staff_certified_time)){
            h.is_certified.setVisibility(View.GONE);
        }else{
            h.is_certified.setVisibility(View.VISIBLE);
        }
        // The distance stays blank when the record's coordinates are both zero or the user's are
        // both zero. It also stays blank when the computed value is over 7000. lng and lat must be
        // numeric strings, because Double.valueOf throws on null or non-numeric text.
        if(Double.valueOf(js.lng)==0 && Double.valueOf(js.lat)==0){
            h.distance.setText("");
        } else if((lon==0 && lat==0)){
            h.distance.setText("");
        } else{
            double distanceDouble = JcUtil.getDistance(lon,lat,Double.valueOf(js.lng),Double.valueOf(js.lat));
            if(distanceDouble>7000){
                h.distance.setText("");
            }else{
                // The raw double is appended unrounded, so a result of 3.5 shows as "3.5km".
                h.distance.setText(distanceDouble+"km");
            }
        }
        h.count.setText("接单："+js.book_times);
        // JcUtil fills the five rating ImageViews from comment_star, choosing among the full, half
        // and gray star drawables.
        JcUtil.judeRatingLevel(js.comment_star, h.rating, R.drawable.small_star, R.drawable.small_star_half, R.drawable.small_star_gray);
        // A genre_id that is not an integer makes Integer.valueOf throw, and the catch is empty.
        // The background then stays as it was, which on a recycled row is the previous item's.
        try {
            h.genre.setBackgroundDrawable(JcUtil
                    .getGenreBackgroud(Integer.valueOf(js.genre_id)));
        } catch (Exception e) {

        }
        // Ids "1" to "5" each pick a label. Any other value, null included, falls back to the same
        // label as "4".
        if ("1".equals(js.genre_id)) {
            h.genre.setText("足疗");
        } else if ("2".equals(js.genre_id)) {
            h.genre.setText("按摩");
        } else if ("3".equals(js.genre_id)) {
            h.genre.setText("SPA");
        } else if ("4".equals(js.genre_id)) {
            h.genre.setText("中医推拿");
        } else if ("5".equals(js.genre_id)) {
            h.genre.setText("盲人按摩");
        } else {
            h.genre.setText("中医推拿");
        }
        return convertView;
    }

    /**
     * Caches one row's child views; rating holds the five star ImageViews in order, from
     * serve_attitude1 to serve_attitude5.
     */
    class Holder {
        RoundedImageView pic;
        TextView name;
        TextView status;
        TextView age;
        TextView distance;
        TextView count;
        ImageView gender;
        TextView genre;// 按摩种类
        LinearLayout gender_bg;// 性别背景
        ImageView rating[] = new ImageView[5];
        LinearLayout rating_layout;// 评分布局
        ImageView is_star;//推荐
        ImageView is_certified;//认证
        TextView merchant_name;
        LinearLayout ll_jumb;
    }

}

/*
 * Binds Js records to rows of R.layout.jsitem_by_choose so the user can pick one, with one radio
 * button per row. The chosen row is tracked in the static states map, keyed by position. Clicking
 * a radio clears every entry, marks its own position and writes the record to
 * CouponDetailsActivity.js_mid and jsData; clicking the selected one again clears them.
 * notifyDataSetChanged then rebinds all rows from the map. Tapping the row or its avatar opens
 * JsInfoWithRefreshActivity for the record's mid.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.activity.CouponDetailsActivity;
import com.mibezo.c.activity.JsInfoWithRefreshActivity;
import com.mibezo.c.model.Js;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 技师优惠券专用
 */
public class JsListByChooseAdapter extends BaseAdapter {

    private List<Js> listData;
    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private double lat = Session.getInstance().getLatitude();
    private double lon = Session.getInstance().getLongitude();
    private int w;

    public JsListByChooseAdapter(Context context, List<Js> listData) {
        this.context = context;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img).cacheInMemory(true)
                .cacheOnDisk(true).build();
        this.listData = listData;
        w = Tools.getScreenW(context);
    }

    /**
     * Replaces the list without notifying. states keeps its entries by position, so a selection
     * stays on the same position even if the new list puts another record there, unless
     * clearStatesList is called.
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder h = null;
        // Children are found once per inflated row and cached in the Holder tag; the radio button
        // is the exception and is looked up again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.jsitem_by_choose, null);
            h = new Holder();
            h.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
            h.name = (TextView) convertView.findViewById(R.id.name);
            h.status = (TextView) convertView.findViewById(R.id.status);
            h.age = (TextView) convertView.findViewById(R.id.age);
            h.distance = (TextView) convertView.findViewById(R.id.distance);
            h.count = (TextView) convertView.findViewById(R.id.count);
            h.rate = (TextView) convertView.findViewById(R.id.rate);
            h.gender = (ImageView) convertView.findViewById(R.id.gender);
            h.genre = (TextView) convertView.findViewById(R.id.genre);
            h.gender_bg = (LinearLayout) convertView
                    .findViewById(R.id.gender_bg);
            h.is_star = (ImageView) convertView
                    .findViewById(R.id.is_star_iv);
            h.is_certified = (ImageView) convertView
                    .findViewById(R.id.is_certified_iv);
            h.line = (LinearLayout) convertView
                    .findViewById(R.id.line);
            h.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);
            h.rating[0] = (ImageView) convertView.findViewById(R.id.serve_attitude1);
            h.rating[1] = (ImageView) convertView.findViewById(R.id.serve_attitude2);
            h.rating[2] = (ImageView) convertView.findViewById(R.id.serve_attitude3);
            h.rating[3] = (ImageView) convertView.findViewById(R.id.serve_attitude4);
            h.rating[4] = (ImageView) convertView.findViewById(R.id.serve_attitude5);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }

        final Js js = listData.get(position);

        // INVISIBLE rather than GONE hides the last row's divider while keeping its space in the
        // layout.
        if (position == listData.size() - 1) {
            h.line.setVisibility(View.INVISIBLE);
        } else {
            h.line.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind because they capture this call's js; a recycled
        // row would otherwise open the record it showed before.
        h.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, JsInfoWithRefreshActivity.class);
                intent.putExtra("id", js.mid);
                context.startActivity(intent);
            }
        });

        imageLoader.displayImage(js.avatar_url, h.pic, options);

        h.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, JsInfoWithRefreshActivity.class);
                intent.putExtra("id", js.mid);
                context.startActivity(intent);
            }
        });

        // Over 8 characters the name becomes its first 7, e.g. a 12-character name shows 7
        // characters; names of 8 or fewer are shown whole.
        if (js.nickname != null && js.nickname.length() > 8) {
            try {
                h.name.setText(js.nickname.substring(0, 7));
            } catch (Exception e) {
                h.name.setText(js.nickname);
            }
        } else {
            h.name.setText(js.nickname);
        }

        JcUtil.judeRatingLevel(js.comment_star, h.rating, R.drawable.small_star, R.drawable.small_star_half, R.drawable.small_star_gray);

        long time_diff = JcUtil.getTimeDifference(js.last_active_time);
        h.status.setText(JcUtil.getLastAT(time_diff));

        h.age.setText(JcUtil.ageFormat(js.year));

        // The badge background comes from JcUtil.getGenderBackgroud for any value, while the icon
        // is male only for the exact string "male".
        h.gender_bg.setBackgroundDrawable(JcUtil.getGenderBackgroud(js.gender));
        if ("male".equals(js.gender)) {
            h.gender.setImageResource(R.drawable.male_icon);
        } else {
            h.gender.setImageResource(R.drawable.female_icon);
        }

        if ("0".equals(js.is_star)) {
            h.is_star.setVisibility(View.INVISIBLE);
        } else {
            h.is_star.setVisibility(View.VISIBLE);
        }

        if ("0".equals(js.staff_certified_time)) {
            h.is_certified.setVisibility(View.GONE);
        } else {
            h.is_certified.setVisibility(View.VISIBLE);
        }

        // Both coordinates must be numeric strings, parsed outside any try. Distance is blank for
        // a 0,0 record, a 0,0 user position or a result over 7000; otherwise e.g. 2.5 shows
        // "2.5km".
        if (Double.valueOf(js.lng) == 0 && Double.valueOf(js.lat) == 0) {
            h.distance.setText("");
        } else {
            if (lon == 0 && lat == 0) {
                h.distance.setText("");
            } else {
                double distance = JcUtil.getDistance(lon, lat,
                        Double.valueOf(js.lng), Double.valueOf(js.lat));
                if (distance > 7000) {
                    h.distance.setText("");
                } else {
                    h.distance.setText(distance + "km");
                }
            }
        }

        h.count.setText("接单:" + js.book_times);
        // The score text is blank when comment_star is null, empty or not a number, and also when
        // comment_times is exactly "0"; a null comment_times counts as non-zero.
        if (((js.comment_star) == null) || ("".equals(js.comment_star))) {
            h.rate.setText("");
        } else {
            try {
                float rate = Float.valueOf((js.comment_star));
                // Rounds to one decimal: 4.86 × 10 = 48.6, Math.round gives 49, and dividing by
                // 10f gives 4.9, shown as "评分:4.9".
                rate = Math.round(rate * 10) / 10f;

                if (!"0".equals(js.comment_times)) {
                    h.rate.setText("评分:" + rate);
                } else {
                    h.rate.setText("");
                }
            } catch (Exception e) {
                h.rate.setText("");
            }
        }

        // As in the other lists, a null or non-numeric genre_id keeps the recycled background and
        // still reaches the label below.
        try {
            h.genre.setBackgroundDrawable(JcUtil.getGenreBackgroud(Integer.valueOf(js.genre_id)));
        } catch (Exception e) {

        }
        // Ids 1 to 5 get their own labels; any other id, null included, gets the same label as id
        // 4.
        if ("1".equals(js.genre_id)) {
            h.genre.setText("足疗");
        } else if ("2".equals(js.genre_id)) {
            h.genre.setText("按摩");
        } else if ("3".equals(js.genre_id)) {
            h.genre.setText("SPA");
        } else if ("4".equals(js.genre_id)) {
            h.genre.setText("中医");
        } else if ("5".equals(js.genre_id)) {
            h.genre.setText("盲人按摩");
        } else {
            h.genre.setText("中医");
        }

        // Looked up on every bind rather than taken from the tag; the final local lets the
        // listener read this row's radio.
        final RadioButton radio = (RadioButton) convertView.findViewById(R.id.rb_light);
        h.rb_state = radio;
        h.rb_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String key = String.valueOf(position);
                // Deselect path: clicking the selected row sets it false. If js.mid is not null,
                // it also clears the chosen record held in CouponDetailsActivity.
                if (states.get(key)) {
                    states.put(String.valueOf(position), false);
                    if (js.mid != null) {
                        CouponDetailsActivity.js_mid = null;
                        CouponDetailsActivity.jsData = null;
                    }
                } else {
                    // Select path: every entry is reset first, so at most one position is true,
                    // and then this one takes the radio's state after the click.
                    for (String keys : states.keySet()) {
                        states.put(keys, false);
                    }
                    states.put(String.valueOf(position), radio.isChecked());
                    if (js.mid != null) {
                        CouponDetailsActivity.js_mid = js.mid;
                        CouponDetailsActivity.jsData = js;
                    }
                }

                notifyDataSetChanged();
            }
        });

        //如果没有记录就为false
        boolean res;

        //有记录的话判断是否为true
        if (states.get(String.valueOf(position)) != null) {
            if (states.get(String.valueOf(position))) {
                res = true;
            } else {
                res = false;
            }
        } else { //没有记录的都标为false
            // A position seen for the first time is recorded as false, so the click handler's
            // unboxing of states.get always finds an entry.
            res = false;
            states.put(String.valueOf(position), false);
        }

        // Setting the check from the map on every bind keeps recycled radios from showing another
        // row's choice.
        h.rb_state.setChecked(res);

        return convertView;
    }

    /**
     * Static, so one map is shared by every instance and outlives any adapter. After a select
     * click it holds true for at most one position.
     */
    public static HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    /**
     * Empties the selection map; nothing else in this class removes entries, so this is the only
     * reset.
     */
    public static void clearStatesList() {
        if (states != null) {
            states.clear();
        }
    }

    /**
     * Row view cache; rb_state is refreshed on each bind rather than set once at inflation.
     */
    class Holder {
        RoundedImageView pic;
        TextView name;
        TextView status;
        ImageView gender;
        LinearLayout gender_bg;
        ImageView is_star;
        ImageView is_certified;
        TextView age;
        TextView distance;
        TextView count;
        TextView rate;
        ImageView[] rating = new ImageView[5];
        TextView genre;
        LinearLayout line;
        RelativeLayout rl_root;
        RadioButton rb_state;
    }

}

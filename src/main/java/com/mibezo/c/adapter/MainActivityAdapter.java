/*
 * Backs a home page list that always has exactly one row. That row holds a banner and a grid of
 * Promo items, and the grid is driven by a single PhotosAdapter that is reused. Tapping a grid
 * cell opens JsInfoWithRefreshActivity with that promo's mid.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.mibezo.c.R;
import com.mibezo.c.activity.JsInfoWithRefreshActivity;
import com.mibezo.c.model.Banner;
import com.mibezo.c.model.Promo;
import com.mibezo.c.util.UIUtils;
import com.mibezo.c.widget.BannerWidget;

import java.util.List;

/**
 * Project Home Page Adapter
 */

public class MainActivityAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

    /**
     * Created once in the constructor and attached to every grid that getView inflates, so data
     * updates reach whichever grid is on screen.
     */
    PhotosAdapter mAdapter;
    MainActivityAdapter instance;
    private Context context;
    private GridView mGridView;
    private BannerWidget banner;
    private List<Promo> promolist;
    public MainActivityAdapter(Context context,List<Promo> promolist) {
        this.context = context;
        this.promolist=promolist;
        mAdapter=new PhotosAdapter(context,promolist);
        instance=this;

    }

    /**
     * The banner exists only after getView has run; banner data passed before then is dropped.
     */
    public void setBannerData(List<Banner>datas){
        if(banner!=null)
            banner.fillData(datas);
    }

    /**
     * Updates both copies together: the field is what onItemClick indexes, and mAdapter is what
     * the grid draws, so positions stay aligned.
     */
    public void setPromolistData(List<Promo> promolist){
        this.promolist=promolist;
        mAdapter.setData(promolist);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored; mGridView and banner
        // always point at the most recently inflated views.
        View view =   LayoutInflater.from(context).inflate(R.layout.main_activity_adapter, null);
        mGridView = (GridView) view.findViewById(R.id.gv_photos);
        mGridView.setSelector(R.drawable.gv_selector_bg);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(instance);
        banner = (BannerWidget) view.findViewById(R.id.banner);
        int w = UIUtils.getScreenW(context);
        // The banner height is w / 30 * 10 with integer division. For example, w = 1080 gives 36 *
        // 10 = 360, while w = 1079 gives 35 * 10 = 350.
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(w, w / 30 * 10);
        banner.setLayoutParams(params);

        return view;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, JsInfoWithRefreshActivity.class);
        // The grid position indexes promolist directly, which relies on the grid's adapter holding
        // the same list.
        intent.putExtra("id", promolist.get(position).mid);
        context.startActivity(intent);
    }
}

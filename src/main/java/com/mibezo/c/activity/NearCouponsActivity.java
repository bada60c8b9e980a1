/*
 * Lists coupons near the user for the current city, filtered by category and district, with
 * pull-to-refresh and paging. init asks for the city's districts first; the DISTRICT reply in
 * MyHandler builds the grid with "全城" (id "-1") at index 0, picks a starting district from
 * Session, and only then calls request(). Each request sends Global.city, district_id, genre_id
 * and page, and a MERCHANT_COUPON reply clears the list on page 1 and appends to it otherwise. The
 * category and district panels keep their open state in static Constant flags, and opening one
 * panel closes the other. If GPS is off, a dialog offers the location settings.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.adapter.AllTypeAdapter;
import com.mibezo.c.adapter.DistrictSelectAdapter;
import com.mibezo.c.adapter.NearCouponItemAdapter;
import com.mibezo.c.data.DistrictData;
import com.mibezo.c.lib.HttpConnections;
import com.mibezo.c.lib.HttpConstantsID;
import com.mibezo.c.model.CouponList;
import com.mibezo.c.model.District;
import com.mibezo.c.model.MerchantCoupon;
import com.mibezo.c.util.Constant;
import com.mibezo.c.util.Global;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.MyAnimations;
import com.mibezo.c.util.Session;
import com.mibezo.c.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearCouponsActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	
	private RelativeLayout lay_type_type;
	private RelativeLayout lay_type_area;
	private TextView tv_left_type;
	private TextView tv_middle_type;
	private View view_type_shadow;
	private View view_area_shadow;
	private ListView allTypeListView;
	private GridView districtGridView;
	private DistrictSelectAdapter districtSelectAdapter;
	private AllTypeAdapter allTypeAdapter;
	/**
	 * Category keys in display order; the tapped key is sent directly as genre_id and mapped to a
	 * Chinese label by setTextAllTypeGreed.
	 */
	private List<String> allTypeListDate=new ArrayList<String>();
	private List<District> districtListData;
	private boolean isLocationCity=true;
	/**
	 * Created at field initialisation so it exists before init passes it to the district request.
	 */
	private Handler mHandler=new MyHandler();
	private TextView address_tv;

	private NearCouponItemAdapter nearCouponItemAdapter;
	private List<CouponList> merchantCouponInfoList = new ArrayList<CouponList>();
	/**
	 * One-based page number; reset to 1 by filter changes and refresh, increased by onLoadMore.
	 */
	private int page=1;
	/**
	 * Empty until a filter is chosen or the session district is matched; the values are sent as
	 * they stand.
	 */
	private String district_id="",genre_id="";
	private XListView listView;
	/**
	 * Filled from the district reply, so a district name from Session can be turned into its id.
	 */
	private Map<String, String> district_name_idMap=new HashMap<String, String>();
	/**
	 * -1 means no district is highlighted; the value is passed to every new DistrictSelectAdapter.
	 */
	private int gridViewSelectPosition=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_coupons);
		init();
		if(!JcUtil.isOpenGPS(this)){
			 showOpenGpsDialog();
		    }		
	}
	private void showOpenGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("打开GPS可获得精准定位服务。");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// 转到手机设置界面，用户设置GPS
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Adds FLAG_ACTIVITY_NEW_TASK to the settings intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                	startActivity(intent);
                } catch(ActivityNotFoundException ex) {
                // 如果系统中没有提供action为Settings.ACTION_LOCATION_SOURCE_SETTINGS的activity，则跳到系统设置的界面
                	intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                    	startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
       });
       builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
           }
        });
        builder.create().show();
    }
	private void init(){
		// The reply is posted to a Handler on the main thread, so it cannot be handled before init
		// finishes finding the views below.
		getDistrict();
		address_tv=(TextView)findViewById(R.id.address);
		
		allTypeListDate.add(Constant.ALL);
		allTypeListDate.add(Constant.FOOT);
		allTypeListDate.add(Constant.CHINA);
		allTypeListDate.add(Constant.AM);
		allTypeListDate.add(Constant.SPA);
		allTypeListDate.add(Constant.BLIND);
		tv_left_type=(TextView)findViewById(R.id.tv_left_type);
		tv_middle_type=(TextView)findViewById(R.id.tv_middle_type);
		
		lay_type_type=(RelativeLayout)findViewById(R.id.lay_type_type);
		lay_type_type.setOnClickListener(this);
		lay_type_area=(RelativeLayout)findViewById(R.id.lay_type_area);
		lay_type_area.setOnClickListener(this);
		view_type_shadow=findViewById(R.id.view_type_shadow);
		view_type_shadow.setOnClickListener(this);
		view_area_shadow=findViewById(R.id.view_area_shadow);
		view_area_shadow.setOnClickListener(this);
		findViewById(R.id.lay_left_type).setOnClickListener(this);
		findViewById(R.id.lay_middle_type).setOnClickListener(this);
		allTypeListView=(ListView)findViewById(R.id.lv_type_type);
		districtGridView=(GridView)findViewById(R.id.gv_type_area);
		
		allTypeAdapter=new AllTypeAdapter(allTypeListDate, this);
		allTypeListView.setAdapter(allTypeAdapter);
		
		listView=(XListView)findViewById(R.id.listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setRefreshTime("");
		nearCouponItemAdapter =new NearCouponItemAdapter(merchantCouponInfoList,this);
		listView.setAdapter(nearCouponItemAdapter);
		
		
		/*全部分类*/
		allTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The panel is open when an item is tapped, so leftClick(select) takes its closing
				// branch and writes the chosen label; page resets so the new filter starts from
				// the top.
				genre_id=allTypeListDate.get(position);
				leftClick(allTypeListDate.get(position));
				page=1;
				request();
			}
		});
		/*区域*/
		districtGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gridViewSelectPosition=position;
				// The adapter is rebuilt with the new position so that the highlight moves to the
				// tapped cell.
				districtSelectAdapter=new DistrictSelectAdapter(districtListData, NearCouponsActivity.this,gridViewSelectPosition);
				districtGridView.setAdapter(districtSelectAdapter);
				// Choosing "全城" sends its id "-1".
				district_id=districtListData.get(position).district_id;
				middleClick(districtListData.get(position).district_name);
				page=1;
				request();
			}
		});
	}
	/**
	 * Get the district
	 */
	private void getDistrict() {
		HttpConnections.getDistrict(this, mHandler, Global.city);
	}

	/**
	 * 区域和分类切换
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_left_type:
			leftClick();
			break;
		case R.id.view_type_shadow:
			leftClick();
			break;
		case R.id.lay_middle_type:
			middleClick();
			break;
		case R.id.view_area_shadow:
			middleClick();
			break;
		default:
			break;
		}
	}
	/**
	 * 分类
	 */
	private void leftClick(){
		// Toggles the category panel. For example, with the district panel open, a tap closes it,
		// greys its label, opens categories and leaves the flags as left=true, middle=false.
		if(!Constant.isDiscountLeftOpen){
			if(Constant.isDiscountMiddleOpen){
				Constant.isDiscountMiddleOpen = !Constant.isDiscountMiddleOpen;
				MyAnimations.startAnimationsOutTypeForGridView(lay_type_area, 300);
				setTextGrayForDistrict(tv_middle_type);
			}			
			MyAnimations.startAnimationsInType(lay_type_type, 300);
			setTextGreed(tv_left_type);
		}else{
			MyAnimations.startAnimationsOutType(lay_type_type, 300);
			setTextGrayForAllType(tv_left_type);
		}		
		Constant.isDiscountLeftOpen = !Constant.isDiscountLeftOpen;
	}
	/**
	 * 分类，关闭时显示所选分类
	 * @param select
	 */
	private void leftClick(String select){
		if(!Constant.isDiscountLeftOpen){
			if(Constant.isDiscountMiddleOpen){
				Constant.isDiscountMiddleOpen = !Constant.isDiscountMiddleOpen;
				MyAnimations.startAnimationsOutTypeForGridView(lay_type_area, 300);
				setTextGrayForDistrict(tv_middle_type);
			}			
			MyAnimations.startAnimationsInType(lay_type_type, 300);
			setTextGreed(tv_left_type);
		}else{
			MyAnimations.startAnimationsOutType(lay_type_type, 300);
			setTextAllTypeGreed(tv_left_type,select);
		}		
		Constant.isDiscountLeftOpen = !Constant.isDiscountLeftOpen;		
	}
	/**
	 * 区域
	 */
	private void middleClick(){
		if(!Constant.isDiscountMiddleOpen){
			if(Constant.isDiscountLeftOpen){
				Constant.isDiscountLeftOpen = !Constant.isDiscountLeftOpen;
				MyAnimations.startAnimationsOutType(lay_type_type, 300);
				setTextGrayForAllType(tv_left_type);
			}			
			MyAnimations.startAnimationsInTypeForGridView(lay_type_area, 300);
			setTextGreed(tv_middle_type);
		}else{
			MyAnimations.startAnimationsOutTypeForGridView(lay_type_area, 300);
			setTextGrayForDistrict(tv_middle_type);
		}
		Constant.isDiscountMiddleOpen = !Constant.isDiscountMiddleOpen;
	}
	/**
	 * District counterpart of leftClick(String): on closing it shows the chosen district name.
	 */
	private void middleClick(String select){
		if(!Constant.isDiscountMiddleOpen){
			if(Constant.isDiscountLeftOpen){
				Constant.isDiscountLeftOpen = !Constant.isDiscountLeftOpen;
				MyAnimations.startAnimationsOutType(lay_type_type, 300);
				setTextGrayForAllType(tv_left_type);
			}			
			MyAnimations.startAnimationsInTypeForGridView(lay_type_area, 300);
			setTextGreed(tv_middle_type);
		}else{
			MyAnimations.startAnimationsOutTypeForGridView(lay_type_area, 300);
			setTextGrayForDistrict(tv_middle_type,select);			
		}
		Constant.isDiscountMiddleOpen = !Constant.isDiscountMiddleOpen;
	}

	private void setTextGreed(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.text_greed));
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.near_coupon_down_arrow_select, 0);
	}
	/**
	 * Any value that matches none of the listed keys, Constant.BLIND included, is labelled "盲人按摩".
	 */
	private void setTextAllTypeGreed(TextView textView, String select) {
		if(Constant.ALL.equals(select)){
			textView.setText("全部分类");
		}else if(Constant.FOOT.equals(select)){
			textView.setText("足疗");
		}else if(Constant.AM.equals(select)){
			textView.setText("按摩");
		}else if(Constant.CHINA.equals(select)){
			textView.setText("中医推拿");
		}else if(Constant.SPA.equals(select)){
			textView.setText("SPA");
		}else {
			textView.setText("盲人按摩");
		}
		textView.setTextColor(getResources().getColor(R.color.comment_text));
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.near_coupon_down_arrow_normal, 0);
	}
	private void setTextGrayForAllType(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.comment_text));
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.near_coupon_down_arrow_normal, 0);
	}
	private void setTextGrayForDistrict(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.comment_text));
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.near_coupon_down_arrow_normal, 0);
	}
	private void setTextGrayForDistrict(TextView textView, String select) {
		textView.setText(select);
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.near_coupon_down_arrow_normal, 0);
		textView.setTextColor(getResources().getColor(R.color.comment_text));
	}



	/**
	 * request data
	 */
	private void request(){
		// A page-1 request re-enables load-more, which an earlier empty page may have switched
		// off.
		if(page==1){
			listView.setPullLoadEnable(true);
		}
		HttpConnections.getNearCoupons(this, mHandler, Global.city, district_id, genre_id, page+"");
	}
	
	@Override
	public void onRefresh() {
		page=1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				request();
				onLoad();
			}
		}, 200);
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page is increased inside the delayed runnable, so the next request asks for the
				// following page.
				page++;
				request();
				onLoad();
			}
		}, 600);
	}
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	/**
	 * inner class:MyHandler
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpConstantsID.DISTRICT:
				if (msg.obj != null) {
					districtListData = new ArrayList<District>();
					DistrictData data = (DistrictData) msg.obj;
					District district=new District();
					// The synthetic "全城" entry always sits at index 0, which is why a grid
					// position of 0 means the whole city.
					district.setDistrict_id("-1");
					district.setDistrict_name("全城");
					districtListData.add(district);
					// Server districts keep their order after the "全城" entry.
					districtListData.addAll(data.data.list);//有序列表

					if (districtListData != null&& districtListData.size() > 0) {
						for (int i = 0; i < districtListData.size(); i++) {
							district_name_idMap.put(districtListData.get(i).district_name, districtListData.get(i).district_id);
						}
						// A null session city means no location fix, so the whole city is used and
						// the address line shows a notice instead.
						if(Session.getInstance().getCity()!=null){
							//  1.GPS和系统重新设置当前城市
							if(Global.city_name.equals(Session.getInstance().getCity())){
								isLocationCity=true;
								if(district_name_idMap.containsKey(Session.getInstance().getDistrict())){//如果行政区存在且在当前城市
									tv_middle_type.setText(Session.getInstance().getDistrict());
									district_id=district_name_idMap.get(Session.getInstance().getDistrict());
									for(int i=0;i<districtListData.size();i++){
										if(districtListData.get(i).district_id.equals(district_id)){
											gridViewSelectPosition=i;
											break;
										}
									}
								}
							}else{//2.切换到其他城市
								isLocationCity=false;
								tv_middle_type.setText("全城");
								gridViewSelectPosition=0;//全城
							}
							address_tv.setText("当前地址："+Session.getInstance().getAddress());
						}else{//没有定位
							address_tv.setText("暂时无法定到您的位置");
							tv_middle_type.setText("全城");
							gridViewSelectPosition=0;
						}
						// Runs after district_id is settled, so the first coupon query already
						// uses the preselected district.
						request();
						districtSelectAdapter=new DistrictSelectAdapter(districtListData, NearCouponsActivity.this,gridViewSelectPosition);
						districtGridView.setAdapter(districtSelectAdapter);
					}
				} else {
					// With no district data the coupons are still requested, using the current
					// filters.
					request();
				}
				break;
			case HttpConstantsID.MERCHANT_COUPON:
				// Page 1 replaces the list; later pages append to it.
				if(page==1){
					merchantCouponInfoList.clear();
				}
				MerchantCoupon datas = (MerchantCoupon) msg.obj;
				// A null or empty page disables load-more until the next page-1 request.
				if(datas.list==null||datas.list.size()<=0){
					listView.setPullLoadEnable(false);
				}
				if(datas.list!=null){
					merchantCouponInfoList.addAll(datas.list);
				}
				nearCouponItemAdapter.notifyDataSetChanged();
				break;
			default:
				break;

			}
		}
	}
}

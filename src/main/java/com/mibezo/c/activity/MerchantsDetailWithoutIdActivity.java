/*
 * Shows a merchant's photos, address and introduction from a JsInfo passed in the intent as
 * JS_DATA, with no network request; all merchant data comes from its business field. onCreate
 * reads the extra, builds the views and fills them. Taps on photos hand the album to
 * Session.getJsposList and open a pager at the tapped index. Taps on the map icon or address open
 * StoreNameGeoCoderActivity with name and address only, and the phone icon goes to
 * Tools.dialogPhone. Genre labels, the technician list and its count are looked up in initView but
 * never filled here.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.model.Js;
import com.mibezo.c.model.JsInfo;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.mibezo.c.widget.ExpandableTextView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MerchantsDetailWithoutIdActivity extends Activity implements
		View.OnClickListener {
	private Handler mHandler;
	private TextView tvMerchantsDis, tvFootLable, tvMassageLable, tvSpaLable,
			tvChinaPurshLable,  tvMarchantsOthersJsNum;
	private ImageView ivGpsMap, ivPhoneCall;
	private RoundedImageView ppicPhoto0, ppicPhoto1, ppicPhoto2, ppicPhoto3;
	private String merchant_id, merchant_name;
	private JsInfo js;
	private List<Js> jsList = new ArrayList<Js>();
	private ListView mJsListView;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Intent intent;
	private List<RoundedImageView> pics = new ArrayList<RoundedImageView>();
	private List<TextView> merchantLables = new ArrayList<TextView>();
	private ExpandableTextView expand_text_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchants_detail_without_id);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).build();
		js = (JsInfo) getIntent().getSerializableExtra("JS_DATA");		
		// merchant_name must be set before initView, which writes it into the title; without the
		// extra the title gets null.
		if (js != null)
			merchant_name = js.business.merchant_name;
		initView();
		if (js != null) {
			// Filling exceptions are dropped so the screen still opens with whatever was set
			// before the throw.
			try {
				fillMerchantsData();
			} catch (Exception e) {
			}
		}
	}

	private void initView() {
		ppicPhoto0 = (RoundedImageView) findViewById(R.id.position0);
		ppicPhoto1 = (RoundedImageView) findViewById(R.id.position1);
		ppicPhoto2 = (RoundedImageView) findViewById(R.id.position2);
		ppicPhoto3 = (RoundedImageView) findViewById(R.id.position3);
		pics.add(ppicPhoto0);
		pics.add(ppicPhoto1);
		pics.add(ppicPhoto2);
		pics.add(ppicPhoto3);
		ppicPhoto0.setOnClickListener(this);
		ppicPhoto1.setOnClickListener(this);
		ppicPhoto2.setOnClickListener(this);
		ppicPhoto3.setOnClickListener(this);
		ivGpsMap = (ImageView) findViewById(R.id.iv_gps_map);
		ivGpsMap.setOnClickListener(this);
		tvMerchantsDis = (TextView) findViewById(R.id.tv_merchants_dis);
		tvMerchantsDis.setOnClickListener(this);
		ivPhoneCall = (ImageView) findViewById(R.id.iv_phone_call);
		ivPhoneCall.setOnClickListener(this);
		tvFootLable = (TextView) findViewById(R.id.tv_foot_lable);
		tvMassageLable = (TextView) findViewById(R.id.tv_massage_lable);
		tvSpaLable = (TextView) findViewById(R.id.tv_spa_lable);
		tvChinaPurshLable = (TextView) findViewById(R.id.tv_china_pursh_lable);
		
		merchantLables.add(tvFootLable);
		merchantLables.add(tvMassageLable);
		merchantLables.add(tvSpaLable);
		// Only four labels, without the blind massage one, and no code in this class makes any of
		// them visible.
		merchantLables.add(tvChinaPurshLable);
		
		tvMarchantsOthersJsNum = (TextView) findViewById(R.id.tv_marchants_Others_js);
		mJsListView = (ListView) findViewById(R.id.lv_marchants_Others_js);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(merchant_name);
		expand_text_view=(ExpandableTextView) findViewById(R.id.expand_text_view);
	}

	@Override
	public void onClick(View view) {
		// Every branch reads js.business, so taps depend on onCreate having received JS_DATA.
		switch (view.getId()) {
		case R.id.position0:
			browsePics(0);
			break;
		case R.id.position1:
			browsePics(1);
			break;
		case R.id.position2:
			browsePics(2);
			break;
		case R.id.position3:
			browsePics(3);
			break;
		case R.id.iv_gps_map:
			// Only name and address are passed; no lat or lng extras are sent, unlike the id-based
			// merchant screen.
			intent = new Intent(this, StoreNameGeoCoderActivity.class);
			intent.putExtra("name", js.business.merchant_name);
			intent.putExtra("address", js.business.merchant_address);
			startActivity(intent);
			break;
		case R.id.tv_merchants_dis:
			intent = new Intent(this, StoreNameGeoCoderActivity.class);
			intent.putExtra("name", js.business.merchant_name);
			intent.putExtra("address", js.business.merchant_address);
			startActivity(intent);
			break;
		case R.id.iv_phone_call:
			if (js.business.merchant_phone!= null) {
				Tools.dialogPhone(MerchantsDetailWithoutIdActivity.this,
						js.business.merchant_phone);
			}
			break;
		}
	}

	public void browsePics(int intdex) {
		// The album goes to Session through getJsposList, not getMerchantsDetailPic; only the
		// tapped index, 0 to 3, goes in the intent.
		Session.getInstance().getJsposList(
				js.business.merchant_album);
		intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_index", intdex);
		startActivity(intent);
	}

	private void fillMerchantsData() {
		// A null album skips showPic, leaving every photo slot as the layout defines it.
		if(js.business.merchant_album!=null){
			List<String> org_albumList = new ArrayList<String>();
			for (int i = 0; i < js.business.merchant_album.size(); i++) {
				org_albumList.add(js.business.merchant_album.get(i).small_image_url);
			}
			showPic(org_albumList);
		}
		tvMerchantsDis.setText("地址：" + js.business.merchant_address);
		expand_text_view.setText(js.business.merchant_introduce);
	}

	/**
	 * One visible slot per URL in order. A fifth URL makes pics.get(4) throw, and the catch turns
	 * that into stopping after four.
	 */
	private void showPic(List<String> list) {
		if (list != null) {
			try {
				int i = 0;
				for (String str : list) {
					pics.get(i).setVisibility(View.VISIBLE);
					imageLoader.displayImage(str, pics.get(i), options);
					i++;
				}
			} catch (Exception e) {
			}
		}
	}


}

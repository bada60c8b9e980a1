/*
 * Shows one merchant's details and its technician list. onCreate reads merchant_id, merchant_name
 * and genre_id from the launching intent and builds the views. When merchant_id is present, it
 * shows a progress indicator and asks HttpConnections for the details, passing mHandler.
 * LocalCallback answers the detail reply by requesting the technician list and filling photos,
 * address, genre labels and introduction; it answers the list reply by filling the list and its
 * heading. Taps on photos open a pager at the tapped index, taps on the map icon or address open
 * StoreNameGeoCoderActivity, and the phone icon goes to Tools.dialogPhone.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.adapter.JsListFromMerchantsAdapter;
import com.mibezo.c.lib.HttpConnections;
import com.mibezo.c.model.Js;
import com.mibezo.c.model.MerchantsDetail;
import com.mibezo.c.model.Search;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.mibezo.c.widget.CustomProgress;
import com.mibezo.c.widget.ExpandableTextView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MerchantsDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * msg.what codes that LocalCallback acts on; a message with any other what falls through its
	 * switch untouched.
	 */
	private static final int MERCHANTS_DETAIL_SUCCESS = 6110;
	private static final int MERCHANTS_JS_LIST_SUCCESS = 6103;
	private Handler mHandler;
	private TextView tvMerchantsDis, tvFootLable, tvMassageLable, tvSpaLable,
			tvChinaPurshLable, tvBlindMassageLable, tvMarchantsOthersJsNum;
	private ImageView ivGpsMap, ivPhoneCall;
	private RoundedImageView ppicPhoto0, ppicPhoto1, ppicPhoto2, ppicPhoto3;
	/**
	 * genre_id starts as "-1", but onCreate overwrites it with the intent extra, which can be
	 * null.
	 */
	private String merchant_id, merchant_name,genre_id="-1";
	private MerchantsDetail merchantsDetailInfo;
	private List<Js> jsList = new ArrayList<Js>();
	private ListView mJsListView;
	private JsListFromMerchantsAdapter mAdapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Intent intent;
	/**
	 * Photo slots in on-screen order; an index into this list is the same index that browsePics
	 * sends as image_index.
	 */
	private List<RoundedImageView> pics = new ArrayList<RoundedImageView>();
	private List<TextView> merchantLables = new ArrayList<TextView>();
	private ExpandableTextView expand_text_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchants_detail);
		imageLoader = ImageLoader.getInstance();
		// Every image shows default_img while loading, for an empty URI and on failure, and is
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// merchant_name must be read before initView, which writes it into the title.
		merchant_id = getIntent().getStringExtra("merchant_id");
		merchant_name = getIntent().getStringExtra("merchant_name");
		genre_id=getIntent().getStringExtra("genre_id");
		initView();
		// The Handler is built on the main thread, so LocalCallback runs there and may touch
		// views; it must exist before the request below is handed it.
		mHandler = new Handler(new LocalCallback());
		// Without merchant_id nothing is requested and no progress shows. merchantsDetailInfo also
		// stays null, so onClick ignores every tap.
		if (merchant_id != null) {
			CustomProgress.getInstance().showProgress(this);
			HttpConnections.getMerchantsDetail(this, mHandler, merchant_id);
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
		tvBlindMassageLable = (TextView) findViewById(R.id.tv_blind_massage_lable);
		// The add order is the mapping fillMerchantsData uses: index 0 is tvFootLable, in order
		// through index 4, tvBlindMassageLable.
		merchantLables.add(tvFootLable);
		merchantLables.add(tvMassageLable);
		merchantLables.add(tvSpaLable);
		merchantLables.add(tvChinaPurshLable);
		merchantLables.add(tvBlindMassageLable);
		tvMarchantsOthersJsNum = (TextView) findViewById(R.id.tv_marchants_Others_js);
		mJsListView = (ListView) findViewById(R.id.lv_marchants_Others_js);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(merchant_name);
		expand_text_view=(ExpandableTextView) findViewById(R.id.expand_text_view);
	}

	@Override
	public void onClick(View view) {
		// merchantsDetailInfo is set only when MERCHANTS_DETAIL_SUCCESS arrives; until then a tap
		// opens nothing.
		if (merchantsDetailInfo == null) {
			return;
		}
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
			intent = new Intent(this, StoreNameGeoCoderActivity.class);
			intent.putExtra("address", merchantsDetailInfo.address);
			intent.putExtra("name", merchantsDetailInfo.merchant_name);
			intent.putExtra("lat", merchantsDetailInfo.lat);
			intent.putExtra("lng", merchantsDetailInfo.lng);
			startActivity(intent);
			break;
		case R.id.tv_merchants_dis:
			intent = new Intent(this, StoreNameGeoCoderActivity.class);
			intent.putExtra("lat", merchantsDetailInfo.lat);
			intent.putExtra("lng", merchantsDetailInfo.lng);
			intent.putExtra("address", merchantsDetailInfo.address);
			intent.putExtra("name", merchantsDetailInfo.merchant_name);
			startActivity(intent);
			break;
		case R.id.iv_phone_call:
			if (merchantsDetailInfo.phone != null) {
				Tools.dialogPhone(MerchantsDetailActivity.this,
						merchantsDetailInfo.phone);
			}
			break;
		}
	}

	/**
	 * Hands the loaded album to Session.getMerchantsDetailPic and opens the pager; only the tapped
	 * slot index, 0 to 3, goes in the intent. onClick calls it only once merchantsDetailInfo is
	 * set.
	 */
	public void browsePics(int intdex) {
		Session.getInstance().getMerchantsDetailPic(
				merchantsDetailInfo.album);
		intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_index", intdex);
		startActivity(intent);
	}

	/**
	 * Returning false lets the Handler's own handleMessage run after this callback as well.
	 */
	private class LocalCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MERCHANTS_DETAIL_SUCCESS:
				// The list request goes out before the detail is stored and filled, so it is sent
				// even when filling throws.
				HttpConnections.getMerchantsJS(MerchantsDetailActivity.this, mHandler,
						merchant_id, genre_id);
				merchantsDetailInfo = (MerchantsDetail) msg.obj;
				// Exceptions from filling are dropped so the callback still returns; hideProgress
				// runs only if fillMerchantsData reaches its last line.
				try {
					fillMerchantsData();
				} catch (Exception e) {
				}
				break;
			case MERCHANTS_JS_LIST_SUCCESS:
				Search jsListData = (Search) msg.obj;
				// The reply's list replaces the whole field rather than being appended.
				jsList = jsListData.list;
				fillJSListData();
				break;
			}
			return false;
		}
	}

	

	private void fillJSListData() {
		// The heading checks the intent extra again rather than the genre_id field. With the extra
		// and 3 technicians it reads 该店技师（3）; without it, 该店其他技师（3）, which adds 其他, "other".
		if(getIntent().getStringExtra("genre_id")!=null){
			tvMarchantsOthersJsNum.setText("该店技师（" + jsList.size() + "）");	
		}else{
			tvMarchantsOthersJsNum.setText("该店其他技师（" + jsList.size() + "）");
		}
		
		// A new adapter is built for each list reply and replaces any earlier one on the ListView.
		mAdapter = new JsListFromMerchantsAdapter(this, jsList);
		mJsListView.setAdapter(mAdapter);
	}

	private void fillMerchantsData() {
		List<String> org_albumList = new ArrayList<String>();
		// The null check sits in the loop condition, so a null album yields an empty list and no
		// photo slot is touched.
		for (int i = 0; merchantsDetailInfo.album != null && i < merchantsDetailInfo.album.size(); i++) {
			org_albumList.add(merchantsDetailInfo.album.get(i).small_image_url);
		}
		showPic(org_albumList);
		tvMerchantsDis.setText("地址：" + merchantsDetailInfo.address);
		for (int i = 0; merchantsDetailInfo.genres != null && i < merchantsDetailInfo.genres.size(); i++) {
			// The per-genre try catches the NumberFormatException from a non-numeric id and the
			// IndexOutOfBoundsException from an out-of-range id, so the loop moves on to the next
			// genre.
			try {
				int genresInt = Integer
						.valueOf(merchantsDetailInfo.genres.get(i).genre_id);
				// genre_id is a 1-based index into merchantLables, so "1" shows the foot label and
				// "5" the blind massage label. Any other id has no label and is skipped.
				merchantLables.get(genresInt - 1).setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}
		expand_text_view.setText(merchantsDetailInfo.introduce);
		// The progress shown in onCreate is hidden only here, after every view is filled.
		CustomProgress.getInstance().hideProgress();
	}

	/**
	 * Fills photo slots in order, one per URL, making each visible. A fifth URL makes pics.get(4)
	 * throw and the catch ends the loop, so six URLs fill slots 0 to 3 and drop the rest. Slots
	 * past the last URL keep their layout visibility.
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

/*
 * Shows a coupon's name, prices and web content, the merchant it belongs to, and a list of that
 * merchant's technicians to choose from, then books the chosen technician. Every network result
 * arrives on mHandler and is dispatched by LocalCallback, which fills the screen and starts the
 * next request in the chain. merchantsDetailInfo, couponData and jsList hold what has arrived so
 * far, and the click handlers act only on data already loaded. Booking goes through a login check
 * and passes the selected technician and the coupon to ApplyEndActivity; onDestroy resets the
 * static selection.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.adapter.JsListByChooseAdapter;
import com.mibezo.c.data.CouponWithIdInfoData;
import com.mibezo.c.lib.HttpConnections;
import com.mibezo.c.lib.HttpConstantsID;
import com.mibezo.c.lib.LoginManager;
import com.mibezo.c.model.CouponWithIdInfo;
import com.mibezo.c.model.Js;
import com.mibezo.c.model.MerchantsDetail;
import com.mibezo.c.model.Search;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.mibezo.c.widget.CustomProgress;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupon screen loads in a chain on mHandler. First the coupon (6101), which starts the
 * merchant requests. Then the merchant detail (6110), which starts the technician list (6103).
 */
public class CouponDetailsActivity extends Activity implements
		View.OnClickListener {

	private ImageView ivGpsMap, ivPhoneCall;
	private TextView tvMerchantsDis;
	private Button butGoOrder;
	private TextView tvCurrentPrice, tvOriginalPric, tvMarchantsOthersJsNum;
	private TextView tvFootLable, tvMassageLable, tvSpaLable, tvChinaPurshLable,
			tvBlindMassageLable, title;
	/**
	 * Four merchant photo slots, kept both as fields and in pics so that showPic can fill them by
	 * index.
	 */
	private RoundedImageView ppicPhoto0, ppicPhoto1, ppicPhoto2, ppicPhoto3;
	private List<Js> jsList = new ArrayList<Js>();
	private JsListByChooseAdapter mAdapter;
	private Handler mHandler;
	private Intent intent;
	private String coupon_id;
	private MerchantsDetail merchantsDetailInfo;
	private ListView mJsListView;
	private CouponWithIdInfoData couponData;
	/**
	 * Public static selection state; within this class it is only read in goToOrder and reset to
	 * null in onDestroy.
	 */
	public static Js jsData;
	public static String js_mid;
	private String merchant_id;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private List<RoundedImageView> pics = new ArrayList<RoundedImageView>();
	/**
	 * Label views in genre order: the view at index n is shown for genre_id n + 1, so ids 1 to 5
	 * map to foot, massage, spa, china_pursh and blind_massage.
	 */
	private List<TextView> merchantLables = new ArrayList<TextView>();
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_details);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).build();
		initView();
		// The handler is created before the first request, so the coupon result has a callback to
		// reach.
		mHandler = new Handler(new LocalCallback());
		coupon_id = getIntent().getStringExtra("coupon_id");
		// Without a coupon_id no request is made and the screen stays empty.
		if (coupon_id != null) {
			CustomProgress.getInstance().showProgress(this);
			HttpConnections.getCouponsInfo(this, mHandler, coupon_id);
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

		butGoOrder = (Button) findViewById(R.id.but_go_order);
		butGoOrder.setOnClickListener(this);

		// 地址-左
		ivGpsMap = (ImageView) findViewById(R.id.iv_gps_map);
		ivGpsMap.setOnClickListener(this);
		// 地址-右
		tvMerchantsDis = (TextView) findViewById(R.id.tv_merchants_dis);
		tvMerchantsDis.setOnClickListener(this);
		ivPhoneCall = (ImageView) findViewById(R.id.iv_phone_call);
		ivPhoneCall.setOnClickListener(this);

		tvFootLable = (TextView) findViewById(R.id.tv_foot_lable);
		tvMassageLable = (TextView) findViewById(R.id.tv_massage_lable);
		tvSpaLable = (TextView) findViewById(R.id.tv_spa_lable);
		tvChinaPurshLable = (TextView) findViewById(R.id.tv_china_pursh_lable);
		tvBlindMassageLable = (TextView) findViewById(R.id.tv_blind_massage_lable);
		merchantLables.add(tvFootLable);
		merchantLables.add(tvMassageLable);
		merchantLables.add(tvSpaLable);
		merchantLables.add(tvChinaPurshLable);
		merchantLables.add(tvBlindMassageLable);

		tvMarchantsOthersJsNum = (TextView) findViewById(R.id.tv_marchants_Others_js);
		mJsListView = (ListView) findViewById(R.id.lv_marchants_Others_js);

		tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);
		tvOriginalPric = (TextView) findViewById(R.id.tv_original_price);
		title = (TextView) findViewById(R.id.title);

		mWebView = (WebView) findViewById(R.id.mWebView);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		// Content is always fetched fresh, with JavaScript and DOM storage enabled for the coupon
		// page.
		ws.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		ws.setBuiltInZoomControls(false);
		ws.setUseWideViewPort(true);
		ws.setDomStorageEnabled(true);

		// This later call overrides the true set above, so the page is laid out without a wide
		// viewport, in a single column.
		ws.setUseWideViewPort(false);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// 图片点击事件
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

		// 点击gps图
		case R.id.iv_gps_map:
			// Both address targets need the merchant detail loaded and a non-empty address; this
			// one passes only the name and address.
			if (merchantsDetailInfo != null
					&& !TextUtils.isEmpty(merchantsDetailInfo.address)) {
				intent = new Intent(this, StoreNameGeoCoderActivity.class);
				intent.putExtra("name", merchantsDetailInfo.merchant_name);
				intent.putExtra("address", merchantsDetailInfo.address);
				startActivity(intent);
			}
			break;

		case R.id.tv_merchants_dis:
			if (merchantsDetailInfo != null
					&& !TextUtils.isEmpty(merchantsDetailInfo.address)) {
				intent = new Intent(this, StoreNameGeoCoderActivity.class);
				intent.putExtra("name", merchantsDetailInfo.merchant_name);
				intent.putExtra("address", merchantsDetailInfo.address);
				// Unlike the map icon, the address text also forwards the merchant's coordinates.
				intent.putExtra("lat", merchantsDetailInfo.lat);
				intent.putExtra("lng", merchantsDetailInfo.lng);
				startActivity(intent);
			}
			break;
		case R.id.iv_phone_call:
			if (merchantsDetailInfo != null && merchantsDetailInfo.phone != null)
				Tools.dialogPhone(this, merchantsDetailInfo.phone);
			break;
		case R.id.but_go_order:
			goToOrder();
			break;

		default:
			break;
		}
	}

	private void goToOrder() {
		// Booking requires a selected technician and loaded coupon data; an empty js_mid also
		// blocks it.
		if (jsData == null || couponData == null || "".equals(js_mid)) {
			JcUtil.showToast(this, "请选择要预约的技师！");
			return;
		}
		// The intent is built only after login succeeds. JS_MID comes from jsData.mid, and
		// COUPON_DATA is the coupon model from the first response.
		JcUtil.startActivityNeedLogin(this, new LoginManager.OnLoginListener() {

			@Override
			public void afterLogin() {
				Intent i = new Intent(CouponDetailsActivity.this,
						ApplyEndActivity.class);
				i.putExtra("JS_MID", jsData.mid);
				i.putExtra("COUPON_DATA", couponData.data);
				startActivity(i);
			}
		});

	}

	private class LocalCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {

			// couponData must be set here before 6110 arrives, because 6110 reads
			// couponData.data.genre_id.
			case HttpConstantsID.COUPONS_INFO:// 获取优惠券信
				CustomProgress.getInstance().hideProgress();
				// Cast without a null check, so the payload must be present: fillCoupon reads its
				// fields at once.
				couponData = (CouponWithIdInfoData) message.obj;

				fillCoupon(couponData.data);
				break;

			case HttpConstantsID.MERCHANTS_DETAIL_INFO:// 获取商家信息
				MerchantsDetail merchantsDetail = (MerchantsDetail) message.obj;
				merchantsDetailInfo = merchantsDetail;
				// Any exception while filling the merchant views is discarded, so the technician
				// list request below still runs.
				try {
					fillMerchantsData();
				} catch (Exception e) {
				}
				CustomProgress.getInstance().hideProgress();
				// Third request of the chain: technicians for this coupon, this merchant and the
				// coupon's genre.
				HttpConnections.getMerchantsJSList(CouponDetailsActivity.this,
						mHandler, coupon_id, merchantsDetail.merchant_id,
						couponData.data.genre_id);
				break;

			case HttpConstantsID.MERCHANTS_JS_LIST:// 商家技师列表
				CustomProgress.getInstance().hideProgress();
				Search jsListData = (Search) message.obj;
				// Replaces the list reference rather than adding to it; fillJSListData then builds
				// a fresh adapter over it.
				jsList = jsListData.list;
				fillJSListData();

				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		js_mid = null;
		jsData = null;
		// Clears the static selection and the adapter's shared state, so a later visit starts with
		// nothing chosen.
		JsListByChooseAdapter.clearStatesList();
	}

	public void browsePics(int intdex) {
		// Needs merchantsDetailInfo to be loaded; the whole album goes to the Session singleton,
		// and only the start index travels in the intent.
		Session.getInstance()
				.getMerchantsDetailPic(merchantsDetailInfo.album);
		intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_index", intdex);
		startActivity(intent);
	}

	private void fillCoupon(final CouponWithIdInfo couponData) {
		title.setText(couponData.coupon_name);
		tvOriginalPric.setText(couponData.original_price + "元");
		// setFlags replaces all paint flags with strike-through plus anti-alias, so the original
		// price, e.g. "98元", is drawn crossed out.
		tvOriginalPric.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG
						| Paint.ANTI_ALIAS_FLAG);
		// current_price is shown as received, without the unit suffix that the original price
		// gets.
		tvCurrentPrice.setText(couponData.current_price);
		mWebView.loadUrl(couponData.content_url);
		// Only a coupon with a merchant_id starts the merchant request; otherwise the chain stops
		// here and no technicians load.
		if (couponData.merchant_id != null) {
			HttpConnections.getMerchantsDetail(this, mHandler,
					couponData.merchant_id);
		}
	}

	private void fillJSListData() {
		// The heading carries the technician count; for example, 3 entries give "该项目技师（3）".
		tvMarchantsOthersJsNum.setText("该项目技师（" + jsList.size() + "）");
		mAdapter = new JsListByChooseAdapter(this, jsList);
		mJsListView.setAdapter(mAdapter);
	}

	// 商家详情
	private void fillMerchantsData() {
		// 商家的图片
		List<String> org_albumList = new ArrayList<String>();
		// Thumbnails use the small image URLs, while the full album objects stay on
		// merchantsDetailInfo for the pager.
		for (int i = 0; i < merchantsDetailInfo.album.size(); i++) {
			org_albumList.add(merchantsDetailInfo.album.get(i).small_image_url);
		}
		showPic(org_albumList);

		tvMerchantsDis.setText("地址：" + merchantsDetailInfo.address);

		// 项目标签
		for (int i = 0; i < merchantsDetailInfo.genres.size(); i++) {
			int genresInt = Integer
					.valueOf(merchantsDetailInfo.genres.get(i).genre_id);
			// genre_id is 1-based: genre "2" shows the label at index 1, tvMassageLable.
			// Integer.valueOf throws on a non-numeric id, which ends this method inside the
			// caller's catch.
			merchantLables.get((genresInt - 1)).setVisibility(View.VISIBLE);
		}
	}

	private void showPic(List<String> list) {
		if (list != null) {
			// Only as many slots as there are URLs become visible; a fifth URL makes pics.get(4)
			// throw, and the catch ends the loop with four shown.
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

/*
 * Shows the details of one order. It reads order_id and js_mid from the launching intent, then
 * asks HttpHelper for the technician's profile and for the order. Both answers come back through
 * mHandler as messages and are written into the views. fillOrderDetailData picks the bottom panel
 * to show from booked_state, confirmed_state, payment_account_type and has_comment, after allGone
 * hides every panel in linearLayoutList. Buttons open the cancel, comment, payment and map
 * screens. The order is reloaded after a comment screen result, after a successful cash request,
 * and on resume while the static isCheckPay flag is set.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.data.JsData;
import com.mibezo.c.data.OrderDetailData;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.globalcachelib.LocalCache;
import com.mibezo.c.model.JsInfo;
import com.mibezo.c.model.OrderDetail;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.Urls;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout llInculdeRoot;
	private ImageView ivAlarmClose;	
	private RelativeLayout move_view;
	/**
	 * Height of llInculdeRoot plus 4dp, recomputed before each draw. The close button slides
	 * move_view up by this amount so the panel leaves the screen.
	 */
	private int move_height;
	
	// 技师信息
	private ImageView ivPic;
	private TextView tvName;
	private TextView tvGenre;
	private ImageView ivGender;
	private LinearLayout llGenderBg;
	private TextView tvAge;
	private ImageView ivIsCertifiedIv;
	private ImageView ivIsStarIv;
	
	// 订单信息
	private TextView tvOrderTime;
	private TextView tvServiceType;
	private TextView tvPrice;
	private TextView tvCommitOrderTime;
	private TextView tvServiceTime;
	private TextView tvStoreName;
	private TextView tvStoreAddress;
	
	//导航
	private LinearLayout llGpsMap;
	private Intent intent;
	
	private TextView tvContaceName;
	private TextView tvContactPhone;
	
	// 底部按钮
	private LinearLayout llCancel;
	private LinearLayout llSeeJudge;
	private LinearLayout llAddJudge;
	
	private LinearLayout llChoosePay;
	private LinearLayout llPayByCash;
	private LinearLayout llPayOnline;
	
	/**
	 * Request code for CommentAddActivity. onActivityResult matches the literal 1800, so the two
	 * values must stay equal.
	 */
	private int add_judge_result = 1800;
	
	/**
	 * Both stay null until their handler message arrives, which is why the map click checks each
	 * one before reading it.
	 */
	private OrderDetail orderDetail;	
	private JsInfo jsInfoData;
	
	private String order_id;
	private String js_mid;
	
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类  
	private ImageLoader imageLoader = ImageLoader.getInstance();	
	private TextView tvRealPayText;//实际支付文本
	private TextView tvVoucherFaceValueText;//优惠券减免文本	
		
	/**
	 * Created while the activity is constructed on the main thread, so HttpHelper's messages are
	 * handled, and views updated, on that thread.
	 */
	private Handler mHandler = new  MyHandler();

	/**
	 * Static, so it is shared by every instance. While true, onResume reloads the order, and an
	 * order whose payment type is "none" shows the waiting dialog.
	 */
	public static boolean isCheckPay = false;
		
	/**
	 * The panel list is filled before the two requests start, so allGone reaches every panel when
	 * the answers arrive.
	 */
	private void init() {
		llInculdeRoot = (LinearLayout) findViewById(R.id.ll_inculde_root);
		ivAlarmClose = (ImageView) findViewById(R.id.iv_alarm_close);
		ivAlarmClose.setOnClickListener(this);
		
		// The listener stays registered and returns true, so drawing always goes ahead and
		// move_height follows any later change in the panel's height.
		ViewTreeObserver vto = llInculdeRoot.getViewTreeObserver();  
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
				@Override
				public boolean onPreDraw() {
					move_height = (llInculdeRoot.getHeight()+JcUtil.dip2px(OrderDetailsActivity.this, 4.0f));								
					return true;
				} 
		   }); 
		
		ivPic = (ImageView) findViewById(R.id.pic);
		tvName = (TextView) findViewById(R.id.name);
		tvGenre = (TextView) findViewById(R.id.genre);
		ivGender = (ImageView) findViewById(R.id.gender);
		llGenderBg = (LinearLayout) findViewById(R.id.gender_bg);

		tvAge = (TextView) findViewById(R.id.age);
		ivIsCertifiedIv = (ImageView) findViewById(R.id.is_certified_iv);
		ivIsStarIv = (ImageView) findViewById(R.id.is_star_iv);
		
		tvOrderTime = (TextView) findViewById(R.id.order_time);		
		tvServiceType = (TextView) findViewById(R.id.service_type);
		tvPrice = (TextView) findViewById(R.id.price);
		tvCommitOrderTime = (TextView) findViewById(R.id.commit_order_time);
		tvServiceTime = (TextView) findViewById(R.id.service_time);
		tvStoreName = (TextView) findViewById(R.id.store_name);
		tvStoreAddress = (TextView) findViewById(R.id.store_address);
		
		llGpsMap = (LinearLayout) findViewById(R.id.ll_gps_map);
		llGpsMap.setOnClickListener(this);
		
		tvContaceName = (TextView) findViewById(R.id.contact_name);
		tvContactPhone = (TextView) findViewById(R.id.contact_phone);
		
		llCancel = (LinearLayout) findViewById(R.id.bottom_layout_for_cancel);
		findViewById(R.id.cancel_order).setOnClickListener(this);
		
		llSeeJudge = (LinearLayout) findViewById(R.id.bottom_layout_for_check_judge);
		findViewById(R.id.check_judge).setOnClickListener(this);
		
		llAddJudge = (LinearLayout) findViewById(R.id.bottom_layout_for_add_judge);
		findViewById(R.id.add_judge).setOnClickListener(this);
		
		llChoosePay = (LinearLayout) findViewById(R.id.bottom_layout_pay);
		findViewById(R.id.pay_online).setOnClickListener(this);
		findViewById(R.id.pay_offline).setOnClickListener(this);
		
		llPayByCash = (LinearLayout) findViewById(R.id.ll_pay_by_cash);
		llPayOnline = (LinearLayout) findViewById(R.id.ll_pay_online);
		tvRealPayText = (TextView) findViewById(R.id.tv_real_pay_text);
		tvVoucherFaceValueText = (TextView) findViewById(R.id.tv_voucher_face_value_text);		
		move_view = (RelativeLayout) findViewById(R.id.move_view);
		
		// Every panel allGone hides. llInculdeRoot is in the list, so each refresh hides it unless
		// a branch shows it again.
		linearLayoutList.add(llInculdeRoot);
		linearLayoutList.add(llCancel);
		linearLayoutList.add(llSeeJudge);
		linearLayoutList.add(llAddJudge);
		linearLayoutList.add(llChoosePay);
		linearLayoutList.add(llPayByCash);
		linearLayoutList.add(llPayOnline);
		
		getJsInfo();
		getOrderInfo();
	}
	
	/**
	 * Initialised at construction, before onCreate calls init, even though it is declared below
	 * it.
	 */
	private List<LinearLayout> linearLayoutList = new ArrayList<LinearLayout>();
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);					
		// Shared by all image loads: default_img is shown while loading, for an empty URI and on
		// failure, corners are rounded with radius 20, and images are cached in memory and on
		// disk.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_img) // 设置图片下载期间显示的图片  
        .showImageForEmptyUri(R.drawable.default_img) // 设置图片Uri为空或是错误的时候显示的图片  
        .showImageOnFail(R.drawable.default_img) // 设置图片加载或解码过程中发生错误显示的图片  
        .displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片  
        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中  		
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中  
		.build(); // 创建配置过得DisplayImageOption对象  		
		
		// Either extra may be absent. getOrderInfo and getJsInfo then send no request.
		order_id = getIntent().getStringExtra("order_id");
		js_mid = getIntent().getStringExtra("js_mid");
		init();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_order:// 取消订单
			try {
				// Fills the URL placeholders with the current user's mid and order_id. Any
				// exception, for example a null order_id making replace throw, is caught and the
				// click does nothing.
				String url = Urls.cancel_order.replace("{customer_id}",LocalCache.getGlobalUser().mid).replace("{order_id}", order_id);
				HttpHelper.cancelOrder(OrderDetailsActivity.this, url);
			} catch (Exception e) {
				
			}
			break;
		case R.id.ll_gps_map:
			// The map screen opens once at least one of the two objects has loaded. The extras
			// from the object that has not loaded are simply left out.
			intent = new Intent(OrderDetailsActivity.this,StoreNameGeoCoderActivity.class);			
			if (jsInfoData != null) {
				intent.putExtra("name", jsInfoData.business.merchant_name);
				intent.putExtra("address", jsInfoData.business.merchant_address);
			}
			if (orderDetail != null) {
				intent.putExtra("lat", orderDetail.merchant_lat);
				intent.putExtra("lng", orderDetail.merchant_lng);
			}
			if (jsInfoData != null || orderDetail != null) {
				startActivity(intent);
			}
			break;
		case R.id.check_judge:// 查看评价
			intent = new Intent(OrderDetailsActivity.this,	CommentViewActivity.class);
			intent.putExtra("order_id", order_id);
			startActivity(intent);
			break;
		case R.id.add_judge:// 添加评价
			// Records the custom analytics event c009, then opens the comment editor for a result
			// under request code 1800.
			StatService.trackCustomEvent(this, "c009", "");
			intent = new Intent(OrderDetailsActivity.this,CommentAddActivity.class);			
			intent.putExtra("order_id", order_id);	
			startActivityForResult(intent, add_judge_result); 
			break;
		case R.id.pay_online:
			intent = new Intent(OrderDetailsActivity.this,SelectPayMethodActivity.class);	
			intent.putExtra("order_id", order_id);
			startActivity(intent);
			break;
		case R.id.pay_offline:
			
			// Cash payment needs confirmation. Only the positive button calls postForCash, and the
			// 7004 reply to mHandler reloads the order and shows a toast.
			new AlertDialog.Builder(OrderDetailsActivity.this)
			.setCancelable(true)
			.setMessage("确定在商家前台使用现金支付？")
			.setNegativeButton(
					"取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
						}
					})
			.setPositiveButton(
					"确定",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {		
							HttpHelper.postForCash(OrderDetailsActivity.this, mHandler, order_id);			
						}
					}).show();
			
			break;
		case R.id.iv_alarm_close: 
			// Slides move_view up by move_height over 300 ms, using the nineoldandroids animator.
			ObjectAnimator.ofFloat(move_view, "translationY", -move_height).setDuration(300).start();
		default:
			break;
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads, so backing out of the comment screen leaves the view unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1800:// 添加评价
				getOrderInfo();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Routes replies by msg.what and casts msg.obj to the type each reply carries. Code 7004 is
	 * the cash request's success.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.ORDER_DETAIL_DATA:// 获取订单信息
				fillOrderDetailData((OrderDetailData) msg.obj);
				break;
			case HttpHelper.JS_INFO_DATA:// 获取技师信息
				fillJsInfo((JsData) msg.obj);
				break;
			case 7004:
				getOrderInfo();
				JcUtil.showToast(JccApp.getInstance(), "处理成功");				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * jsData itself must be non-null, and so must avatar and business inside its data. genre_id
	 * goes through Integer.parseInt, so a non-numeric value throws. Each badge is shown unless its
	 * field is exactly "0", which means a null field also shows it.
	 */
	private void fillJsInfo(JsData jsData) {
		jsInfoData = jsData.data;
		if (jsInfoData != null) {						
			imageLoader.displayImage(jsInfoData.avatar.small_image_url, ivPic, options);
			tvName.setText(jsInfoData.nickname);			
			tvGenre.setBackgroundDrawable(JcUtil.getGenreBackgroud(Integer.parseInt(jsInfoData.genre_id)));
			tvGenre.setText(JcUtil.getGenreStr(Integer.parseInt(jsInfoData.genre_id)));
			llGenderBg.setBackgroundDrawable(JcUtil.getGenderBackgroud(jsInfoData.gender));
			ivGender.setBackgroundDrawable( JcUtil.getGenderIcon(jsInfoData.gender));			
			tvAge.setText(JcUtil.ageFormat(jsInfoData.year));								
			tvStoreName.setText(jsInfoData.business.merchant_name);
			tvStoreAddress.setText(jsInfoData.business.merchant_address);
			if (!"0".equals(jsInfoData.staff_certified_time)) {
				ivIsCertifiedIv.setVisibility(View.VISIBLE);
			} else {
				ivIsCertifiedIv.setVisibility(View.GONE);
			}
			if (!"0".equals(jsInfoData.is_star)) {
				ivIsStarIv.setVisibility(View.VISIBLE);
			} else {
				ivIsStarIv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 填充订单信息
	 */
	private void fillOrderDetailData(OrderDetailData orderDetailData) {
		// Works in two passes. The first picks panels from booked_state, then confirmed_state. The
		// second runs when payment_account_type is not "none", and it rebuilds the panels from
		// payment type and comment state. Example: accepted, confirmed "none", payment "cash". The
		// first pass shows llPayByCash. The second hides everything, shows llAddJudge, then shows
		// llPayByCash and hides llAddJudge, so only the cash panel remains.
		orderDetail = orderDetailData.data;
		if (orderDetail != null) {
			
			tvOrderTime.setText("预约时间:" + JcUtil.convertDate(orderDetail.booked_time, "MM-dd HH:mm"));			
			tvServiceType.setText(orderDetail.service_name);
			tvPrice.setText(orderDetail.service_price);
			tvCommitOrderTime.setText(JcUtil.convertDate(orderDetail.submitted_time, "MM-dd HH:mm"));
			
			tvContaceName.setText(orderDetail.contact_name);
			tvContactPhone.setText(orderDetail.contact_mobile);
			
			
			
			// The duration is written only when it is non-empty and not "0". Otherwise the earlier
			// text stays.
			if(!TextUtils.isEmpty(orderDetail.service_duration) && !"0".equals(orderDetail.service_duration)){
			  tvServiceTime.setText("(" + Tools.formatTime(orderDetail.service_duration) + "分钟)");
			}
			
			
			// 已经接受。
			if ("accepted".equals(orderDetail.booked_state)) {
				// 已出现
				if ("presence".equals(orderDetail.confirmed_state)) {					
					// For an accepted order the technician attended: if it has a comment, only the
					// see-comment panel shows, otherwise no panel shows.
					boolean is_comment = "1".equals(orderDetail.has_comment);
					if (is_comment) {
						allGone(); 
						llSeeJudge.setVisibility(View.VISIBLE);
					} else {
						allGone();
					}
				} else if ("none".equals(orderDetail.confirmed_state)) {
					// 未确认
					allGone();
					
					// For an accepted, unconfirmed order, payment type "none" shows the pay-choice
					// panel together with its hint panel llInculdeRoot. "cash" and "alipay" each
					// show their own panel.
					if ("none".equals(orderDetail.payment_account_type)) {												
						llInculdeRoot.setVisibility(View.VISIBLE);
						llChoosePay.setVisibility(View.VISIBLE);
					} else if ("cash".equals(orderDetail.payment_account_type)) {
						llPayByCash.setVisibility(View.VISIBLE);
					} else if ("alipay".equals(orderDetail.payment_account_type)) {
						llPayOnline.setVisibility(View.VISIBLE);
					}

				} else if ("absence".equals(orderDetail.confirmed_state)) {
					// 缺席.
					allGone();
				} else if ("cancel".equals(orderDetail.confirmed_state)) {
					// 取消.
					allGone();
				}
			} else if ("unhandled".equals(orderDetail.booked_state)) {
				// 下单
				allGone();
				// Only an unhandled order gets the cancel button in this pass.
				llCancel.setVisibility(View.VISIBLE);
			} else if ("rejected".equals(orderDetail.booked_state)) {
				// 拒绝.
				allGone();
			} else if ("cancel".equals(orderDetail.booked_state)) {
				// 取消.
				allGone();
			} else if ("timeout".equals(orderDetail.booked_state)) {
				// 过期.
				allGone();
			} else if ("presence".equals(orderDetail.confirmed_state)) {
				// 出现.
				boolean is_comment = "1".equals(orderDetail.has_comment);
				// These confirmed_state checks run only when booked_state matched none of the
				// values above, including when it is null.
				if (is_comment) {
					allGone();
					llSeeJudge.setVisibility(View.VISIBLE);
				} else {
					allGone();
					llAddJudge.setVisibility(View.VISIBLE);
				}
			} else if ("none".equals(orderDetail.confirmed_state)) {
				// 未确认
				allGone();
				llCancel.setVisibility(View.VISIBLE);
			} else if ("absence".equals(orderDetail.confirmed_state)) {
				// 缺席.
				allGone();
			} else if ("cancel".equals(orderDetail.confirmed_state)) {
				// 取消.
				allGone();
			}
		}		
		// Null order data ends here, and the views are left as they were.
		if (orderDetail == null) {
			return;
		}
		// A null payment_account_type also enters this branch, because "none".equals(null) is
		// false.
		if (!"none".equals(orderDetail.payment_account_type)) {
			allGone();
			if("1".equals(orderDetail.has_comment)){
				llSeeJudge.setVisibility(View.VISIBLE);
			}else{
				llAddJudge.setVisibility(View.VISIBLE);//直接显示评价
			}
			// For cash: attended shows the cash panel plus one comment panel, unconfirmed shows
			// only the cash panel, and every other state hides all three.
			if ("cash".equals(orderDetail.payment_account_type)) {
				if ("presence".equals(orderDetail.confirmed_state)) {
					llPayByCash.setVisibility(View.VISIBLE);
					boolean is_comment = "1".equals(orderDetail.has_comment);
					if (is_comment) {						
						llSeeJudge.setVisibility(View.VISIBLE);
					} else {						
						llAddJudge.setVisibility(View.VISIBLE);
					}
				} else if ("none".equals(orderDetail.confirmed_state)) {
					llPayByCash.setVisibility(View.VISIBLE);
					llSeeJudge.setVisibility(View.GONE);
					llAddJudge.setVisibility(View.GONE);
				} else {
					llPayByCash.setVisibility(View.GONE);
					llSeeJudge.setVisibility(View.GONE);
					llAddJudge.setVisibility(View.GONE);
				}
			} else if ("alipay".equals(orderDetail.payment_account_type)) {
				llPayOnline.setVisibility(View.VISIBLE);
				// Alipay shows the amount actually paid and the voucher reduction, both formatted
				// by formatTWOdecimals.
				tvRealPayText.setText(JcUtil.formatTWOdecimals(orderDetail.real_payment_amount, false));
				tvVoucherFaceValueText.setText("(优惠券减免" + JcUtil.formatTWOdecimals(orderDetail.voucher_face_value, false) + "元)");
			}
			
		}else{
			// Payment type still "none" while checking: a non-cancellable notice appears, and
			// dismissing it leaves isCheckPay true, so each later resume requests the order again.
			if(isCheckPay){//检测支付状态
				new AlertDialog.Builder(OrderDetailsActivity.this)
				.setCancelable(false) 
				.setItems(new String[]{"网络有延迟，请耐心等待服务器确认支付状态!"}, null)		
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						isCheckPay = true;
					}
				}).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// While the flag is set, this runs on every resume, including the first one after
		// onCreate. At that point init has already sent one request, so a second one goes out.
		if(isCheckPay){//检测支付状态
			getOrderInfo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static flag so the next order screen does not start polling. An answer that
		// arrives after this finds no layouts to hide.
		linearLayoutList.clear();
		isCheckPay = false;
	}
	
	/**
	 * 重新获取订单信息
	 */
	public void getOrderInfo() {
		// A null or empty order_id sends no request, so nothing on screen changes.
		if(!TextUtils.isEmpty(order_id)){
			HttpHelper.getOrderInfo(OrderDetailsActivity.this, order_id, mHandler);
		}		
	}	
	
	/**
	 * 获取技师信息 
	 */
	public void getJsInfo() {
		if(!TextUtils.isEmpty(js_mid)){
			HttpHelper.getWaiterInfo(OrderDetailsActivity.this, js_mid, mHandler);
		}		
	}
		
	public void allGone() {
		// Hides each registered panel. Callers then show only the panels the current order state
		// needs.
		for (LinearLayout linearLayout : linearLayoutList) {
			linearLayout.setVisibility(View.GONE);
		}
	}

}

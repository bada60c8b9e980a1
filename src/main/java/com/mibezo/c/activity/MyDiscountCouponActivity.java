/*
 * Shows the user's vouchers for an order and lets them pick one, skip picking, or redeem a code.
 * onCreate reads the "account" and "order_id" extras, wires the views, then asks
 * HttpHelper.getVouchers for the list. Replies arrive on mHandler through LocalCallback, which
 * swaps in the fetched list and a new adapter. When account is false, tapping an unexpired voucher
 * returns its id and face value with RESULT_OK, and the footer returns result code 1; when it is
 * true, list taps do nothing. Submitting a code posts it, and a reply with a non-empty error is
 * shown in a dialog before the list is fetched again.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.adapter.DiscountCouponAdapter;
import com.mibezo.c.data.Obj;
import com.mibezo.c.data.VouchersData;
import com.mibezo.c.lib.HttpConstantsID;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.model.Vouchers;
import com.mibezo.c.util.JcUtil;

import java.util.ArrayList;
import java.util.List;

public class MyDiscountCouponActivity extends Activity implements View.OnClickListener{
	
	private ListView mListView;
	private EditText etDiscountCouponCode;
	private TextView tvDiscountCouponButton,no_data_text;
	private Handler mHandler;
	private List<Vouchers> list = new ArrayList<Vouchers>();
	private DiscountCouponAdapter discountCouponAdapter;
	/**
	 * When true, no skip footer is added and list taps are ignored, so the screen only displays
	 * vouchers.
	 */
	private boolean account;
	private MyDiscountCouponActivity instance = this;
	private String order_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydiscount_coupon);
		account=getIntent().getBooleanExtra("account", false);
		order_id=getIntent().getStringExtra("order_id");
		// init has to run first because it creates mHandler, which the fetch needs for delivering
		// its reply.
		init();
		HttpHelper.getVouchers(this, mHandler,order_id);
	}
	private void init(){
		mHandler = new Handler(new LocalCallback());
		etDiscountCouponCode = (EditText) findViewById(R.id.et_discount_coupon_code);
		tvDiscountCouponButton = (TextView) findViewById(R.id.tv_discount_coupon_button);
		tvDiscountCouponButton.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView);
		
		/**
		 * 跳过使用优惠劵
		 */
		if(!account){
			View view = LayoutInflater.from(this).inflate(R.layout.discount_list_foot_view,null);
			mListView.addFooterView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(1);
					finish();
				}
			});
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!account){
					// A negative hour difference from JcUtil.getTimeDiffHours is treated as
					// expired, so a toast is shown and the activity stays open.
					if( JcUtil.getTimeDiffHours(list.get(position).getExpire_time())<0){//过期优惠卷显示
						JcUtil.showToast(JccApp.getInstance(), "过期优惠，不能使用");
					}else {
						Intent intent=new Intent();
						intent.putExtra("voucher_id",list.get(position).getVoucher_id());
						intent.putExtra("face_value",list.get(position).getFace_value());
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
		no_data_text=(TextView) findViewById(R.id.no_data_text);
	}
	/**
	 * Returns the result of src.contains(dest); a null src or dest throws NullPointerException.
	 */
	public static boolean containsString(String src, String dest) {
		boolean contained = false;

		// 源字符串包含目标字符串，则返回true,否则返回false
		if (src.contains(dest)) {
			contained = true;
		}

		return contained;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_discount_coupon_button:
			postVouchers();
			break;
		}
	}
	private void postVouchers(){
		String vouchersCode =etDiscountCouponCode.getText().toString();
		// An empty code field sends nothing.
		if(!TextUtils.isEmpty(vouchersCode)){
			HttpHelper.postVouchers(this, mHandler,vouchersCode);
		}
	}

	private class LocalCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case HttpConstantsID.GET_VOUCHERS:
					VouchersData datas=(VouchersData) msg.obj;
					// The field is replaced rather than filled, so the item-click handler indexes
					// the same list the new adapter shows.
					list=datas.data.list;
					discountCouponAdapter=new DiscountCouponAdapter(MyDiscountCouponActivity.this, list);
					mListView.setAdapter(discountCouponAdapter);
					// An empty list hides the ListView and shows the no-data text; any other size
					// reverses this.
					if(list.size()==0){
						mListView.setVisibility(View.GONE);
						no_data_text.setVisibility(View.VISIBLE);
					}
					else{
						mListView.setVisibility(View.VISIBLE);
						no_data_text.setVisibility(View.GONE);
					}
					break;
				case HttpConstantsID.POST_VOUCHERS_SUCCESS:
					Obj data=(Obj)msg.obj;
					// An empty error string counts as success and shows nothing; otherwise the
					// error is the dialog's single item, and the vouchers are requested again.
					if(!data.error.equals("")){
						new AlertDialog.Builder(instance).setCancelable(false)
								.setItems(new String[]{data.error},null)
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}
								}).show();
						HttpHelper.getVouchers(instance, instance.mHandler, instance.order_id);
					}
					break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	}

}

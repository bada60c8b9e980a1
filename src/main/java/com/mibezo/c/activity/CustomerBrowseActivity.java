/*
 * Shows one customer's profile, whose id comes from the "CustomerId" intent extra. init sends a
 * GET for that customer and looks up the views, and a reply with HTTP 200 and body code 0 is
 * stored in customerInfo and written to the views by fillData. When the avatar URL is set,
 * ImageLoader loads it, and MyImageLoadingListener puts the bitmap in the picture and a blurred,
 * shrunken copy behind the header.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.data.CustomerInfoData;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.model.CustomerInfo;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.Urls;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CustomerBrowseActivity extends Activity{
	private ImageView pic;
	private TextView name;
	private TextView age;
	private TextView break_order_time;
	private TextView order_times;
	private String customerId;
	private CustomerInfo customerInfo;
	private ImageView msg;
	private RelativeLayout ll_top_bg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_browse);
		// init needs this to be non-null, because it is put into the request URL with
		// String.replace.
		customerId = getIntent().getStringExtra("CustomerId");
		init();
	}
	
	private void init() {
		String url = Urls.get_customerInfo;
		// The URL template holds a {customer_id} placeholder that is filled with the id from the
		// intent.
		url = url.replace("{customer_id}", customerId);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		RequestParams params = HttpHelper.getTokenParams(true);
		// viewer_mid is sent only when a global token exists, so an anonymous viewer still gets
		// the profile.
		if(GlobalCacheUtils.getGlobalToken()!=null){
			params.addQueryStringParameter("viewer_mid", GlobalCacheUtils.getGlobalToken().mid);
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
				// Any other status, or a body code other than 0, leaves customerInfo null and the
				// views unfilled, with no message to the user.
				if (objectResponseInfo.statusCode == 200) {					
					CustomerInfoData customerInfoData = HttpHelper.changeGsonToBean(objectResponseInfo.result.toString(), CustomerInfoData.class);
					if(customerInfoData.code == 0){
						Log.i("-------------", "信息获取成功！！！");
						customerInfo = customerInfoData.data;
						fillData();
					}
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				// The toast uses the application context, and the error text comes from HttpHelper
				// for this exception.
				JcUtil.showToast(JccApp.getInstance(), HttpHelper.getErrorString(CustomerBrowseActivity.this, e));
			}
		});
		
		pic = (ImageView)findViewById(R.id.pic);
		name = (TextView)findViewById(R.id.name);
		break_order_time = (TextView)findViewById(R.id.break_order_time);
		order_times = (TextView)findViewById(R.id.order_times);
		ll_top_bg = (RelativeLayout)findViewById(R.id.ll_top_bg);
		age = (TextView)findViewById(R.id.age);
	}
	
	/**
	 * Does nothing until a reply has set customerInfo, and it expects avatar itself to be
	 * non-null.
	 */
	public void fillData(){
		if(customerInfo!=null){
			if(customerInfo.avatar.small_image_url != null && !"".equals(customerInfo.avatar.small_image_url)){
				ImageLoader.getInstance().loadImage(customerInfo.avatar.small_image_url, new MyImageLoadingListener());
			}
			name.setText(customerInfo.nickname);
			// A year of "0" leaves the age text as the layout set it.
			if(!"0".equals(customerInfo.year))
			age.setText(JcUtil.ageFormat(customerInfo.year));
			// Any gender other than "male", including null, gets the female icon.
			if("male".equals(customerInfo.gender))
			age.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_male, 0, 0, 0);
			else
			age.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_famale, 0, 0, 0);
			break_order_time.setText(customerInfo.absence_times);
			order_times.setText(customerInfo.book_times);
		}
	}
	
	/**
	 * Only a finished load changes the screen, and cancelled, failed or started loads are ignored.
	 */
	class MyImageLoadingListener implements ImageLoadingListener{
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			pic.setImageBitmap(bitmap);
			// blurred, down-scaled copy of the avatar as header background
			Bitmap image_bg = Tools.fastblur(JccApp.getInstance(), Tools.zoomImage(bitmap, 
					Tools.getScreenW(JccApp.getInstance())/10, Tools.getScreenH(JccApp.getInstance())/10), 20);
			// On a 1080×1920 screen the avatar is scaled to 108×192 and then passed to fastblur
			// with the argument 20, so the blur works on a small bitmap that the drawable then
			// stretches over the header.
			ll_top_bg.setBackgroundDrawable(new BitmapDrawable(image_bg));
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
	}
}

/*
 * Dialog showing a QR code loaded from the JsInfo's wxmp_following_qrcode_url, together with that
 * person's avatar, nickname, genre, age, gender and a five-star rating from WaiterCountData. The
 * constructor stores both objects, and onCreate fills the views through initView. A click on the
 * root view dismisses the dialog.
 */
package com.mibezo.c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.data.WaiterCountData;
import com.mibezo.c.model.JsInfo;
import com.mibezo.c.util.JcUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WxmpFollowingQrcodeDialog extends Dialog implements
		View.OnClickListener {
	
	private String mQrcodeUrl;
	private WaiterCountData waiterCountData;
	private JsInfo jsinfo;
	private ImageView ivPic;
	private TextView tvName;
	private TextView genre;
	private TextView tvAge;
	private ImageView[] rating = new ImageView[5];

	public WxmpFollowingQrcodeDialog(Context context, JsInfo js, WaiterCountData waiterCountData, OnChooseListener listener) {
		super(context, R.style.DialogTheme);
		this.listener = listener;
		this.jsinfo = js;
		this.waiterCountData = waiterCountData;
		// Reads jsinfo at once, so a null JsInfo fails in the constructor rather than in onCreate.
		this.mQrcodeUrl = jsinfo.wxmp_following_qrcode_url;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wxmp_following_qrcode);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initView();
	}
	
	private void initView(){
		ImageView qrcode_iv  = (ImageView) findViewById(R.id.iv_wxmp_following_qrcode);
		// Universal Image Loader fetches the image by URL in the background and sets it on the
		// view when it is ready.
		ImageLoader.getInstance().displayImage(mQrcodeUrl, qrcode_iv);
		findViewById(R.id.rl_root_qrcode).setOnClickListener(this);
		
		ivPic=(ImageView) findViewById(R.id.pic);
		tvName=(TextView) findViewById(R.id.name);
		genre=(TextView) findViewById(R.id.genre);
		tvAge=(TextView) findViewById(R.id.age);

		rating[0] = ((ImageView) findViewById(R.id.serve_attitude1));
		rating[1] = ((ImageView) findViewById(R.id.serve_attitude2));
		rating[2] = ((ImageView) findViewById(R.id.serve_attitude3));
		rating[3] = ((ImageView) findViewById(R.id.serve_attitude4));
		rating[4] = ((ImageView) findViewById(R.id.serve_attitude5));
		
		// An empty avatar URL skips loading and leaves the layout's own image in place.
		if (!"".equals(jsinfo.avatar.small_image_url)) {
			ImageLoader.getInstance().displayImage(jsinfo.avatar.small_image_url, ivPic);
		}
		
		tvName.setText(jsinfo.nickname);
		// genre_id must be an integer string; anything else throws NumberFormatException before
		// the remaining views are filled.
		int genreInt = Integer.parseInt(jsinfo.genre_id);
		genre.setText(JcUtil.getGenreStr(genreInt));
		genre.setBackgroundDrawable(JcUtil.getGenreBackgroud(genreInt));
		tvAge.setText(JcUtil.age(jsinfo.year));
		tvAge.setBackgroundDrawable(JcUtil.getGenderBackgroud(jsinfo.gender));
		Drawable drawable = JcUtil.getGenderIcon(jsinfo.gender);
		// setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
		// minimum size first; with zero bounds the gender icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvAge.setCompoundDrawables(drawable, null, null, null);
		
		// The five star views are passed along with full, half and gray star drawables for JcUtil
		// to set from comment_star.
		JcUtil.judeRatingLevel(waiterCountData.data.comment_star,
				rating, R.drawable.small_star,
				R.drawable.small_star_half,
				R.drawable.small_star_gray);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_root_qrcode:
			this.dismiss();
			break;
		}
		// Only the root view has this listener, and it dismisses the dialog whichever id is
		// clicked.
		this.dismiss();
	}
	public static interface OnChooseListener {
		public void onChoose(String result);
	}
	private OnChooseListener listener;


}

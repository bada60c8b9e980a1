/*
 * Shows a person's WeChat QR code image together with a profile card built from two serializable
 * intent extras. "JsInfoData" gives the QR code URL, nickname, avatar, genre, age and gender.
 * "waiterCountData" gives the star rating. Both extras must be present, because onCreate and
 * initView read their fields without checks.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.data.WaiterCountData;
import com.mibezo.c.model.JsInfo;
import com.mibezo.c.util.JcUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WXQrcodeActivity extends Activity{

    private String mQrcodeUrl; //二维码url
    private JsInfo jsinfo;
    private WaiterCountData waiterCountData;
    private ImageView ivPic;
    private TextView tvName,genre,tvAge;
    private ImageView[] rating = new ImageView[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxqrcode);
        jsinfo = (JsInfo) this.getIntent().getSerializableExtra("JsInfoData");
        waiterCountData = (WaiterCountData) this.getIntent().getSerializableExtra("waiterCountData");
        // The QR code URL is read from the profile extra before the views are set up, and initView
        // loads it with ImageLoader.
        mQrcodeUrl = jsinfo.wxmp_following_qrcode_url;//获取扫描后对应的展示微信二维码url
        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(jsinfo.nickname+"的二维码");

        //微信二维码
        ImageView qrcode_iv = (ImageView) findViewById(R.id.iv_wxmp_following_qrcode);
        ImageLoader.getInstance().displayImage(mQrcodeUrl, qrcode_iv);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        //个人信息卡片展示
        ivPic = (ImageView) findViewById(R.id.pic);
        tvName = (TextView) findViewById(R.id.name);
        genre = (TextView) findViewById(R.id.genre);
        tvAge = (TextView) findViewById(R.id.age);
        rating[0] = (ImageView) findViewById(R.id.serve_attitude1);
        rating[1] = (ImageView) findViewById(R.id.serve_attitude2);
        rating[2] = (ImageView) findViewById(R.id.serve_attitude3);
        rating[3] = (ImageView) findViewById(R.id.serve_attitude4);
        rating[4] = (ImageView) findViewById(R.id.serve_attitude5);
        // When the small image URL is empty, the avatar is not requested and the view keeps its
        // layout image.
        if(!"".equals(jsinfo.avatar.small_image_url))
            ImageLoader.getInstance().displayImage(jsinfo.avatar.small_image_url , ivPic);
        tvName.setText(jsinfo.nickname);
        // genre_id must be an integer string; Integer.parseInt throws on anything else, which
        // stops the screen from opening.
        int genreInt = Integer.parseInt(jsinfo.genre_id);
        genre.setText(JcUtil.getGenreStr(genreInt));
        genre.setBackgroundDrawable(JcUtil.getGenreBackgroud(genreInt));
        tvAge.setText(JcUtil.age(jsinfo.year));
        tvAge.setBackgroundDrawable(JcUtil.getGenderBackgroud(jsinfo.gender));

        Drawable genderIcon = JcUtil.getGenderIcon(jsinfo.gender);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the icon is sized
        // to its minimum width and height first.
        genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(), genderIcon.getMinimumHeight());
        tvAge.setCompoundDrawables(genderIcon , null, null, null);
        // Fills the five star views from comment_star, using full, half and gray star drawables.
        JcUtil.judeRatingLevel(waiterCountData.data.comment_star, rating, R.drawable.small_star, R.drawable.small_star_half,
                R.drawable.small_star_gray);
    }

}

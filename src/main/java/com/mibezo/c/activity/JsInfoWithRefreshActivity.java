/*
 * Shows one technician's profile, identified by the "id" intent extra, and fills the screen from
 * replies that HttpHelper and HttpConnections deliver to MyHandler. Each onResume asks for the
 * profile, the order count and, for a logged-in user, the follow state. The profile reply stores
 * the static js, starts the merchant-coupon query and then runs fillData. onClick routes taps to
 * browsing, sharing, following, reporting, chat and booking. The static fields js, coupon and
 * tv_name are shared by every live copy of this screen, so only the last copy destroyed clears
 * them and the adapters' selection states.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.adapter.JsInfoActivityAdapter;
import com.mibezo.c.adapter.PriceListAdapter;
import com.mibezo.c.adapter.StoreCouponItemAdapter;
import com.mibezo.c.adapter.StoreOtherItemAdapter;
import com.mibezo.c.data.Data;
import com.mibezo.c.data.FollowingData;
import com.mibezo.c.data.JsData;
import com.mibezo.c.data.MerchantCouponData;
import com.mibezo.c.data.Obj;
import com.mibezo.c.data.WaiterCountData;
import com.mibezo.c.dialog.CompleteNickNameDialog;
import com.mibezo.c.dialog.ReportJsInfoDialog;
import com.mibezo.c.dialog.ShareJsInfoDialog;
import com.mibezo.c.dialog.WxmpFollowingQrcodeDialog;
import com.mibezo.c.im.ChatActivity;
import com.mibezo.c.lib.HttpConnections;
import com.mibezo.c.lib.HttpConstantsID;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.LoginManager;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.lib.globalcachelib.LocalCache;
import com.mibezo.c.model.Coupon;
import com.mibezo.c.model.CouponList;
import com.mibezo.c.model.HxUser;
import com.mibezo.c.model.HxUserAvatar;
import com.mibezo.c.model.JsInfo;
import com.mibezo.c.model.Price;
import com.mibezo.c.util.Global;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.Urls;
import newx.util.Utils;
import com.mibezo.c.util.WXUtil;
import com.mibezo.c.widget.NoScrollListView;
import com.mibezo.c.widget.NotifyingScrollView;
import com.mibezo.c.widget.xlistview.XListView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 显示指定技师详情
 * 
 * @even_id c_01 营销专员<分享页面>:分享<br>
 *         c_02 营销专员<分享页面>:二维码<br>
 *         c_03 营销专员<分享页面>:提问<br>
 *         c_04 营销专员<分享页面>:商家名称<br>
 *         c_05 营销专员<分享页面>:关注<br>
 *         c_06 营销专员<分享页面>:取消关注<br>
 * 
 *         c006	【私】技师详情点击预订
 *         c007	【私】技师详情页点击评论
 */
public class JsInfoWithRefreshActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * Shared loader and display options used by showPic and the photo views; both are set in
     * onCreate before init runs, so showPic must not be reached earlier.
     */
    private ImageLoader imageLoader;
    /**
     * Built in onCreate to show default_img while loading, for an empty uri and on failure, with
     * memory and disk caching switched on.
     */
    private DisplayImageOptions options;

    /**
     * The same value both creates and registers the WeChat API object in regToWx.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Static, so any reader sees the technician from the most recent profile reply of any live
     * copy. It is null until the first JS_INFO_DATA message and again after the last copy is
     * destroyed.
     */
    public static JsInfo js;
    /**
     * The service the user picked for booking; orderFromProject refuses to continue while it is
     * null. This class only reads it and clears it in onDestroy.
     */
    public static Coupon coupon;
    /**
     * Static reference to this screen's name view, assigned in init and dropped in onDestroy once
     * no copy remains.
     */
    public static TextView tv_name;
    /** Copies of this screen alive now; the last one to go clears the shared fields. */
    private static int copies;

    /**
     * Hidden or shown by the MERCHANT_COUPON reply, depending on whether the merchant has any
     * coupon group.
     */
    private LinearLayout ll_store_coupon;
    private IWXAPI api;
    /**
     * These views are also stored in picMap under the matching pic_items names; both references
     * point at the same view objects.
     */
    private RoundedImageView albumPhoto0, ppicPhoto0, ppicPhoto1, ppicPhoto2, ppicPhoto3;
    private RoundedImageView albumPhoto1, albumPhoto2, albumPhoto3, albumPhoto4, albumPhoto5, albumPhoto6, albumPhoto7;
    private RelativeLayout ll_code2;
    private TextView reportJsInfo, two_code_name;
    private ShareJsInfoDialog shareJsInfoDialog;
    private ReportJsInfoDialog dlg;
    private ImageView headPic;

    private TextView isCertifiedTv;
    private TextView isStarTv;
    private LinearLayout js_introduce;
    private FrameLayout fl_desc; //简介描述
    private TextView tv_desc_short; //短描述
    private TextView tv_desc_long; //长描述
    private ImageView moreText; //展开/收起简介按钮
    /**
     * Guards mesureDescription so only the first pre-draw pass measures the two description views;
     * it is never reset.
     */
    private boolean isInit = false;
    /**
     * True while the collapsed short description is on screen; onClick for more_text flips it
     * after swapping the views.
     */
    private boolean isShowShortText = true;

    private TextView tvPicPhoneTa;
    private ImageView ivTwoCode;

    private LinearLayout attention; //关注
    private WxmpFollowingQrcodeDialog qrcodeDialog;
    private Intent intent;
    /**
     * Technician id from the launching intent; the profile, order-count and follow-state queries
     * all use it.
     */
    private String id;
    private StoreOtherItemAdapter otherItemAdapter;
    private RelativeLayout rlAulbm;

    private HorizontalScrollView h_scrollview;
    private ImageView iv_next_pic;

    /**
     * Latest follow-state reply; attention() treats null the same as "not following".
     */
    private FollowingData data;

    private RelativeLayout ll_top;
    /**
     * Header background whose alpha starts at 0 and is raised by onScrollChangedListener as the
     * page scrolls.
     */
    private Drawable actionBarbackgroundDrawable;
    private Drawable topBackDrawable;
    private Drawable morePointDrawable;
    private NotifyingScrollView notifyingScrollView;
    private String[] types = new String[]{"足疗", "按摩", "SPA", "中医推拿"};
    /**
     * Keyed by pic_items constant names and filled in init by looking up layout ids with the same
     * names.
     */
    private Map<String, ImageView> picMap = new HashMap<String, ImageView>();
    /**
     * Keyed by text_items constant names, filled the same way as picMap.
     */
    private Map<String, TextView> textMap = new HashMap<String, TextView>();


    private NoScrollListView coupon_listView;
    private StoreCouponItemAdapter couItemAdapter;
    /**
     * Coupon groups from the MERCHANT_COUPON reply; only the first group's coupons are listed,
     * clicked and merged into bookings.
     */
    private List<CouponList> couponDataList;
    private NoScrollListView other_items_listView;
    /**
     * Order count and rating reply; it is handed to WXQrcodeActivity and stays null until that
     * reply arrives.
     */
    private WaiterCountData waiterCountData;

    private NoScrollListView listView;
    private PriceListAdapter adapter;
    private RelativeLayout js_certified_layout;
    private TextView tel_tv;
    private ImageView collect_iv;
    /**
     * Default shared preferences, used here only for the "refreshTime" string written by onRefresh
     * and read by onLoad.
     */
    private SharedPreferences timeSP;
    private CompleteNickNameDialog nickNameDialog;

    private JsInfoActivityAdapter mAdapter;
    private XListView mListView;

    /**
     * Created in onCreate; onActivityResult forwards results to it so QQ sharing can report back.
     */
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.js_page);
        // Counts this copy as soon as it is created; onDestroy decrements it and clears the shared
        // statics only when it reaches zero.
        copies++;
        // getStringExtra returns null when the extra is absent, and the value is passed unchanged
        // to every query.
        id = getIntent().getStringExtra("id");
        timeSP = PreferenceManager.getDefaultSharedPreferences(this);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        regToWx();
        // init only binds views and listeners; the data that fills them arrives later through the
        // queries started in onResume.
        init();
    }

    /**
     * Created with the activity, so it is bound to the main thread's looper and its handleMessage
     * may touch views directly. Every network reply of this screen is delivered here.
     */
    private MyHandler mHandler = new MyHandler();

    /**
     * 初始化
     */
    private void init() {

        // These five views share the activity's onClick switch with the other clickable views
        // bound below.
        findViewById(R.id.ask).setOnClickListener(this);
        findViewById(R.id.order).setOnClickListener(this);
        findViewById(R.id.ll_see_appraise).setOnClickListener(this);
        findViewById(R.id.rl_store_name).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        ll_store_coupon = ((LinearLayout) findViewById(R.id.ll_store_coupon));
        two_code_name = ((TextView) findViewById(R.id.two_code_text));

        /*简介*/
        js_introduce = (LinearLayout) findViewById(R.id.js_introduce);
        fl_desc = (FrameLayout) findViewById(R.id.fl_desc);
        tv_desc_short = (TextView) findViewById(R.id.tv_desc_short);
        tv_desc_long = (TextView) findViewById(R.id.tv_desc_long);
        moreText = (ImageView) findViewById(R.id.more_text);
        moreText.setOnClickListener(this);
        findViewById(R.id.more_point).setOnClickListener(this);

        //查看点评里面的星星
        rating[0] = (ImageView) findViewById(R.id.serve_attitude1);
        rating[1] = (ImageView) findViewById(R.id.serve_attitude2);
        rating[2] = (ImageView) findViewById(R.id.serve_attitude3);
        rating[3] = (ImageView) findViewById(R.id.serve_attitude4);
        rating[4] = (ImageView) findViewById(R.id.serve_attitude5);

        /*商家优惠券*/
        coupon_listView = (NoScrollListView) findViewById(R.id.store_coupon_list);
        // Positions match the adapter built from couponDataList.get(0).coupons in the
        // MERCHANT_COUPON reply, so position N opens the Nth coupon of the first group.
        coupon_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(JsInfoWithRefreshActivity.this, CouponWithIdDetailsActivity.class);
                i.putExtra("coupon_id", couponDataList.get(0).coupons.get(position).coupon_id);
                i.putExtra("id", js.mid);
                i.putExtra("coupon", couponDataList.get(0).coupons.get(position));
                startActivity(i);
            }
        });
        other_items_listView = (NoScrollListView) findViewById(R.id.store_other_list);
        /*个人信息*/
        tv_name = (TextView) findViewById(R.id.name);
        int w = (Tools.getScreenW(this) - 10) / 4;
        new LinearLayout.LayoutParams(w, w);

        // The loops below resolve each view id from an enum constant's name with getIdentifier, so
        // a layout id must keep exactly the constant's name or its map entry ends up without a
        // usable view.
        String pack = getPackageName();
        pic_items[] pics = pic_items.values();
        int count = pics.length;
        for (int i = 0; i < count; i++) {//pic,photo0~7,position0~3
            pic_items pi = pics[i];
            // This local id shadows the field id holding the technician id; only the resource id
            // is meant here.
            int id = getResources().getIdentifier(pi.name(), "id", pack);
            ImageView iv = (ImageView) findViewById(id);
            picMap.put(pi.name(), iv);
        }
        text_items[] texts = text_items.values();
        count = texts.length;
        for (int i = 0; i < count; i++) {
            text_items ti = texts[i];
            int id = getResources().getIdentifier(ti.name(), "id", pack);
            textMap.put(ti.name(), (TextView) findViewById(id));
        }
        attention = (LinearLayout) findViewById(R.id.attention);
        attention.setOnClickListener(this);
        h_scrollview = (HorizontalScrollView) findViewById(R.id.h_scrollview);
        iv_next_pic = (ImageView) findViewById(R.id.iv_next_pic);
        iv_next_pic.setOnClickListener(this);
        headPic = (ImageView) findViewById(R.id.pic);
        headPic.setOnClickListener(this);
        albumPhoto0 = (RoundedImageView) findViewById(R.id.photo0);
        albumPhoto1 = (RoundedImageView) findViewById(R.id.photo1);
        albumPhoto2 = (RoundedImageView) findViewById(R.id.photo2);
        albumPhoto3 = (RoundedImageView) findViewById(R.id.photo3);
        albumPhoto4 = (RoundedImageView) findViewById(R.id.photo4);
        albumPhoto5 = (RoundedImageView) findViewById(R.id.photo5);
        albumPhoto6 = (RoundedImageView) findViewById(R.id.photo6);
        albumPhoto7 = (RoundedImageView) findViewById(R.id.photo7);
        ppicPhoto0 = (RoundedImageView) findViewById(R.id.position0);
        ppicPhoto1 = (RoundedImageView) findViewById(R.id.position1);
        ppicPhoto2 = (RoundedImageView) findViewById(R.id.position2);
        ppicPhoto3 = (RoundedImageView) findViewById(R.id.position3);
        rlAulbm = (RelativeLayout) findViewById(R.id.ll_aulbm);
        ll_top = (RelativeLayout) findViewById(R.id.ll_top);
        // The header drawable starts fully transparent and is set as rl_header_bg's background so
        // the scroll listener can fade it in.
        actionBarbackgroundDrawable = getResources().getDrawable(R.drawable.bg_header_js);
        actionBarbackgroundDrawable.setAlpha(0);
        findViewById(R.id.rl_header_bg).setBackgroundDrawable(actionBarbackgroundDrawable);
        morePointDrawable = getResources().getDrawable(R.drawable.share_jsinfo_selector_white);
        topBackDrawable = getResources().getDrawable(R.drawable.top_back_button_selector);

        notifyingScrollView = (NotifyingScrollView) findViewById(R.id.notifying_sv);
        // The scroll listener depends on actionBarbackgroundDrawable, which is why the drawable is
        // prepared first.
        notifyingScrollView.setOnScrollChangedListener(onScrollChangedListener);
        albumPhoto0.setOnClickListener(this);
        albumPhoto1.setOnClickListener(this);
        albumPhoto2.setOnClickListener(this);
        albumPhoto3.setOnClickListener(this);
        albumPhoto4.setOnClickListener(this);
        albumPhoto5.setOnClickListener(this);
        albumPhoto6.setOnClickListener(this);
        albumPhoto7.setOnClickListener(this);


        ppicPhoto0.setOnClickListener(this);
        ppicPhoto1.setOnClickListener(this);
        ppicPhoto2.setOnClickListener(this);
        ppicPhoto3.setOnClickListener(this);

        reportJsInfo = (TextView) findViewById(R.id.report_js_info);
        reportJsInfo.setOnClickListener(this);

        ll_code2 = (RelativeLayout) findViewById(R.id.ll_code2);
        ll_code2.setOnClickListener(this);
        collect_iv = (ImageView) findViewById(R.id.collect_iv);
        tel_tv = (TextView) findViewById(R.id.tel);
        tvPicPhoneTa = (TextView) findViewById(R.id.tv_pic_phone_ta);

        isCertifiedTv = (TextView) findViewById(R.id.is_certified_tv);
        isStarTv = (TextView) findViewById(R.id.is_star_tv);
        js_certified_layout = (RelativeLayout) findViewById(R.id.js_certified);
        listView = (NoScrollListView) findViewById(R.id.listView);
        // The price list adapter is attached at start-up, before any profile data is loaded.
        adapter = new PriceListAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * 切换更多按钮的背景
     */
    private void toogleMoreButton() {
        // onClick calls this before it flips isShowShortText, so the flag still holds the old
        // state: when the short text was showing and is being expanded, the up arrow appears.
        if (isShowShortText) {
            moreText.setImageResource(R.drawable.intrudue_up);
        } else {
            moreText.setImageResource(R.drawable.near_coupon_down_arrow_normal);
        }
    }

    /**
     * Both description views get the same text, and the first pre-draw pass compares their
     * laid-out heights to decide which one to keep.
     */
    private void initIntroduceText() {
        String content = js.introduce; //简介文字
        tv_desc_short.setText(content);
        tv_desc_long.setText(content);

        //添加mesureDescription调用
        ViewTreeObserver vto = fl_desc.getViewTreeObserver();
        // A pre-draw listener runs after layout, when the heights are known. It stays registered
        // and returns true so drawing continues. Each profile reply adds another listener, but
        // because isInit is never reset only the first measurement changes anything.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!isInit) {
                    mesureDescription(tv_desc_short, tv_desc_long);
                    isInit = true;
                }

                return true;
            }
        });
    }

    /**
     * 根据描述内容测量显示长短信息
     *
     * @return 是否需要显示更多按钮
     */
    private boolean mesureDescription(TextView shortView, TextView longView) {
        // The return value reports whether the expand arrow is still needed; the only caller
        // ignores it.
        boolean result = true;  //默认短默认有更多

        int shortHeight = shortView.getHeight();
        int longHeight = longView.getHeight();

        // Example: short 60px and long 120px means the text overflows, so the short view stays and
        // the arrow is kept. With equal heights the full text fits, so the long view is shown and
        // the arrow is hidden.
        if (longHeight > shortHeight) {
            shortView.setVisibility(View.VISIBLE);
            longView.setVisibility(View.GONE);

            isShowShortText = true;
        } else {
            shortView.setVisibility(View.GONE);
            longView.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.GONE);
            result = false;
        }

        return result;
    }

    private void fillData() {
        // An empty avatar url skips loading. Any exception in this method ends the rest of the
        // filling, because the JS_INFO_DATA handler calls it inside a catch that ignores errors.
        if (!"".equals(js.avatar.small_image_url)) {
            ImageLoader.getInstance().loadImage(js.avatar.small_image_url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The loaded avatar fills the head picture. A copy shrunk to a tenth of the
                    // screen's width and height, for example 108x192 on a 1080x1920 screen, is
                    // blurred and used as the top area's background.
                    picMap.get(pic_items.pic.name()).setImageBitmap(bitmap);
                    //模糊背景
                    Bitmap blur_source = Tools.zoomImage(bitmap, Tools.getScreenW(JsInfoWithRefreshActivity.this) / 10, Tools.getScreenH(JsInfoWithRefreshActivity.this) / 10);
                    Bitmap image_bg = Tools.fastblur(JsInfoWithRefreshActivity.this, blur_source, 20);
                    ll_top.setBackgroundDrawable(new BitmapDrawable(image_bg));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
        tv_name.setText(js.nickname);
        // Only the exact string "0" hides a badge, so any other value, null included, shows it.
        if (!"0".equals(js.staff_certified_time)) {
            isCertifiedTv.setVisibility(View.VISIBLE);
        } else {
            isCertifiedTv.setVisibility(View.GONE);
        }
        if (!"0".equals(js.is_star)) {
            isStarTv.setVisibility(View.VISIBLE);
        } else {
            isStarTv.setVisibility(View.GONE);
        }
        // The badge row disappears only when both values are "0"; otherwise the row stays and the
        // single-badge visibility above applies.
        if ("0".equals(js.staff_certified_time) && "0".equals(js.is_star)) {
            js_certified_layout.setVisibility(View.GONE);
        }


        // The album section is revealed only when the technician has at least one photo; showPic
        // then fills photo0 to photo7 in order.
        List<String> albumList = new ArrayList<String>();
        for (int i = 0; i < js.album.size(); i++) {
            albumList.add(js.album.get(i).small_image_url);
        }
        if (albumList.size() != 0) {
            rlAulbm.setVisibility(View.VISIBLE);
        }
        showPic(albumList, new String[]{pic_items.photo0.name(), pic_items.photo1.name(),
                pic_items.photo2.name(), pic_items.photo3.name(), pic_items.photo4.name(),
                pic_items.photo5.name(), pic_items.photo6.name(), pic_items.photo7.name()});
        List<String> org_albumList = new ArrayList<String>();
        for (int i = 0; i < js.business.merchant_album.size(); i++) {
            org_albumList.add(js.business.merchant_album.get(i).small_image_url);
        }
        // Merchant photos fill the four position views the same way.
        showPic(org_albumList, new String[]{pic_items.position0.name(), pic_items.position1.name(),
                pic_items.position2.name(), pic_items.position3.name()});
        TextView ageTextView = textMap.get(text_items.age.name());
        ageTextView.setBackgroundDrawable(JcUtil.getGenderBackgroud(js.gender));
        // Only "male" selects the "his" texts and icon; any other value, null included, falls to
        // the "her" branch.
        if ("male".equals(js.gender)) {
            tvPicPhoneTa.setText("照片隐藏起来了哦，想看就联系他吧");
            two_code_name.setText("他的二维码");
            ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_icon, 0, 0, 0);
        } else {
            tvPicPhoneTa.setText("照片隐藏起来了哦，想看就联系她吧");
            two_code_name.setText("她的二维码");
            ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_icon, 0, 0, 0);
        }
        ageTextView.setText(JcUtil.ageFormat(js.year));
        // A non-numeric or null genre_id throws and shows "未知". The value 0 is mapped to 1, so "0"
        // and "1" display the same genre, and "3" stays 3.
        try {
            int index = Integer.valueOf(js.genre_id);
            if (index == 0) index = 1;
            textMap.get(text_items.type.name()).setBackgroundDrawable(JcUtil.getGenreBackgroud(index));
            textMap.get(text_items.type.name()).setText(JcUtil.getGenreStr(index));
        } catch (Exception e) {
            textMap.get(text_items.type.name()).setText("未知");
        }
        //个人信息
        try {
            textMap.get(text_items.no.name()).setText(js.code + "");
            // An empty staff code is shown as "未知" instead of a blank field.
            textMap.get(text_items.job_number.name()).setText("".equals(js.business.staff_code) ? "未知" : js.business.staff_code + "");

            textMap.get(text_items.store_name.name()).setText(js.business.merchant_name);
            textMap.get(text_items.address.name()).setText(js.business.merchant_address);
            textMap.get(text_items.address.name()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(JsInfoWithRefreshActivity.this, StoreNameGeoCoderActivity.class);
                    intent.putExtra("address", js.business.merchant_address);
                    startActivity(intent);
                }
            });
            textMap.get(text_items.tel.name()).setText(js.business.merchant_phone);

        } catch (Exception e) {
        }
        // Tapping the phone number opens a confirmation dialog built by dialogPhone rather than
        // dialing at once.
        tel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPhone(js.business.merchant_phone);
            }
        });
        //服务项目
        Price[] prices = null;
        // The service list is a JSON array stored as a string in business.price. A parse failure
        // leaves prices null, and the adapter then receives a null list.
        try {
            prices = new Gson().fromJson(js.business.price, Price[].class);
        } catch (Exception e) {
        }
        List list = null;
        if (prices != null) {
            list = Arrays.asList(prices);
        }
        otherItemAdapter = new StoreOtherItemAdapter(this, list);
        other_items_listView.setAdapter(otherItemAdapter);
        //相册加密
        if ("1".equals(js.profile_is_secret)) {
            h_scrollview.setVisibility(View.GONE);
            iv_next_pic.setVisibility(View.GONE);
        }


    }

    /**
     * 拨打或者取消拨打商家电话
     *
     * @param oldPhone
     */
    private void dialogPhone(String oldPhone) {
        // The number is normalised by JcUtil.getPhoneNum and shown for confirmation.
        // Intent.ACTION_CALL places the call directly, which Android allows only with the
        // CALL_PHONE permission.
        final String phone = JcUtil.getPhoneNum(oldPhone);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否拨打此号码？");
        builder.setMessage(phone);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Pairs the i-th url with the i-th key and makes that view visible. Surplus urls end in an
     * index error that the catch absorbs, so with 10 album photos only the first 8 are shown, and
     * views without a url keep their layout visibility.
     */
    private void showPic(List<String> list, String[] keys) {
        if (list != null) {
            try {
                int i = 0;
                for (String str : list) {
                    picMap.get(keys[i]).setVisibility(View.VISIBLE);
                    imageLoader.displayImage(str, picMap.get(keys[i]), options);
                    i++;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A "1" has_following reply means the user already follows, so the tap unfollows. The button
     * is disabled until a follow-state reply re-enables it; otherwise a follow is posted, behind a
     * login prompt if no token exists.
     */
    private void attention() {
        if (js != null) {
            if (data != null && data.data.has_following.equals("1")) {
                attention.setEnabled(false);
                // The result comes back through mHandler; handler case 99 then re-queries the
                // follow state, which re-enables the button.
                JcUtil.delFollow(js.mid, mHandler);
            } else {
                if (GlobalCacheUtils.getGlobalToken() == null) {
                    JcUtil.startActivityNeedLogin(this, new LoginManager.OnLoginListener() {
                        @Override
                        public void afterLogin() {
                            postFollowing();
                        }
                    });
                } else if (GlobalCacheUtils.getGlobalToken() != null) {
                    postFollowing();
                }

            }

        }
    }

    private void postFollowing() {
        // The customer id is put into the url template, so this must only run with a logged-in
        // user in LocalCache.
        String url = Urls.post_following.replace("{customer_id}", LocalCache.getGlobalUser().mid);
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        RequestParams params = HttpHelper.getTokenParams(true);
        params.addBodyParameter("waiter_id", js.mid);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                // The button is disabled while the request is in flight to stop duplicate follows.
                attention.setEnabled(false);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (responseInfo.statusCode == 200) {
                    Data data = HttpHelper.changeGsonToBean(responseInfo.result.toString(), Data.class);
                    // Only a code 0 reply calls queryIsfollow, whose QUERY_IS_FOLLOW reply
                    // re-enables the button and updates the icon. Other 200 replies show the
                    // server error and leave the button disabled until the next follow-state
                    // reply.
                    if (data != null && data.code == 0) {
                        StatService.trackCustomEvent(JsInfoWithRefreshActivity.this, "c_05", "");
                        JcUtil.showFollowSuccessCustomToast(JsInfoWithRefreshActivity.this);
                        queryIsfollow();
                    } else {
                        Utils.showToast(JccApp.getInstance(), HttpHelper.getError(data).toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure re-enables the button immediately, since no follow-state
                // query follows it.
                JcUtil.showToast(JccApp.getInstance(), HttpHelper.getErrorString(JsInfoWithRefreshActivity.this, e));
                attention.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pic:
                // The check is on the small image url, but the browser is opened with the large
                // one.
                if (js != null && js.avatar != null && js.avatar.small_image_url != null) {
                    intent = new Intent(JsInfoWithRefreshActivity.this, PicBrowseActivity.class);
                    intent.putExtra("ALBUM_PHOTO_URL", js.avatar.large_image_url);
                    startActivity(intent);
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.position0:
                browsePos(0);
                break;
            case R.id.position1:
                browsePos(1);
                break;
            case R.id.position2:
                browsePos(2);
                break;
            case R.id.position3:
                browsePos(3);
                break;
            case R.id.more_point:
                // Sharing needs the technician's share_url, so the menu does nothing before the
                // profile reply arrives.
                if (null != js && null != js.share_url) {
                    ShareJsInfo(js.share_url, js.nickname + "的7点钟主页");
                }
                break;
            case R.id.more_text:
                // The views are swapped first, then toogleMoreButton reads the old flag, and the
                // flag is flipped last; changing this order inverts the arrow icon.
                if (isShowShortText) {
                    tv_desc_short.setVisibility(View.GONE);
                    tv_desc_long.setVisibility(View.VISIBLE);
                } else {
                    tv_desc_short.setVisibility(View.VISIBLE);
                    tv_desc_long.setVisibility(View.GONE);
                }

                toogleMoreButton();

                isShowShortText = isShowShortText ? false : true;

                break;
            case R.id.attention:
                attention();
                break;
            case R.id.photo0:
                browsePic(0);
                break;
            case R.id.photo1:
                browsePic(1);
                break;
            case R.id.photo2:
                browsePic(2);
                break;
            case R.id.photo3:
                browsePic(3);
                break;
            case R.id.photo4:
                browsePic(4);
                break;
            case R.id.photo5:
                browsePic(5);
                break;
            case R.id.photo6:
                browsePic(6);
                break;
            case R.id.photo7:
                browsePic(7);
                break;
            case R.id.iv_next_pic:
                // Moves the album scroller one step to the right, as a keyboard right arrow would.
                h_scrollview.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
                break;
            case R.id.ll_code2:
                StatService.trackCustomEvent(this,"c_02","");
                Intent wxmpFollowingIntent = new Intent(this, WXQrcodeActivity.class);
                wxmpFollowingIntent.putExtra("JsInfoData", js);
                // waiterCountData is null if the count reply has not arrived yet, and it is passed
                // on as-is.
                wxmpFollowingIntent.putExtra("waiterCountData", waiterCountData);
                startActivity(wxmpFollowingIntent);
                break;
            case R.id.report_js_info:
                // Without a token, a successful login opens a new copy of this screen for the same
                // technician instead of reporting straight away; this copy stays open.
                if (GlobalCacheUtils.getGlobalToken() == null) {
                    JcUtil.startActivityNeedLogin(JsInfoWithRefreshActivity.this, new LoginManager.OnLoginListener() {
                        @Override
                        public void afterLogin() {
                            Intent intent = new Intent(JsInfoWithRefreshActivity.this, JsInfoWithRefreshActivity.class);
                            intent.putExtra("id", js.mid);
                            startActivity(intent);

                        }
                    });
                } else
                    reportJsInfo();
                break;
            case R.id.ask:
                StatService.trackCustomEvent(this, "c_03", "");
                StatService.trackCustomEvent(JsInfoWithRefreshActivity.this, "c005", "");
                //未设置昵称时先提示完善昵称
                if (LocalCache.getGlobalUser() != null && (LocalCache.getGlobalUser().nickname == null
                        || "".equals(LocalCache.getGlobalUser().nickname))) {
                    mHandler.sendEmptyMessage(2);
                    break;
                }
                if (js != null) {
                    // The chat partner's name, avatar and mid go into Global statics before
                    // ChatActivity starts, and the chat user id is also passed as an extra.
                    JcUtil.startActivityNeedLogin(JsInfoWithRefreshActivity.this, new LoginManager.OnLoginListener() {
                        @Override
                        public void afterLogin() {
                            HxUser hxUser = new HxUser();
                            HxUserAvatar hxUserAvatar = new HxUserAvatar();
                            hxUser.chat_username = js.chat_username;
                            hxUser.nickname = js.nickname;
                            hxUserAvatar.small_image_url = js.avatar.small_image_url;
                            hxUserAvatar.large_image_url = js.avatar.large_image_url;
                            Global.hxUser = hxUser;
                            Global.hxUserAvatar = hxUserAvatar;
                            Global.hxUserMid = js.mid;
                            Intent ci = new Intent(JsInfoWithRefreshActivity.this, ChatActivity.class);
                            ci.putExtra("userId", js.chat_username);
                            startActivity(ci);
                        }
                    });
                }

                break;

            case R.id.order:

                orderFromProject();
                break;
            case R.id.ll_see_appraise:
                if (js != null) {
                    StatService.trackCustomEvent(this, "c007", "");
                    Intent ci = new Intent(this, CommentActivity.class);
                    ci.putExtra("jid", js.mid);
                    ci.putExtra("js_sex", js.gender);
                    startActivity(ci);
                }
                break;
            case R.id.rl_store_name:
                StatService.trackCustomEvent(this, "c_04", "");
                // A merchant_id of "0" means there is no merchant record, so the id-less screen
                // receives the whole technician object. js is not null-checked in this case.
                if (!"0".equals(js.business.merchant_id)) {
                    Intent intent = new Intent(JsInfoWithRefreshActivity.this, MerchantsDetailActivity.class);
                    intent.putExtra("merchant_id", js.business.merchant_id);
                    intent.putExtra("merchant_name", js.business.merchant_name);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(JsInfoWithRefreshActivity.this, MerchantsDetailWithoutIdActivity.class);
                    intent.putExtra("JS_DATA", js);
                    startActivity(intent);
                }
                break;
        }
    }

    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // 将该app注册到微信
        api.registerApp(APP_ID);
    }

    /**
     * 一秒内连续点击五次后把工号显示为技师ID
     */
    public void changeToID(View view) {
        if (js != null) {
            // mHits keeps the times of the last five clicks, oldest first. The first call only
            // installs the listener, so counting starts with the next tap.
            long[] mHits = new long[5];
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shift left and append the current time. Clicks at 100, 300, 500, 700 and 900
                    // ms leave mHits[0] = 100, which is at least 900 - 1000, so five taps within
                    // one second switch the field to the technician code.
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    if (mHits[0] >= (SystemClock.uptimeMillis() - 1000)) {
                        TextView textView = (TextView) findViewById(R.id.tv_js_id);
                        textView.setText("ID");
                        textMap.get(text_items.job_number.name()).setText(js.code);
                    }
                }
            });
        }
    }


    private void ShareJsInfo(final String bannerUri, final String title) {
        StatService.trackCustomEvent(this, "c_01", "");
        // The dialog and its listener are built on the first call only, so they keep that call's
        // bannerUri and title; later calls just show it again.
        if (shareJsInfoDialog == null) {
            shareJsInfoDialog = new ShareJsInfoDialog(this, new ShareJsInfoDialog.OnChooseListener() {
                @Override
                public void onChoose(String str) {
                    // Both WeChat choices build the same webpage message; the choice only picks a
                    // chat session or the timeline as the target.
                    if ("tv_sharwx".equals(str) || "tv_sharwxf".equals(str)) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = bannerUri;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = "Duang！一键预约最专业的按摩、足疗、推拿和SPA服务。";
                        // The thumbnail comes from the app icon resource and is converted to bytes
                        // by WXUtil.
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.jcc_icon);
                        msg.thumbData = WXUtil.bmpToByteArray(thumb, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // A timestamp suffix gives each request its own transaction string.
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        if ("tv_sharwx".equals(str)) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        } else {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }
                        api.sendReq(req);
                    } else if ("tv_shareqq".equals(str)) {
                        final Bundle params = new Bundle();
                        params.putInt("req_type", 1);
                        params.putString("title", title);
                        params.putString("summary", "Duang！一键预约最专业的按摩、足疗、推拿和SPA服务。");
                        params.putString("targetUrl", bannerUri);
                        // QQ sharing uses the technician's avatar url as the image, while WeChat
                        // uses the bundled icon.
                        params.putString("imageUrl", js.avatar.small_image_url);
                        params.putString("appName", "7点钟");
                        mTencent.shareToQQ(JsInfoWithRefreshActivity.this, params, new BaseUiListener());
                    }
                }
            });
        }
        shareJsInfoDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QQ SDK gets its results through this activity, so they must be forwarded for
        // BaseUiListener to be called.
        if (mTencent != null) {//QQ分享回调
            mTencent.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Every callback is empty, so the outcome of a QQ share, success, error or cancel, is ignored.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }


        protected void doComplete(JSONObject values) {
        }
    }

    private String buildTransaction(final String type) {
        // Returns the current epoch milliseconds, prefixed with the type when one is given, for
        // example "webpage" followed by the millisecond count.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Booking needs at least one service, either from the parsed price list or from the first
     * merchant coupon group; otherwise the user is told the profile is incomplete.
     */
    private void orderFromProject() {
        if (js != null) {
            Price[] prices = null;
            try {
                prices = new Gson().fromJson(js.business.price, Price[].class);
            } catch (Exception e) {
            }
            List list = null;
            if (prices != null) {
                list = Arrays.asList(prices);
            }
            // Example: business.price "[]" with no coupon groups gives an empty list and no coupon
            // data, so the toast appears and nothing opens.
            if ((list == null || list.size() == 0) && (couponDataList == null || couponDataList.size() == 0)) {
                JcUtil.showToast(this, "该技师信息不全，无法预约！");
            } else {
                Coupon[] coupon_prices = null;
                try {
                    // The same price JSON is parsed a second time as Coupon objects so it can be
                    // merged with the merchant's coupons.
                    coupon_prices = new Gson().fromJson(js.business.price, Coupon[].class);
                } catch (Exception e) {
                }
                List coupon_list = null;
                if (coupon_prices != null) {
                    coupon_list = Arrays.asList(coupon_prices);
                }
                List<Coupon> finalCouponsList;
                // Only the first coupon group is merged, the same group the coupon list shows.
                if (couponDataList != null && couponDataList.size() != 0) {//如果有指定优惠券
                    finalCouponsList = new ArrayList<Coupon>(couponDataList.get(0).coupons);
                } else {
                    finalCouponsList = new ArrayList<Coupon>();
                }
                if (coupon_list != null) {
                    for (Object obj : coupon_list) {
                        finalCouponsList.add((Coupon) obj);
                    }
                }

                StatService.trackCustomEvent(this, "c006", "");

                // The booking screen opens only when a service has been chosen into the static
                // coupon. It goes behind the login gate and receives the choice and the technician
                // mid.
                if (coupon != null) {
                    JcUtil.startActivityNeedLogin(JsInfoWithRefreshActivity.this, new LoginManager.OnLoginListener() {
                        @Override
                        public void afterLogin() {
                            Intent i = new Intent(JsInfoWithRefreshActivity.this, ApplyEndActivity.class);
                            i.putExtra("JS_PRICE_DATA", coupon);//选中的价格
                            i.putExtra("JS_MID", js.mid);
                            startActivity(i);
                        }
                    });
                } else {
                    JcUtil.showToast(this, "请选择服务项目！");
                }

            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A copy still open keeps using the shared fields and selection states.
        if (--copies > 0)
            return;
        // The adapters' static selection states outlive single screens, so they are cleared only
        // here, after the last copy has gone.
        if (StoreOtherItemAdapter.instance != null) {
            StoreOtherItemAdapter.states.clear();
        }
        if (StoreCouponItemAdapter.instance != null) {
            StoreCouponItemAdapter.states.clear();
        }

        if (coupon != null) {
            coupon = null;
        }
        // The shared statics are cleared last, so another copy that is still alive never sees them
        // vanish.
        coupon = null;
        tv_name = null;
        js = null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Everything is reloaded each time the screen comes to the front, for example after login
        // or returning from booking. The follow state is asked for only when a token exists.
        query();
        queryWaiterOrderCount();
        if (GlobalCacheUtils.getGlobalToken() != null) {
            queryIsfollow();
        }

    }

    private void queryIsfollow() {
        // The reply arrives as QUERY_IS_FOLLOW, which re-enables the follow button.
        HttpHelper.queryIsfollow(this, id, mHandler);
    }


    @Override
    public void onRefresh() {
        // Waits 2000 ms, then stores the refresh time, updates the list and ends the refresh
        // animation through onLoad.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The formatted time uses Chinese year, month and day markers and is the text
                // onLoad later shows.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                timeSP.edit().putString("refreshTime", sdf.format(new Date())).commit();
                mAdapter.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);

    }

    private void reportJsInfo() {
        if (dlg == null) {
            dlg = new ReportJsInfoDialog(this, new ReportJsInfoDialog.OnChooseListener() {
                @Override
                public void onChoose(String str) {
                    // The "取消" choice does nothing; any other choice is sent as the report reason.
                    if (!str.equals("取消")) {
                        if (GlobalCacheUtils.getGlobalToken() == null) {
                            // A report made without login restarts this screen for the same
                            // technician after login and finishes this copy.
                            JcUtil.startActivityNeedLogin(JsInfoWithRefreshActivity.this, new LoginManager.OnLoginListener() {
                                @Override
                                public void afterLogin() {
                                    Intent intent = new Intent(JsInfoWithRefreshActivity.this, JsInfoWithRefreshActivity.class);
                                    intent.putExtra("id", js.mid);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            // The reply arrives as REPORT_JS_INFO or REPORT_JS_INFO_ERROR, and
                            // both open a "已举报" dialog.
                            HttpHelper.postReportJsInfo(JsInfoWithRefreshActivity.this, js.mid, GlobalCacheUtils.getGlobalToken().mid, str, mHandler);
                        }
                    }
                }
            });
        }
        dlg.show();
    }

    @Override
    public void onLoadMore() {
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Shows the time stored by onRefresh, or "刚刚" when none has been stored yet.
        mListView.setRefreshTime(timeSP.getString("refreshTime", "刚刚"));
    }

    private void query() {
        // The reply is JS_INFO_DATA, which replaces js and refills the page.
        HttpHelper.getWaiterInfo(this, id, mHandler);
    }


    private void queryMerchantCoupon() {
        // The genre filter falls back to an empty string without js. js.business is read anyway,
        // so this is only called from the JS_INFO_DATA case, after js is set.
        String genre_id = "";
        if (js != null) genre_id = js.genre_id;
        HttpConnections.getMerchantsCoupons(this, mHandler, js.business.merchant_id, genre_id);

    }

    private void queryWaiterOrderCount() {
        // The reply is JS_ORDER_COUNT, which fills the booking count and the rating.
        HttpHelper.queryWaiterCount(this, id, mHandler);
    }

    public void browsePic(int intdex) {
        // The technician album goes to the Session singleton before ImagePagerActivity opens at
        // the tapped index.
        Session.getInstance().getJsList(js.album);
        this.intent = new Intent(this, ImagePagerActivity.class);
        this.intent.putExtra("image_index", intdex);
        startActivity(this.intent);
    }

    public void browsePos(int intdex) {
        // Same as browsePic, but with the merchant album and the position views' indices.
        Session.getInstance().getJsposList(js.business.merchant_album);
        this.intent = new Intent(this, ImagePagerActivity.class);
        this.intent.putExtra("image_index", intdex);
        startActivity(this.intent);
    }


    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpHelper.JS_INFO_DATA:
                    // The new profile replaces the shared static js for every live copy.
                    JsData jsDate = (JsData) msg.obj;
                    js = jsDate.data;
                    // A description of only whitespace hides the whole introduction block.
                    if ("".equals(js.introduce.trim())) {
                        js_introduce.setVisibility(View.GONE);
                    } else {
                        initIntroduceText();
                    }
                    // The coupon query is started before fillData so it still runs if fillData
                    // throws.
                    queryMerchantCoupon();
                    try {
                        fillData();
                    } catch (Exception e) {
                    }
                    break;
                case HttpHelper.JS_ORDER_COUNT:
                    waiterCountData = (WaiterCountData) msg.obj;
                    // The booking count text comes straight from the reply; judeRatingLevel then
                    // sets the five star views with full, half and gray drawables.
                    textMap.get(text_items.count.name()).setText(waiterCountData.data.book_times);
                    JcUtil.judeRatingLevel(waiterCountData.data.comment_star, rating, R.drawable.middle_star, R.drawable.middle_star_half, R.drawable.middle_star_gray);
                    if (waiterCountData.data.comment_star != null && !"".equals(waiterCountData.data.comment_star)) {
                        try {
                            // The star score is rounded to the nearest half and then to one
                            // decimal: "4.3" gives 8.6, rounded to 9, halved to 4.5; "4.2" gives
                            // 8.4, then 8, then 4.0. A zero score or a non-numeric value leaves
                            // the text empty.
                            float rate = Math.round((float) (Math.round(Float.valueOf(waiterCountData.data.comment_star) * 2.0) / 2.0) * 10F) / 10F;
                            if (0 == rate) {
                                textMap.get(text_items.rate.name()).setText("");

                            } else {
                                textMap.get(text_items.rate.name()).setText(rate + "");
                            }

                        } catch (Exception e) {
                            textMap.get(text_items.rate.name()).setText("");

                        }
                    } else {
                        textMap.get(text_items.rate.name()).setText("");
                    }

                    break;
                // Reply to a follow request: success shows the follow toast, anything else shows
                // the server error, and the profile is re-queried either way.
                case 1:
                    Obj addFollow = (Obj) msg.obj;
                    if (addFollow.code == 0) {
                        StatService.trackCustomEvent(JsInfoWithRefreshActivity.this, "c_05", "");
                        JcUtil.showFollowSuccessCustomToast(JsInfoWithRefreshActivity.this);
                    } else JcUtil.showToast(JsInfoWithRefreshActivity.this, addFollow.error);
                    query();
                    break;

                // Reply to an unfollow request, handled like case 1 with the cancel toast.
                case 4:
                    Obj delFollow = (Obj) msg.obj;
                    if (delFollow.code == 0) {
                        StatService.trackCustomEvent(JsInfoWithRefreshActivity.this, "c_06", "");
                        JcUtil.showFollowCancelCustomToast(JsInfoWithRefreshActivity.this);
                    } else JcUtil.showToast(JsInfoWithRefreshActivity.this, delFollow.error);
                    query();
                    break;
                case HttpConstantsID.MERCHANT_COUPON:
                    MerchantCouponData couponData = (MerchantCouponData) msg.obj;
                    // The whole group list is kept for booking and coupon clicks, but only the
                    // first group's coupons are given to the list adapter.
                    couponDataList = couponData.data.list;
                    if (couponData.data.list.size() > 0) {
                        ll_store_coupon.setVisibility(View.VISIBLE);
                        couItemAdapter = new StoreCouponItemAdapter(JsInfoWithRefreshActivity.this, couponData.data.list.get(0).coupons);
                        coupon_listView.setAdapter(couItemAdapter);

                    } else ll_store_coupon.setVisibility(View.GONE);

                    break;
                case HttpHelper.QUERY_IS_FOLLOW:
                    data = (FollowingData) msg.obj;
                    // Every follow-state reply re-enables the button that attention() and
                    // postFollowing disabled, and sets the filled or empty icon from
                    // has_following.
                    attention.setEnabled(true);
                    collect_iv.setImageResource(data.data.has_following.equals("1") ? R.drawable.js_info_collect_press : R.drawable.js_info_collect_normal);
                    break;
                case HttpHelper.REPORT_JS_INFO:
                    new AlertDialog.Builder(JsInfoWithRefreshActivity.this).setTitle("已举报").setItems(new String[]{"感谢你帮助我们维护健康的氛围"}, null).setNegativeButton("确定", null).show();
                    break;
                case HttpHelper.REPORT_JS_INFO_ERROR:
                    // The error text is read from the message bundle under "error_str" and shown
                    // under the same "已举报" title.
                    new AlertDialog.Builder(JsInfoWithRefreshActivity.this).setTitle("已举报").setItems(new String[]{msg.getData().getString("error_str")}, null).setNegativeButton("确定", null).show();
                    break;
                case 99:
                    //取消关注成功
                    JccApp.isCancelCollection = true;
                    StatService.trackCustomEvent(JsInfoWithRefreshActivity.this, "c_06", "");
                    JcUtil.showFollowCancelCustomToast(JsInfoWithRefreshActivity.this);
                    queryIsfollow();//调接口改变关注图片
                    break;
                case 2:
                    // The nickname dialog is built once and reused by later case 2 messages.
                    if(nickNameDialog==null){
                        nickNameDialog = new CompleteNickNameDialog(JsInfoWithRefreshActivity.this, new CompleteNickNameDialog.OnSelectLinstener() {
                            @Override
                            public void isNeedNotify(Boolean isNotify) {
                                // With isNotify true, a user with an avatar is sent to settings.
                                // Otherwise the dialog is only dismissed.
                                if(isNotify){
                                    if (LocalCache.getGlobalUser()!=null&&LocalCache.getGlobalUser().avatar!=null) {
                                        Intent intent = new Intent(JsInfoWithRefreshActivity.this, SettingActivity.class);
                                        startActivity(intent);
                                    } else {
                                        nickNameDialog.dismiss();
                                    }
                                }
                            }
                        }, R.style.DialogTheme);
                    }
                    nickNameDialog.show();
                    break;
            }
        }
    }

    /**
     * Five star views for the rating summary, filled in init and updated by the JS_ORDER_COUNT
     * reply.
     */
    private ImageView[] rating = new ImageView[5];

    /**
     * Each constant name must equal a layout id name; init resolves the views with getIdentifier.
     */
    private enum pic_items {
        pic, photo0, photo1, photo2, photo3, photo4, photo5,
        photo6, photo7, position0, position1, position2, position3
    }

    /**
     * Same naming rule as pic_items; the constants are keys into textMap.
     */
    private enum text_items {
        name, age, type, no, count, job_number, rate,
        desc, store_name, address, tel, collect
    }

    //顶部的alpha
    private NotifyingScrollView.OnScrollChangedListener onScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
        @Override
        public void OnScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            // The fade distance is the top area's height minus the header bar's height. Example:
            // 600 and 100 give 500, so a scroll of 250 gives ratio 0.5 and alpha 127. Scrolls
            // beyond 500 stay at 255, and negative scrolls stay at 0.
            int headerHeight = findViewById(R.id.ll_top).getHeight() - findViewById(R.id.rl_header_bg).getHeight();
            // If both heights are equal, the division is 0f / 0, which gives NaN, and casting NaN
            // to int makes the alpha 0.
            float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
            final int newAlpha = (int) (ratio * 255);
            actionBarbackgroundDrawable.setAlpha(newAlpha);
        }
    };
}

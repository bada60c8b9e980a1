/*
 * Renders one waiter's profile page as the only row of a list adapter, and handles that page's
 * taps and network replies. getView inflates the layout and binds the thumbnail and text views
 * into two maps keyed by the names of the two enums. It then fires requests for the waiter info,
 * its counts and, when a login token exists, the follow state. Each reply arrives on MyHandler,
 * which stores the waiter in js and calls fillData to load images, labels and the price list. Most
 * taps read js, which stays null until the first info reply has been handled. A scroll listener
 * fades the activity's header in as the page scrolls.
 */
package com.mibezo.c.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.activity.ImagePagerActivity;
import com.mibezo.c.activity.JsInfoWithRefreshActivity;
import com.mibezo.c.activity.PicBrowseActivity;
import com.mibezo.c.activity.SameStoreWaiterActivity;
import com.mibezo.c.activity.StoreNameGeoCoderActivity;
import com.mibezo.c.data.Data;
import com.mibezo.c.data.FollowingData;
import com.mibezo.c.data.JsData;
import com.mibezo.c.data.Obj;
import com.mibezo.c.data.WaiterCountData;
import com.mibezo.c.dialog.ReportJsInfoDialog;
import com.mibezo.c.dialog.WxmpFollowingQrcodeDialog;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.LoginManager;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.lib.globalcachelib.LocalCache;
import com.mibezo.c.model.JsInfo;
import com.mibezo.c.model.Price;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.Urls;
import newx.util.Utils;
import com.mibezo.c.widget.NoScrollListView;
import com.mibezo.c.widget.NotifyingScrollView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is also the click listener for the profile view's fixed controls, and onClick tells
 * them apart by view id.
 */
public class JsInfoActivityAdapter extends BaseAdapter implements
        View.OnClickListener {

    private Context mContext;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ReportJsInfoDialog dlg;
    private Intent intent;
    private String id;
    private HorizontalScrollView h_scrollview;
    private LinearLayout attention;
    private PriceListAdapter adapter;
    private NoScrollListView listView;
    private ImageView ivTwoCode;
    private TextView reportJsInfo,tel_tv;
    private ImageView iv_next_pic, collect_iv;

    /**
     * Views for the album thumbnails (photoN ids) and the store thumbnails (positionN ids).
     * getView fills them again each time it runs.
     */
    private RoundedImageView albumPhoto0, albumPhoto1, albumPhoto2,
            albumPhoto3, albumPhoto4, albumPhoto5, albumPhoto6, albumPhoto7,posPhoto0,
            posPhoto1, posPhoto2, posPhoto3;
    private LinearLayout ll_top;
    private ImageView headPic;
    /**
     * Indexed by genre_id minus one in fillData, so ids 1 to 4 map to these four labels in order.
     */
    private String[] types = {"足疗", "按摩", "SPA", "中医推拿"};

    /**
     * Keyed by pic_items constant names and filled in getView. fillData and showPic look views up
     * here by those names.
     */
    private Map<String, ImageView> picMap = new HashMap<String, ImageView>();
    /**
     * Keyed by text_items constant names, filled in getView alongside picMap.
     */
    private Map<String, TextView> textMap = new HashMap<String, TextView>();
    /**
     * The loaded waiter. It is null until the first info reply reaches MyHandler, and each later
     * info reply replaces it.
     */
    private JsInfo js;
    private Drawable actionBarbackgroundDrawable;
    private WxmpFollowingQrcodeDialog qrcodeDialog; //二维码
    /**
     * Set only by the counts reply, and the QR card needs it before it can be shown.
     */
    private WaiterCountData waiterCountData;

    /**
     * oid is the waiter id that every request in this adapter sends. Images show default_img while
     * loading, for an empty URI and on failure, and are cached in memory and on disk.
     */
    public JsInfoActivityAdapter(Context ctx, String oid) {
        super();
        mContext = ctx;
        id = oid;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        // One row only, so the whole profile page is a single item view.
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, and the queries below are sent again, so the maps
        // and view fields always point at the newest view.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_js_activity, null);

        // Four square thumbnails share the screen width less 100 px. For example, a 1080 px wide
        // screen gives (1080 - 100) / 4 = 245 px per side.
        int w = (Tools.getScreenW(mContext) - 100) / 4;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
        String packageName = mContext.getPackageName();
        // View ids are resolved from each enum constant's name, so every constant must match an id
        // in item_js_activity. If one does not, getIdentifier returns 0 and no view is found.
        for (pic_items s : pic_items.values()) {
            int id = view.getResources().getIdentifier(s.name(), "id",
                    packageName);
            ImageView iv = (ImageView) view.findViewById(id);
            // The avatar view keeps its layout size. Every other picture view is given the shared
            // square params.
            if (!s.name().equals(pic_items.pic.name())) {
                if (!s.name().equals(pic_items.photo3.name()))
                    lp.setMargins(0, 0, 10, 0);
                if (!s.name().equals(pic_items.position3.name()))
                    lp.setMargins(0, 0, 10, 0);

                iv.setLayoutParams(lp);
            }
            picMap.put(s.name(), iv);
        }

        for (text_items s : text_items.values()) {
            int id = view.getResources().getIdentifier(s.name(), "id",
                    packageName);
            TextView tv = (TextView) view.findViewById(id);
            textMap.put(s.name(), tv);
        }

        attention = (LinearLayout) view.findViewById(R.id.attention);
        attention.setOnClickListener(this);

        // The arrow image scrolls this strip to the right when tapped.
        h_scrollview = (HorizontalScrollView) view.findViewById(R.id.h_scrollview);
        iv_next_pic = (ImageView) view.findViewById(R.id.iv_next_pic);
        iv_next_pic.setOnClickListener(this);

        headPic = (ImageView) view.findViewById(R.id.pic);
        headPic.setOnClickListener(this);


        albumPhoto0 = (RoundedImageView) view.findViewById(R.id.photo0);
        albumPhoto1 = (RoundedImageView) view.findViewById(R.id.photo1);
        albumPhoto2 = (RoundedImageView) view.findViewById(R.id.photo2);
        albumPhoto3 = (RoundedImageView) view.findViewById(R.id.photo3);
        albumPhoto4 = (RoundedImageView) view.findViewById(R.id.photo4);
        albumPhoto5 = (RoundedImageView) view.findViewById(R.id.photo5);
        albumPhoto6 = (RoundedImageView) view.findViewById(R.id.photo6);
        albumPhoto7 = (RoundedImageView) view.findViewById(R.id.photo7);

        posPhoto0 = (RoundedImageView) view.findViewById(R.id.position0);
        posPhoto1 = (RoundedImageView) view.findViewById(R.id.position1);
        posPhoto2 = (RoundedImageView) view.findViewById(R.id.position2);
        posPhoto3 = (RoundedImageView) view.findViewById(R.id.position3);

        ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
        // The scroll position drives the header alpha through onScrollChangedListener, which is
        // defined below.
        NotifyingScrollView scrollView = (NotifyingScrollView) view.findViewById(R.id.notifying_sv);
        scrollView.setOnScrollChangedListener(onScrollChangedListener);
        // The header background starts fully transparent, and the scroll listener raises its alpha.
        actionBarbackgroundDrawable = mContext.getResources().getDrawable(R.drawable.bg_header_js);
        actionBarbackgroundDrawable.setAlpha(0);
        ((Activity) mContext).findViewById(R.id.rl_header_bg).setBackgroundDrawable(actionBarbackgroundDrawable);

        albumPhoto0.setOnClickListener(this);
        albumPhoto1.setOnClickListener(this);
        albumPhoto2.setOnClickListener(this);
        albumPhoto3.setOnClickListener(this);

        posPhoto0.setOnClickListener(this);
        posPhoto1.setOnClickListener(this);
        posPhoto2.setOnClickListener(this);
        posPhoto3.setOnClickListener(this);


            reportJsInfo = (TextView) view.findViewById(R.id.report_js_info);
            reportJsInfo.setOnClickListener(this);

            ivTwoCode = (ImageView) view.findViewById(R.id.iv_two_code);
            ivTwoCode.setOnClickListener(this);
            collect_iv = (ImageView) view.findViewById(R.id.collect_iv);

        tel_tv = (TextView) view.findViewById(R.id.tel);
        listView = (NoScrollListView) view.findViewById(R.id.listView);
        adapter = new PriceListAdapter(mContext);
        listView.setAdapter(adapter);
        // The info reply comes back through mHandler, which calls fillData.
        query();
        // The counts come back as message 5015 and fill the QR card's stars.
        HttpHelper.queryWaiterCount(mContext, id, mHandler);
        // The follow state is asked for only when a login token exists. Without one, the collect
        // label keeps its layout default.
        if (GlobalCacheUtils.getGlobalToken() != null) {   //查询，是否已经收藏
            HttpHelper.queryIsfollow(mContext, id, mHandler);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Each case matches the id of a view that was given this adapter as its listener in
        // getView or fillData.
        switch (v.getId()) {
            case R.id.back:  //返回键
                ((Activity) mContext).finish();
                break;
            case R.id.pic: //头像
                // The browser opens only when a small avatar URL exists, but it is given the large
                // URL.
                if (js != null && js.avatar != null && js.avatar.small_image_url != null) {
                    intent = new Intent(mContext, PicBrowseActivity.class);
                    intent.putExtra("ALBUM_PHOTO_URL", js.avatar.large_image_url);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.position0: //门店图0
                browsePos(0);
                break;
            case R.id.position1: //门店图1

                browsePos(1);
                break;
            case R.id.position2: //门店图2
                browsePos(2);
                break;
            case R.id.position3: //门店图3
                browsePos(3);
                break;
            case R.id.attention: //关注
                attention();
                break;
            case R.id.photo0: //相册0
                browsePic(0);
                break;
            case R.id.photo1: //相册1
                browsePic(1);
                break;
            case R.id.photo2: //相册2
                browsePic(2);
                break;
            case R.id.photo3: //相册3
                browsePic(3);
                break;
            case R.id.photo4: //相册4
                browsePic(4);
                break;
            case R.id.photo5: //相册5
                browsePic(5);
                break;
            case R.id.photo6: //相册6
                browsePic(6);
                break;
            case R.id.photo7: //相册7
                browsePic(7);
                break;
            case R.id.iv_next_pic:
                // arrowScroll moves the strip one step to the right, as the right arrow key would.
                h_scrollview.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
                break;
            case R.id.location: //店铺名
                // This tap handler is attached to the location text view in fillData, so it only
                // runs after js is loaded.
                if (js.business.merchant_name != null && !"".equals(js.business.merchant_name)) {
                    Intent intent = new Intent(mContext, SameStoreWaiterActivity.class);
                    intent.putExtra("name", js.business.merchant_address);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.iv_two_code: //二维码
                // The card reads the waiter and its counts, so the tap is ignored until both have
                // arrived.
                if (js != null && waiterCountData != null) {
                    qrcodeDialog = new WxmpFollowingQrcodeDialog(mContext, js, waiterCountData, null);
                    qrcodeDialog.show(); //二维码 dialog show
                }
                break;
            case R.id.report_js_info:  //举报
                // Without a token, the user is sent to log in first, and after login the info
                // activity is opened for this waiter instead of the report dialog.
                if (GlobalCacheUtils.getGlobalToken() == null) {
                    JcUtil.startActivityNeedLogin(mContext, new LoginManager.OnLoginListener() {
                        @Override
                        public void afterLogin() {
                            Intent intent = new Intent(mContext, JsInfoWithRefreshActivity.class);
                            intent.putExtra("id", js.mid);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    reportJsInfo();
                }

            default:
                break;
        }
    }

    /**
     * This does nothing until js is loaded. With no token, the follow request is sent from the
     * login callback once login finishes.
     */
    private void attention() {
        if (js != null) {
            if (GlobalCacheUtils.getGlobalToken() == null) {
                JcUtil.startActivityNeedLogin(mContext, new LoginManager.OnLoginListener() {
                    @Override
                    public void afterLogin() {
                        postFollowing();
                    }
                });
            } else if (GlobalCacheUtils.getGlobalToken() != null) {//收藏
                postFollowing();
            }
        }

    }

    /**
     * The customer id in the URL comes from the cached global user, and the waiter id is sent as a
     * body parameter, together with the token parameters from HttpHelper.
     */
    private void postFollowing() {
        String url = Urls.post_following.replace("{customer_id}", LocalCache
                .getGlobalUser().mid);
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        RequestParams rp = HttpHelper.getTokenParams(true);

        rp.addBodyParameter("waiter_id", js.mid);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, rp,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                        // A successful reply with a status other than 200 changes nothing. A 200
                        // reply with a nonzero code shows the server's error text.
                        if (objectResponseInfo.statusCode == 200) {
                            Data data = HttpHelper.changeGsonToBean(objectResponseInfo.result.toString(), Data.class);
                            if (data != null && data.code == 0) {
                                JcUtil.showToast(mContext, "收藏成功");
                                // The label and icon are set to the followed state here directly,
                                // without asking the server again.
                                textMap.get(text_items.collect.name()).setText("已收藏");
                                collect_iv.setImageResource(R.drawable.js_info_collect_press);
                            } else {
                                Utils.showToast(JccApp.getInstance(), HttpHelper.getError(data).toString());
                            }

                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Network failures show only a toast, and the collect label stays as it
                        // was.
                        JcUtil.showToast(JccApp.getInstance(), HttpHelper.getErrorString(mContext, e));

                    }
                });
    }

    /**
     * The album list is handed to the Session singleton before the pager starts, so only the start
     * index travels in the Intent extras.
     */
    public void browsePic(int intdex) {
        Session.getInstance().getJsList(js.album);
        intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_index", intdex);
        mContext.startActivity(intent);
    }

    /**
     * Same as browsePic, but it hands over the store's album and sends the tapped store picture's
     * index.
     */
    public void browsePos(int intdex) {
        Session.getInstance().getJsposList(js.business.merchant_album);
        intent = new Intent(mContext, ImagePagerActivity.class);

        intent.putExtra("image_index", intdex);
        mContext.startActivity(intent);
    }

    /**
     * The dialog is built on first use and then reused. Its callback reads js when a choice is
     * made, so it always reports the waiter that is loaded at that moment.
     */
    private void reportJsInfo() { //举报
        if (dlg == null) {
            dlg = new ReportJsInfoDialog(mContext,
                    new ReportJsInfoDialog.OnChooseListener() {
                        @Override
                        public void onChoose(String choice) {
                            // Any choice other than cancel is posted as the report reason, with
                            // the waiter's mid and the token's mid. The result returns to
                            // mHandler.
                            if (!choice.equals("取消")) {
                                HttpHelper.postReportJsInfo(mContext, js.mid, GlobalCacheUtils.getGlobalToken().mid, choice, mHandler);

                            }
                        }
                    });
        }
        dlg.show();
    }

    /**
     * This also runs after follow and unfollow replies, so the page is refilled from fresh server
     * data.
     */
    private void query() {
        HttpHelper.getWaiterInfo(mContext, id, mHandler);
    }

    MyHandler mHandler = new MyHandler();

    /**
     * Built with the default constructor, so messages are handled on the thread that created the
     * adapter. 5014 is the waiter info, 5015 its counts, 4 and 1 change the follow state and then
     * reload the info, 2001 and 2010 are report results, and 2008 is the follow state.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlertDialog.Builder builder;
            switch (msg.what) {
                // Each info reply replaces js and refills every view, including the price list.
                case HttpHelper.JS_INFO_DATA:
                    JsData jsData = (JsData) msg.obj;
                    js = jsData.data;
                    // The waiter is also stored in the activity's static field.
                    JsInfoWithRefreshActivity.js=jsData.data;
                    fillData();
                    break;
                // Only stored here. The QR card reads it when the QR icon is tapped.
                case HttpHelper.JS_ORDER_COUNT:
                    waiterCountData = (WaiterCountData) msg.obj;
                    break;
                // Both follow results show the server's error text when code is nonzero, then
                // reload the info whatever the outcome.
                case 4: //取消关注
                    JcUtil.showToast(mContext, ((Obj) msg.obj).code == 0
                            ? "取消关注成功！" : ((Obj) msg.obj).error);
                    query();
                    break;
                case 1: //关注
                    JcUtil.showToast(mContext, ((Obj) msg.obj).code == 0
                            ? "关注成功！" : ((Obj) msg.obj).error);
                    query();
                    break;
                case HttpHelper.REPORT_JS_INFO:    //举报成功
                    builder = new AlertDialog.Builder(mContext).setTitle("已举报").setItems(new String[]{"感谢你帮助我们维护健康的氛围"}, null).setNegativeButton("确定", null);
                    builder.show();
                    break;
                // The error text comes from the message's Bundle under error_str rather than from
                // msg.obj, and it is shown under the same title as a success.
                case HttpHelper.REPORT_JS_INFO_ERROR:       //举报错误提示
                    builder = new AlertDialog.Builder(mContext).setTitle("已举报").setItems(new String[]{msg.getData().getString("error_str")}, null).setNegativeButton("确定", null);
                    builder.show();
                    break;
                // A has_following value of "1" means followed. Any other value shows the
                // unfollowed label and icon.
                case HttpHelper.QUERY_IS_FOLLOW:
                    FollowingData data = (FollowingData) msg.obj;
                    textMap.get(text_items.collect.name()).setText(data.data.has_following.equals("1") ? "已收藏" : "收藏");  //收藏状态
                    collect_iv.setImageResource(data.data.has_following.equals("1") ? R.drawable.js_info_collect_press : R.drawable.js_info_collect_normal);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This expects js, its avatar, its business, and both album lists to be non-null, since it
     * reads them without checks.
     */
    private void fillData() {
        // Only an empty URL skips loading, so the avatar and the blurred backdrop appear only once
        // the bitmap has loaded.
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
                    picMap.get(pic_items.pic.name()).setImageBitmap(bitmap);
                    // The backdrop is made from a copy scaled to a tenth of the screen size, for
                    // example 108 by 192 on a 1080 by 1920 screen, and then blurred with radius
                    // 20.
                    Bitmap small = Tools.zoomImage(bitmap, Tools.getScreenW(mContext) / 10, Tools.getScreenH(mContext) / 10);
                    Bitmap image_bg = Tools.fastblur(mContext, small, 20);
                    ll_top.setBackgroundDrawable(new BitmapDrawable(image_bg));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        // Small image URLs in album order, which match the thumbnails photo0 to photo7 by
        // position.
        List<String> albumList = new ArrayList<String>();
        for (int i = 0; i < js.album.size(); i++) {
            albumList.add(js.album.get(i).small_image_url);
        }
        showPic(albumList, new String[]{pic_items.photo0.name(), pic_items.photo1.name(),
                pic_items.photo2.name(), pic_items.photo3.name(), pic_items.photo4.name(), pic_items.photo5.name(),
                pic_items.photo6.name(), pic_items.photo7.name()});

        List<String> org_albumList = new ArrayList<String>();
        for (int i = 0; i < js.business.merchant_album.size(); i++) {
            org_albumList.add(js.business.merchant_album.get(i).small_image_url);
        }
        showPic(org_albumList, new String[]{pic_items.position0.name(), pic_items.position1.name(),
                pic_items.position2.name(), pic_items.position3.name()});

        // The age label also carries the gender icon. Only "male" gets the male icon, and any
        // other value, including null, gets the female one.
        TextView sex = textMap.get(text_items.age.name());
        if ("male".equals(js.gender))
            sex.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_user_male, 0, 0, 0);
        else
            sex.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_user_famale, 0, 0, 0);
        sex.setText(JcUtil.ageFormat(js.year));

        // A genre_id of 0 is shown as genre 1. A null or non-numeric id, or a value outside 1..4,
        // hits the catch below and shows "未知".
        try {
            int index = Integer.valueOf(js.genre_id);
            if (index == 0) {
                index = 1;
            }
            textMap.get(text_items.type.name()).setText(types[index - 1]);
        } catch (Exception e) {
            textMap.get(text_items.type.name()).setText("未知");
        }

        // Concatenating with an empty string turns the code into text whatever its type.
        textMap.get(text_items.no.name()).setText(js.code + "");

        // An empty staff code shows "未知". Any other value is shown as it is.
        textMap.get(text_items.job_number.name()).setText("".equals(js.business.staff_code) ? "未知" : js.business.staff_code + "");
        textMap.get(text_items.desc.name()).setText(js.business.merchant_introduce);
        textMap.get(text_items.location.name()).setText(js.business.merchant_name);
        // A tap on the store name goes to onClick's location case.
        textMap.get(text_items.location.name()).setOnClickListener(this);

        textMap.get(text_items.address.name()).setText(js.business.merchant_address);

        //设置店铺跳转地区搜索
        textMap.get(text_items.address.name()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StoreNameGeoCoderActivity.class);
                intent.putExtra("address", js.business.merchant_address);
                mContext.startActivity(intent);
            }
        });

        textMap.get(text_items.tel.name()).setText(js.business.merchant_phone);

        //设置拨打手机号码
        tel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPhone(js.business.merchant_phone);
            }
        });

        // The price field holds a JSON array of Price objects. If parsing fails, prices stays null
        // and the list adapter is given null.
        Price[] prices = null;
        try {
            prices = new Gson().fromJson(js.business.price,
                    Price[].class);
        } catch (Exception e) {
        }
        List<Price> list = null;
        if (prices != null)
            list = Arrays.asList(prices);

        adapter.setItems(list, false);
    }

    /**
     * keys[i] pairs the i-th URL with a view, and each view that gets a URL is made visible. If
     * the list is longer than keys, for example ten album URLs against eight keys, the ninth index
     * throws, the catch ends the loop, and the extra URLs are dropped.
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
     * Each constant name doubles as a view id in item_js_activity, as resolved in getView.
     */
    private enum text_items {
        name, age, type, no, count, job_number, rate, desc, location, address, tel, collect
    }

    /**
     * Like text_items, each name is a view id. pic is the avatar, photoN the album thumbnails and
     * positionN the store thumbnails.
     */
    private enum pic_items {
        pic, photo0, photo1, photo2, photo3, photo4, photo5, photo6, photo7, position0, position1, position2, position3
    }


    /**
     * The alpha grows with scroll offset t over the part of ll_top not covered by the header, and
     * it is clamped to the range 0 to 255. For example, with ll_top 600 px and the header 150 px,
     * the range is 450 px, so t = 225 gives 0.5 and alpha 127, and any t of 450 or more gives 255.
     */
    private NotifyingScrollView.OnScrollChangedListener onScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
        @Override
        public void OnScrollChanged(ScrollView who, int l, int t, int oldl,
                                    int oldt) {
            int alphaBarHeight = ((Activity) mContext).findViewById(R.id.ll_top).getHeight() -
                    ((Activity) mContext).findViewById(R.id.rl_header_bg).getHeight();
            float alpha = Math.min(alphaBarHeight, Math.max(0, t)) / (float) alphaBarHeight;
            int newAlpha = (int) (255 * alpha);
            actionBarbackgroundDrawable.setAlpha(newAlpha);
        }
    };


    //弹出拨打电话窗口
    private void dialogPhone(String oldPhone) {
        final String phone = JcUtil.getPhoneNum(oldPhone);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("是否拨打此号码？");
        builder.setMessage(phone);
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        // ACTION_CALL places the call directly, without the dialer confirming, and
                        // Android requires the CALL_PHONE permission for it.
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phone));
                        mContext.startActivity(intent);
                        dialogInterface.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }

                });
        builder.create().show();
    }
}

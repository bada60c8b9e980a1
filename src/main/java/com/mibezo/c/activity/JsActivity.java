/*
 * Shows one waiter's profile screen, picked by the "id" intent extra, and lets the user follow,
 * book, chat, report, call the shop or browse photos. onCreate binds views first and then fires
 * the profile, follow-status, booking-count and comment-count requests. The HttpRequest calls
 * share one JcHandle, which tells replies apart by comparing result.tag with the tag string each
 * call returned and stored in a field. Some replies update views at once; others go through
 * mHandler, which toasts and reloads the profile. The loaded profile lives in js, and fillData
 * copies it into views that init looked up by enum constant name.
 */
package com.mibezo.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.adapter.PriceListAdapter;
import com.mibezo.c.component.HttpHandle;
import com.mibezo.c.data.CommentCountData;
import com.mibezo.c.data.Data;
import com.mibezo.c.data.FollowingData;
import com.mibezo.c.data.JsData;
import com.mibezo.c.data.Obj;
import com.mibezo.c.data.WaiterCountData;
import com.mibezo.c.dialog.ReportJsInfoDialog;
import com.mibezo.c.im.ChatActivity;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.model.CommentCount;
import com.mibezo.c.model.HxUser;
import com.mibezo.c.model.HxUserAvatar;
import com.mibezo.c.model.JsInfo;
import com.mibezo.c.model.Price;
import com.mibezo.c.util.Global;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Urls;
import com.mibezo.c.widget.NoScrollListView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.app.BaseActivity;
import newx.app.Config;
import com.mibezo.c.lib.LoginManager;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.UIUtils;
import newx.util.Utils;

public class JsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Service-genre labels. fillData picks one with genre_id minus one.
     */
    private String[] types = new String[]{"足疗", "按摩", "SPA", "中医推拿"};
    /**
     * Tag of the latest profile request. Each query() call overwrites it, and JcHandle sends a
     * reply to fillData only when result.tag equals it.
     */
    private String queryTag;
    private ImageView headPic;
    private RoundedImageView albumPhoto0, albumPhoto1, albumPhoto2, albumPhoto3;
    private RoundedImageView ppicPhoto0, ppicPhoto1, ppicPhoto2, ppicPhoto3;
    private LinearLayout attention;
    private TextView tel_tv;
    /**
     * Waiter id from the launching intent. It is put in place of {waiter_id} in every request URL,
     * so a missing extra breaks all of them.
     */
    private String id;
    private PriceListAdapter adapter;
    private NoScrollListView listView;
    ImageLoader imageLoader;
    /**
     * Tag of the getCommentCount request. Its reply fills commentCount.
     */
    String orderCountTag;
    private Intent intent;
    private JsInfo js;
    private String laheiTag;
    private String attentionTag;
    /**
     * Image views keyed by pic_items constant name. init fills this map, and fillData and showPic
     * read it, so keys must match those names exactly.
     */
    private Map<String, ImageView> picMap = new HashMap<String, ImageView>();
    /**
     * Text views keyed by text_items constant name. init fills it, and JcHandle, fillData and the
     * count callback write into it by the same names.
     */
    private Map<String, TextView> textMap = new HashMap<String, TextView>();
    private String attentionCheckTag;
    private String attentionCancelTag;
    private String followingTag;
    private String queryFollowTag;
    private TextView reportJsInfo;
    private ReportJsInfoDialog dlg;
    /**
     * Views whose only handling is this activity's onClick. init resolves each constant's name as
     * a layout id, so a constant without a matching id fails there.
     */
    private enum click_items {back, comment_layout, order, ask};
    /**
     * Each constant name must also be a view id in R.layout.js, because init finds these views by
     * name through getIdentifier.
     */
    private enum text_items {name, age, type, no, count, job_number, rate, desc, location, address, tel, collect};
    /**
     * Also resolved by name in init. pic is the avatar; photo0-3 and position0-3 are the waiter's
     * and the shop's four thumbnail slots.
     */
    private enum pic_items {pic, photo0, photo1, photo2, photo3, position0, position1, position2, position3};

    /**
     * init must run before the requests, because the reply handlers write into picMap and textMap.
     * Follow status is asked for only with a token, since queryIsfollow reads Global.token.mid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.js);
        id = getIntent().getStringExtra("id");
        imageLoader = ImageLoader.getInstance();
        init();
        query();
        if (Global.token != null)
            queryIsfollow();
        queryWaiterCount();
        getCommentCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * One handler shared by every HttpRequest call on this screen. It routes replies only by the
     * stored tags.
     */
    private HttpHandle handle = new JcHandle();
    /**
     * Set by the comment-count reply. The comment_layout click does nothing until both this and js
     * are loaded.
     */
    CommentCount commentCount;

    /**
     * Needs a non-null Global.token, since the customer id in the URL comes from Global.token.mid.
     * The reply lands in the queryFollowTag branch.
     */
    private void queryIsfollow() {
        Map<String, Object> params = JcUtil.getLoginParams();
        String url = Urls.get_isfollowing.replace("{waiter_id}", id)
                .replace("{customer_id}", Global.token.mid);
        queryFollowTag = HttpRequest.getInstance().get(this, url, params, FollowingData.class, handle, false);
    }

    /**
     * Routes each reply by tag and casts result.data to the class that was passed with that
     * request.
     */
    class JcHandle extends HttpHandle {

        @Override
        public void onNoResponse(String tag) {
            super.onNoResponse(tag);
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            // On code 0 the profile replaces js and fillData redraws every field; otherwise the
            // server's error text is toasted.
            if (result.tag.equals(queryTag)) {
                JsData data = (JsData) result.data;
                if (data.code == 0) {
                    js = data.data;
                    fillData();
                } else {
                    JcUtil.showToast(JsActivity.this, data.error);
                }
            } else if (result.tag.equals(attentionTag)) {
                Obj o = (Obj) result.data;
                Message msg = mHandler.obtainMessage();
                msg.obj = o;
                msg.what = 1;
                mHandler.sendMessage(msg);
            } else if (result.tag.equals(attentionCheckTag)) {
                Obj o = (Obj) result.data;
                Message msg = mHandler.obtainMessage();
                msg.obj = o;
                msg.what = 1;
                mHandler.sendMessage(msg);
            } else if (result.tag.equals(attentionCancelTag)) {
                Obj o = (Obj) result.data;
                Message msg = mHandler.obtainMessage();
                msg.obj = o;
                msg.what = 4;
                mHandler.sendMessage(msg);
            } else if (result.tag.equals(orderCountTag)) {
                CommentCountData data = (CommentCountData) result.data;
                if (data.code == 0) {
                    commentCount = data.data;
                    mHandler.sendEmptyMessage(3);
                }
            } else if (result.tag.equals(followingTag)) {
                Data data = (Data) result.data;
                if (data.code == 0) {
                    JcUtil.showToast(JsActivity.this, "收藏成功");
                    textMap.get(text_items.collect.name()).setText("已收藏");
                } else {
                    JcUtil.showToast(JsActivity.this, data.error.toString());
                }
            } else if (result.tag.equals(queryFollowTag)) {
                FollowingData data = (FollowingData) result.data;
                if (data.code == 0) {
                    // A has_following of "1" shows the collected label. Any other value shows the
                    // plain label.
                    textMap.get(text_items.collect.name()).setText(data.data.has_following.equals("1") ? "已收藏" : "收藏");
                }
            }
        }
    }

    /**
     * Created along with the activity on the main thread, so toasts and dialogs posted here run on
     * the UI thread. The report codes come from HttpHelper.postReportJsInfo, which is handed this
     * handler.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Obj ob = (Obj) msg.obj;
                    JcUtil.showToast(JsActivity.this, ob.code == 0 ? "关注成功！" : ob.error);
                    query();
                    break;
                case 4:
                    Obj obj = (Obj) msg.obj;
                    JcUtil.showToast(JsActivity.this, obj.code == 0 ? "取消关注成功！" : obj.error);
                    query();
                    break;
                case HttpHelper.REPORT_JS_INFO:
                    new AlertDialog.Builder(JsActivity.this).setTitle("已举报").setItems(new String[]{"感谢你帮助我们维护健康的氛围"}, null).setNegativeButton("确定", null).show();
                    break;
                case HttpHelper.REPORT_JS_INFO_ERROR:
                    // For a report error, the message is read from the "error_str" entry of the
                    // message's data bundle.
                    new AlertDialog.Builder(JsActivity.this).setTitle("已举报").setItems(new String[]{msg.getData().getString("error_str")}, null).setNegativeButton("确定", null).show();
                    break;
            }
        }

        ;
    };

    /**
     * Dispatches by clicked view id. Most branches check that js has loaded before using it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pic:
                // The avatar opens in PicBrowseActivity only when the profile, its avatar and the
                // small image URL are all present.
                if (js != null && js.avatar != null
                        && js.avatar.small_image_url != null) {
                    intent = new Intent(JsActivity.this,
                            PicBrowseActivity.class);
                    intent.putExtra("ALBUM_PHOTO_URL",
                            js.avatar.small_image_url);
                    startActivity(intent);
                }
                break;
            case R.id.order:
                order();
                break;
            case R.id.comment_layout:
                // Hands CommentActivity the waiter's mid and gender plus the three rank counts
                // from commentCount.
                if (js != null && commentCount != null) {
                    Intent ci = new Intent(this, CommentActivity.class);
                    ci.putExtra("jid", js.mid);
                    ci.putExtra("js_sex", js.gender);
                    ci.putExtra("rank_good", commentCount.rank_good);
                    ci.putExtra("rank_ok", commentCount.rank_ok);
                    ci.putExtra("rank_bad", commentCount.rank_bad);
                    startActivity(ci);
                }
                break;
            case R.id.ask:
                // After login it fills Global.hxUser, Global.hxUserAvatar and Global.hxUserMid
                // from js, then opens ChatActivity with userId set to chat_username.
                if (js != null) {
                    JcUtil.startActivityNeedLogin(this, new LoginManager.OnLoginListener() {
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
                            Intent ci = new Intent(JsActivity.this, ChatActivity.class);
                            ci.putExtra("userId", js.chat_username);
                            startActivity(ci);
                        }
                    });
                }
                break;
            case R.id.attention:
                attention();
                break;
            // Thumbnail ids map to page indices 0-3 in the waiter's album (photo) or the shop's
            // album (position).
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
            case R.id.report_js_info:
                // A user without a token is sent to login, and afterwards a new instance of this
                // screen opens for js.mid. A user with a token goes straight to the report dialog.
                if (Global.token == null) {
                    JcUtil.startActivityNeedLogin(this, new LoginManager.OnLoginListener() {
                        @Override
                        public void afterLogin() {
                            Intent i = new Intent(JsActivity.this, JsActivity.class);
                            i.putExtra("id", js.mid);
                            startActivity(i);
                        }
                    });
                } else {
                    reportJsInfo();
                }
                break;
        }
    }

    /**
     * The dialog is built once and reused. Any choice except the cancel label is posted as the
     * report reason together with the waiter and customer mids.
     */
    private void reportJsInfo() {
        if (dlg == null) {
            dlg = new ReportJsInfoDialog(JsActivity.this, new ReportJsInfoDialog.OnChooseListener() {
                @Override
                public void onChoose(String str) {
                    if(!str.equals("取消"))
                        HttpHelper.postReportJsInfo(JsActivity.this, js.mid, Global.token.mid, str, mHandler);
                }
            });
        }
        dlg.show();
    }

    /**
     * Calls Session.getJsList with js.album before starting the pager; only the start index goes
     * in the intent. For example, tapping photo2 opens at index 2.
     */
    public void browsePic(int idx) {
        Session.getInstance().getJsList(js.album);
        intent = new Intent(JsActivity.this,
                ImagePagerActivity.class);
        intent.putExtra("image_index", idx);
        startActivity(intent);
    }

    /**
     * Same as browsePic, but for the business's merchant_album images.
     */
    public void browsePos(int idx) {
        // Works like browsePic, but passes js.business.merchant_album to Session.getJsposList.
        Session.getInstance().getJsposList(js.business.merchant_album);
        intent = new Intent(JsActivity.this,
                ImagePagerActivity.class);
        intent.putExtra("image_index", idx);
        startActivity(intent);
    }

    /**
     * Without a loaded profile this does nothing. Otherwise, after login, ApplyActivity gets the
     * waiter's mid and chat_username.
     */
    private void order() {
        if (js != null) {
            JcUtil.startActivityNeedLogin(this, new LoginManager.OnLoginListener() {
                @Override
                public void afterLogin() {
                    Intent i = new Intent(JsActivity.this, ApplyActivity.class);
                    i.putExtra("id", js.mid);
                    i.putExtra("chat_username", js.chat_username);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Sizes each thumbnail as a square a quarter of the screen width less 100 px. For example,
     * 1080 px gives (1080-100)/4 = 245 px. All eight thumbnails share one LayoutParams object; the
     * avatar keeps its own.
     */
    private void init() {
        int itemW = (UIUtils.getScreenW(this) - 100) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemW, itemW);
        String packageName = Config.getAppContext().getPackageName();
        for (pic_items item : pic_items.values()) {
            // The local id hides the field of the same name. It resolves a view id from the
            // constant's name at run time.
            int id = this.getResources().getIdentifier(item.name(), "id", packageName);
            ImageView iv = ((ImageView) findViewById(id));
            if (!item.name().equals(pic_items.pic.name())) {
                if(!item.name().equals(pic_items.photo3.name()))
                    params.setMargins(0, 0, 10, 0);
                if(!item.name().equals(pic_items.position3.name()))
                    params.setMargins(0, 0, 10, 0);
                iv.setLayoutParams(params);
            }
            picMap.put(item.name(), iv);
        }

        for (text_items item : text_items.values()) {
            int id = this.getResources().getIdentifier(item.name(), "id", packageName);
            textMap.put(item.name(), (TextView) this.findViewById(id));
        }

        for (click_items item : click_items.values()) {
            int id = this.getResources().getIdentifier(item.name(), "id", packageName);
            findViewById(id).setOnClickListener(this);
        }

        // The follow button gets its click listener here, because it is not in click_items.
        attention = (LinearLayout) findViewById(R.id.attention);
        attention.setOnClickListener(this);

        headPic = (ImageView) findViewById(R.id.pic);
        headPic.setOnClickListener(this);

        albumPhoto0 = (RoundedImageView) findViewById(R.id.photo0);
        albumPhoto1 = (RoundedImageView) findViewById(R.id.photo1);
        albumPhoto2 = (RoundedImageView) findViewById(R.id.photo2);
        albumPhoto3 = (RoundedImageView) findViewById(R.id.photo3);

        ppicPhoto0 = (RoundedImageView) findViewById(R.id.position0);
        ppicPhoto1 = (RoundedImageView) findViewById(R.id.position1);
        ppicPhoto2 = (RoundedImageView) findViewById(R.id.position2);
        ppicPhoto3 = (RoundedImageView) findViewById(R.id.position3);

        albumPhoto0.setOnClickListener(this);
        albumPhoto1.setOnClickListener(this);
        albumPhoto2.setOnClickListener(this);
        albumPhoto3.setOnClickListener(this);

        ppicPhoto0.setOnClickListener(this);
        ppicPhoto1.setOnClickListener(this);
        ppicPhoto2.setOnClickListener(this);
        ppicPhoto3.setOnClickListener(this);

        reportJsInfo = (TextView) findViewById(R.id.report_js_info);
        reportJsInfo.setOnClickListener(this);

        tel_tv = (TextView) findViewById(R.id.tel);

        // The price list starts empty. fillData fills it from the profile's price JSON.
        listView = (NoScrollListView) findViewById(R.id.listView);
        adapter = new PriceListAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Sends no query parameters. It is re-run after follow and cancel replies so the screen shows
     * fresh server data.
     */
    private void query() {
        Map<String, Object> params = new HashMap<String, Object>();
        String url = Urls.get_waitersInfo.replace("{waiter_id}", id);
        queryTag = HttpRequest.getInstance().get(this, url, params, JsData.class, handle, false);
    }

    /**
     * Passes null parameters. The reply sets commentCount, which the comments click needs.
     */
    private void getCommentCount() {
        String url = Urls.get_waitersCommentsCount.replace("{waiter_id}", id);
        orderCountTag = HttpRequest.getInstance().get(this, url, null, CommentCountData.class, handle, true);
    }

    /**
     * Does nothing before the profile loads. Without a token it posts after login; with one it
     * posts at once. Both paths send waiter_id and put Global.user.mid in the URL, and the reply
     * is routed by followingTag.
     */
    private void attention() {
        if (js != null) {
            if (Global.token == null) {
                JcUtil.startActivityNeedLogin(this,
                        new LoginManager.OnLoginListener() {
                            @Override
                            public void afterLogin() {
                                Map<String, Object> params = JcUtil
                                        .getLoginParams();
                                params.put("waiter_id", js.mid);
                                followingTag = HttpRequest.getInstance().post(
                                        JsActivity.this,
                                        Urls.post_following.replace(
                                                "{customer_id}", Global.user.mid),
                                        params, Data.class, handle, true);
                            }
                        });
            } else if (Global.token != null) {
                Map<String, Object> params = JcUtil.getLoginParams();
                params.put("waiter_id", js.mid);
                followingTag = HttpRequest.getInstance().post(
                        JsActivity.this,
                        Urls.post_following.replace("{customer_id}",
                                Global.user.mid), params, Data.class, handle,
                        true);
            }
        }
    }

    /**
     * Posts the same follow URL with a jid parameter and an Obj reply type. The reply is routed by
     * attentionTag to mHandler case 1.
     */
    private void doAttention() {
        Map<String, Object> params = JcUtil.getLoginParams();
        params.put("jid", js.mid);
        attentionTag = HttpRequest.getInstance().post(
                JsActivity.this,
                Urls.post_following.replace("{customer_id}", Global.user.mid),
                params, Obj.class, handle, false);
    }

    /**
     * Runs only after a successful profile reply. It assumes avatar, album, business and
     * merchant_album are all non-null.
     */
    private void fillData() {
        imageLoader.displayImage(js.avatar.small_image_url, picMap.get(pic_items.pic.name()));

        // Collects the small image URLs in album order. showPic shows at most the first four.
        List<String> albumList = new ArrayList<>();
        for (int i = 0; i < js.album.size(); i++) {
            albumList.add(js.album.get(i).small_image_url);
        }
        showPic(albumList, new String[]{pic_items.photo0.name(),
                pic_items.photo1.name(), pic_items.photo2.name(), pic_items.photo3.name()});

        List<String> org_albumList = new ArrayList<>();
        for (int i = 0; i < js.business.merchant_album.size(); i++) {
            org_albumList.add(js.business.merchant_album.get(i).small_image_url);
        }
        showPic(org_albumList, new String[]{pic_items.position0.name(),
                pic_items.position1.name(), pic_items.position2.name(), pic_items.position3.name()});

        textMap.get(text_items.name.name()).setText(js.nickname);

        TextView ageTextView = textMap.get(text_items.age.name());
        // Only the exact value "male" gets the male icon. Any other gender, null included, gets
        // the other icon.
        if ("male".equals(js.gender)) {
            ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_male, 0, 0, 0);
        } else {
            ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_famale, 0, 0, 0);
        }
        ageTextView.setText(JcUtil.ageFormat(js.year));

        // genre_id is 1-based into types, and 0 is treated as 1. For example "3" gives types[2],
        // "SPA", and "0" gives "足疗". A null or non-numeric id, or an index outside 1 to 4, is
        // caught below and shows "未知".
        try {
            int index = Integer.valueOf(js.genre_id);
            if (index == 0) {
                index = 1;
            }
            textMap.get(text_items.type.name()).setText(types[index - 1]);
        }catch (Exception e){
            textMap.get(text_items.type.name()).setText("未知");
        }

        // The profile code and the shop staff code are shown with fixed prefixes.
        textMap.get(text_items.no.name()).setText("ID:" + js.code);
        textMap.get(text_items.job_number.name()).setText("店内工号:" + js.business.staff_code);

        textMap.get(text_items.desc.name()).setText(js.business.merchant_introduce);
        textMap.get(text_items.location.name()).setText(js.business.merchant_name);
        textMap.get(text_items.address.name()).setText(js.business.merchant_address);
        textMap.get(text_items.tel.name()).setText(js.business.merchant_phone);

        // The listener reads js.business.merchant_phone when tapped, so it uses the most recently
        // loaded profile.
        tel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPhone(js.business.merchant_phone);
            }
        });

        // business.price holds a JSON array of prices. If it fails to parse, prices stays null and
        // setItems receives a null list.
        Price[] prices = null;
        try{
            prices = new Gson().fromJson(js.business.price, Price[].class);
        }catch (Exception e){}
        List<Price> list = null;
        if(prices != null)
            list = Arrays.asList(prices);
        adapter.setItems(list, false);
    }

    /**
     * The number is normalised through JcUtil.getPhoneNum before it is shown and dialled.
     * Confirming starts ACTION_CALL with a tel: URI, which dials directly and needs the CALL_PHONE
     * permission.
     */
    private void dialogPhone(String oldPhone) {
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
        //点击取消关闭对话框
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fills the slots in order and makes each used slot visible. With two URLs only the first two
     * slots change, and slots past the list keep their current visibility. With six URLs the loop
     * stops after four. A null list changes nothing.
     */
    private void showPic(List<String> list, String[] ids) {
        if (list != null) {
            int idx = 0;
            for (String url : list) {
                // photos past the last slot are not shown here
                if (idx == ids.length)
                    break;
                picMap.get(ids[idx]).setVisibility(View.VISIBLE);
                imageLoader.displayImage(url, picMap.get(ids[idx]));
                idx++;
            }
        }
    }

    /**
     * Uses xUtils directly instead of HttpRequest, so this reply never reaches JcHandle. The raw
     * body is parsed twice, as WaiterCountData for the counts and as CommentCountData for
     * fav_rate.
     */
    private void queryWaiterCount(){
        HttpUtils http = new HttpUtils();
        String url = Urls.getWaiterCount.replace("{waiter_id}", id);
        http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                Gson gson = new Gson();
                WaiterCountData data = gson.fromJson(objectResponseInfo.result.toString(), WaiterCountData.class);
                if(data.code == 0){
                    // fav_rate comes in the same reply; CommentCount is the model that holds it.
                    String fav_rate = gson.fromJson(objectResponseInfo.result.toString(), CommentCountData.class).data.fav_rate;
                    textMap.get(text_items.count.name()).setText("预约总数:" + data.data.book_times);
                    // The percentage shows only when comment_times is not "0" and fav_rate is not
                    // "0". For example, 12 comments with fav_rate "95" gives "好评率:95%". Otherwise
                    // the label shows with no number.
                    if(!data.data.comment_times.equals("0")){
                        if("0".equals(fav_rate)){
                            textMap.get(text_items.rate.name()).setText("好评率:");
                        }else {
                            textMap.get(text_items.rate.name()).setText("好评率:" + fav_rate + "%");
                        }
                    }else{
                        textMap.get(text_items.rate.name()).setText("好评率:");
                    }
                }else{
                    Utils.showToast(JsActivity.this, "获取信息失败！");
                }
            }

            // A failed request leaves the count and rate views as they are, with no message.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

}

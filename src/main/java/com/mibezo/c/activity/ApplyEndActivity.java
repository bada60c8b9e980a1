/*
 * Booking screen for one waiter and one service. It reads the waiter id and a coupon or price item
 * from the launching Intent, asks HttpHelper for the waiter's profile, and shows the profile,
 * service name and price. The user picks a day from the radio buttons or a seven-column date grid,
 * then a time in a TimePickerDialog, and synthesisBooktime merges the two into the timestamp
 * string sendBooktime. Submitting passes a login gate, then doSubmit checks the input, posts the
 * order and, on success, sends the waiter a chat message. Network results and dialogs come back to
 * the UI through MyHandler, which re-enables the submit button or closes the screen.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.adapter.DateAdapter;
import com.mibezo.c.data.JsData;
import com.mibezo.c.data.OrderIdData;
import com.mibezo.c.dialog.CompleteNickNameDialog;
import com.mibezo.c.dialog.OrderDateDialog;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.LoginManager;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.lib.globalcachelib.LocalCache;
import com.mibezo.c.model.Coupon;
import com.mibezo.c.model.CouponWithIdInfo;
import com.mibezo.c.model.JsInfo;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.Urls;
import newx.util.Utils;
import com.mibezo.c.widget.CustomProgress;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click listener for the time row and the submit button, and as the change
 * listener for the today/tomorrow radio group.
 */
public class ApplyEndActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    final String TAG = "ApplyActivity";

    private TextView name, age, distance, count, genre,
            service_address, status, tv_service_name;
    private TextView tv_service_prices;
    private TextView tv_phone;
    /**
     * Static, so one reference is shared by every instance of this screen, and init points it at
     * the view of the newest instance.
     */
    static TextView service_time;
    private RoundedImageView pic;
    private TextView chose_date;

    private ImageView gender, is_star, is_certified;

    private LinearLayout gender_bg;

    private View view;
    private ImageView submit_btn;
    private JsInfo jsInfo;
    private Coupon js_price_data;
    /**
     * coupon_id decides the order form. When it is set, only the coupon id is posted; when it is
     * null, the service name, price and duration from fillPriceData are posted instead.
     * sendBooktime holds the booking time as JcUtil.dateToTimestamp returns it.
     */
    private String js_mid, coupon_id, sendBooktime;
    /**
     * Boxed and assigned only by fillPriceData, so it stays null when the screen was opened with a
     * coupon.
     */
    private Double mPricesNum;
    private String mService_name;
    private int mServiceTime;
    private CouponWithIdInfo coupon_data;
    private String submitTime;
    private TextView tvNoticeText;

    private EditText et_contact_name;
    /**
     * Only hourOfDay and minute feed the order: the dialog's onTimeSet writes them, and doSubmit
     * rebuilds sendBooktime from them.
     */
    private int year, monthOfYear, dayOfMonth, minute, hourOfDay;
    Calendar c;
    private String hxuid;

    /**
     * Taken once by initTimeChoose from the Calendar made in onCreate; now_month is 1-based, as
     * Calendar.MONTH plus one.
     */
    private int now_year;
    private int now_month;
    private int now_day;
    private int now_hour;
    private int now_minute;
    private int mtime;
    /**
     * initTimeChoose sets date to the current day as year-month-day without zero padding, so month
     * 3 is written as 3, not 03.
     */
    private String date = "";
    private String time = "";
    private OrderDateDialog dateDialog;
    private CompleteNickNameDialog nickNameDialog;
    private DisplayImageOptions options;
    /**
     * Created with the activity on the main thread, so the no-argument Handler binds to the main
     * looper and every message runs on the UI thread.
     */
    private Handler mHandler = new MyHandler();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Days from JcUtil.getDates. The radios use indexes 0 and 1, and the grid uses the tapped
     * position.
     */
    private Date[] dates;
    /**
     * The day being booked; synthesisBooktime uses only its date part, and the hour and minute
     * come from the time pick.
     */
    private Date finalOrderDay;
    private ViewFlipper vfChooseDay;
    private DateAdapter dateAdapter;
    private GridView gridView = null;
    private boolean isToday = true;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_today:
                chose_date.setText("点击选择时间");
                // Switching day books that day and clears the picked time, so a time is picked
                // again for the new day.
                isToday = true;
                time = null;
                finalOrderDay = dates[0];
                sendBooktime = null;
                break;
            case R.id.rb_tomorrow:
                chose_date.setText("点击选择时间");
                isToday = false;
                time = null;
                finalOrderDay = dates[1];
                sendBooktime = null;
                break;
            // Any other id leaves the booking state unchanged.
            default:
                break;
        }
    }

    /**
     * Runs after handler message JS_INFO_DATA sets jsInfo. It dereferences avatar and business and
     * parses genre_id as an int, so these must be present and numeric in the server reply.
     */
    private void fillJsInfoData() {

        imageLoader.displayImage(jsInfo.avatar.small_image_url, pic, options);
        name.setText(jsInfo.nickname);

        genre.setText(JcUtil.getGenreStr(Integer
                .parseInt(jsInfo.genre_id)));


        genre.setBackgroundDrawable(JcUtil.getGenreBackgroud(Integer
                .parseInt(jsInfo.genre_id)));
        gender_bg.setBackgroundDrawable(JcUtil
                .getGenderBackgroud(jsInfo.gender));


        age.setText(JcUtil.ageFormat(jsInfo.year));

        // The first element of getUserInfo is shown as the phone when it is non-empty; doSubmit
        // sends the same value as contact_mobile.
        String[] sr = Session.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(sr[0]))
            tv_phone.setText(sr[0]);

        service_address.setText("门店：" + jsInfo.business.merchant_name);
        // is_star and staff_certified_time are strings in which "0" means absent. Any other value,
        // null included, shows the badge.
        if (!"0".equals(jsInfo.is_star)) {
            is_star.setVisibility(View.VISIBLE);
        } else {
            is_star.setVisibility(View.GONE);
        }
        if (!"0".equals(jsInfo.staff_certified_time)) {
            is_certified.setVisibility(View.VISIBLE);
        } else {
            is_certified.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout inflates with it.
        setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        setContentView(R.layout.apply_end);
        c = Calendar.getInstance();

        // A loading, empty-URI or failed avatar shows default_img; loaded images are cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img).cacheInMemory(true)
                .cacheOnDisk(true).build();
        init();
        converInfo();
        initTimeChoose();
    }

    /**
     * The waiter request is asynchronous, and its result arrives later as handler message
     * JS_INFO_DATA. When both a coupon and a price item are passed, the price-item branch runs
     * last, so its coupon id and labels replace the coupon's.
     */
    private void converInfo() {
        js_mid = getIntent().getStringExtra("JS_MID");
        coupon_data = (CouponWithIdInfo) getIntent().getSerializableExtra(
                "COUPON_DATA");
        js_price_data = (Coupon) getIntent().getSerializableExtra(
                "JS_PRICE_DATA");
        if (js_mid != null) {
            HttpHelper.getWaiterInfo(this, js_mid, mHandler);
        }
        if (coupon_data != null) {
            coupon_id = coupon_data.coupon_id;
            fillCouponData();
        }
        if (js_price_data != null) {
            if (js_price_data.coupon_id != null) {
                coupon_id = js_price_data.coupon_id;
                fillCouponFromPriceData();
            } else {
                // A missing or non-numeric price or time makes a parse throw. The exception is
                // dropped, and the fields set before the throw keep their values.
                try {
                    fillPriceData();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A coupon carried inside a price item only sets the label and the price text. Nothing is
     * parsed, because the order then posts just coupon_id.
     */
    private void fillCouponFromPriceData() {
        tv_service_name.setText(js_price_data.coupon_name);
        tv_service_prices.setText(js_price_data.current_price);
    }

    private void fillPriceData() {
        // The label is the name plus the minutes: name Massage with time 60 gives Massage(60分钟).
        tv_service_name.setText(js_price_data.name + "("
                + js_price_data.time + "分钟)");
        // current_price is used when present, otherwise the list price. Either one must be a
        // numeric string for Double.parseDouble. A service item picked on the waiter's page
        // (StoreOtherItemAdapter) carries its discounted price in discount_price.
        if (TextUtils.isEmpty(js_price_data.current_price))
            js_price_data.current_price = js_price_data.discount_price;
        if (js_price_data.current_price != null
                && !"".equals(js_price_data.current_price)) {
            tv_service_prices.setText(js_price_data.current_price);
            mPricesNum = Double.parseDouble(js_price_data.current_price);
        } else {
            tv_service_prices.setText(js_price_data.price);
            mPricesNum = Double.parseDouble(js_price_data.price);
        }
        mService_name = js_price_data.name;
        // time must parse as an int; doSubmit posts it as service_duration.
        mServiceTime = Integer.parseInt(js_price_data.time);
    }

    /**
     * Display text only; converInfo has already taken coupon_id.
     */
    private void fillCouponData() {
        tv_service_name.setText(coupon_data.coupon_name);
        tv_service_prices.setText(coupon_data.current_price);
    }

    /**
     * Splits the Calendar taken in onCreate into the now_* fields and the date string.
     */
    private void initTimeChoose() {
        now_year = c.get(Calendar.YEAR);
        now_month = c.get(Calendar.MONTH) + 1;
        now_day = c.get(Calendar.DAY_OF_MONTH);
        date = now_year + "-" + now_month + "-" + now_day;
        now_hour = c.get(Calendar.HOUR_OF_DAY);
        now_minute = c.get(Calendar.MINUTE);
        // Moves the minute three ahead only while the sum stays below 60: 56 becomes 59, and 57 to
        // 59 stay unchanged, so no hour carry is needed.
        if (now_minute < 57) {
            now_minute += 3;
        }

    }

    /**
     * Builds the date grid into the ViewFlipper, then binds the views and listeners the other
     * methods use.
     */
    private void init() {
        vfChooseDay = (ViewFlipper) findViewById(R.id.vf_choose_day);
        dates = JcUtil.getDates();
        // Until a day is tapped in the grid or the radios, the booking date is the current day.
        finalOrderDay = new Date(System.currentTimeMillis());
        dateAdapter = new DateAdapter(ApplyEndActivity.this, dates);
        addGridView();
        gridView.setAdapter(dateAdapter);
        // Index 0 makes the grid the first child of the flipper.
        vfChooseDay.addView(gridView, 0);

        findViewById(R.id.back).setVisibility(View.VISIBLE);
        submit_btn = (ImageView) findViewById(R.id.submit_iv);
        submit_btn.setOnClickListener(this);
        RelativeLayout chose_date_lin = ((RelativeLayout) findViewById(R.id.chose_date_lin));
        chose_date_lin.setOnClickListener(this);
        et_contact_name = (EditText) findViewById(R.id.et_contact_name);
        tv_phone = (TextView) findViewById(R.id.phone);
        RadioGroup rgContextFragment = (RadioGroup) findViewById(R.id.rg_content_fragment);
        rgContextFragment.setOnCheckedChangeListener(this);

        pic = (RoundedImageView) findViewById(R.id.pic);
        name = (TextView) findViewById(R.id.name);
        age = (TextView) findViewById(R.id.age);
        distance = (TextView) findViewById(R.id.distance);
        count = (TextView) findViewById(R.id.count);
        service_time = (TextView) findViewById(R.id.service_time);
        gender = (ImageView) findViewById(R.id.gender);
        view = findViewById(R.id.div_line);
        genre = (TextView) findViewById(R.id.genre);
        gender_bg = (LinearLayout) findViewById(R.id.gender_bg);
        is_star = (ImageView) findViewById(R.id.is_star_iv);
        is_certified = (ImageView) findViewById(R.id.is_certified_iv);
        service_address = (TextView) findViewById(R.id.service_address);
        tv_service_prices = (TextView) findViewById(R.id.service_prices);
        tv_service_name = (TextView) findViewById(R.id.service_name);
        chose_date = (TextView) findViewById(R.id.chose_date);

        // Checking today fires onCheckedChanged, which sets finalOrderDay to dates[0] and clears
        // the time. This must come after dates, the listener and chose_date are set up, since the
        // listener uses all three.
        RadioButton today = (RadioButton) findViewById(R.id.rb_today);
        today.setChecked(true);
    }

    /**
     * Seven columns hold one day per cell. The transparent selector hides the default highlight,
     * so DateAdapter draws the chosen cell through setSeclection.
     */
    private void addGridView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new GridView(this);
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        // Returning false lets the touch go on to the grid's own handling, so item clicks still
        // fire.
        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Marks and redraws the tapped cell and moves the booking day. The picked time and
                // sendBooktime are kept, and doSubmit later rebuilds the timestamp with this new
                // day.
                dateAdapter.setSeclection(position);
                dateAdapter.notifyDataSetChanged();
                finalOrderDay = dates[position];
            }
        });
        gridView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chose_date_lin:
                // A new Calendar on each opening. The local hourOfDay and minute hide the fields
                // of the same name, which only onTimeSet writes.
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                monthOfYear = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // The dialog opens at the clock time; the fields keep the last pick until a new
                // one is set, so a cancelled dialog leaves the booked time as shown.
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // 创建一个TimePickerDialog实例，并把它显示出来
                TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                        new TimePickerDialog.OnTimeSetListener() {
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                // Shown without padding, so 9 and 5 give 9时5分; submit reads this
                                // text back into submitTime.
                                chose_date.setText(hourOfDay + "时"
                                        + (minute) + "分");
                                ApplyEndActivity.this.hourOfDay = hourOfDay;
                                ApplyEndActivity.this.minute = minute;
                                // Builds sendBooktime at once, so doSubmit's empty check passes
                                // after any pick.
                                synthesisBooktime(hourOfDay, minute);
                            }
                        }, hourOfDay, minute,
                        true// 设置时间是否以24小时显示，true表示以24小时显示，false表示以12小时显示
                );
                timePickerDialog.show();
                break;
            case R.id.submit_iv:
                // Goes through the login gate before any input is checked.
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 合成预定时间
     */
    private void synthesisBooktime(int hourOfDay, int minute) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String sysDate = sdf.format(finalOrderDay);
        String sys_year = sysDate.split("-")[0];
        String sys_month = sysDate.split("-")[1];
        String sys_day = sysDate.split("-")[2];
        // The placeholder names are swapped for values. The day part comes zero-padded from the
        // format, while hour 9 and minute 5 give the unpadded time part 9:5:00.
        String synthesisBooktime = "sys_year-sys_month-sys_day hourOfDay:minute:00";
        synthesisBooktime = synthesisBooktime.replace("sys_year", sys_year)
                .replace("sys_month", sys_month).replace("sys_day", sys_day)
                .replace("hourOfDay", "" + hourOfDay)
                .replace("minute", "" + minute);
        // sendBooktime only gets a value here (a day switch on the radios clears it). doSubmit
        // treats an empty value as "no time picked yet".
        sendBooktime = JcUtil.dateToTimestamp(synthesisBooktime);
        // Logs the date field from initTimeChoose, not the composed booking time.
        Log.i("---------", date);
    }

    /**
     * doSubmit runs from afterLogin, so it runs only when JcUtil.startActivityNeedLogin calls that
     * listener.
     */
    public void submit() {
        JcUtil.startActivityNeedLogin(this, new LoginManager.OnLoginListener() {
            @Override
            public void afterLogin() {
                doSubmit();
            }
        });
    }

    /**
     * Checks run in order (nickname, waiter info, booking time, contact name), and the first
     * failure shows a prompt and stops.
     */
    private void doSubmit() {
        // A user with an empty nickname gets the nickname dialog through message 2. When
        // getGlobalUser returns null, this check is skipped.
        if (LocalCache.getGlobalUser() != null && (LocalCache.getGlobalUser().nickname == null ||
                "".equals(LocalCache.getGlobalUser().nickname))) {
            mHandler.sendEmptyMessage(2);
        } else {
            // jsInfo is only assigned by handler message 5014, so a submit before the waiter's
            // info arrives (or without a waiter id) has no waiter to book.
            if (jsInfo == null) {
                JcUtil.showToast(this, "技师信息加载中，请稍候再试！");
            } else if (TextUtils.isEmpty(sendBooktime)) {
                // This check passes only after a time has been picked in the dialog for the day
                // shown, because only synthesisBooktime sets sendBooktime.
                JcUtil.showToast(this, "请选择预约时间！");
            } else {
                String contact_name = et_contact_name.getText().toString().trim();
                if (TextUtils.isEmpty(contact_name)) {
                    JcUtil.showToast(this, "请填写联系人！");
                } else {
                    String[] sr = Session.getInstance().getUserInfo();
                    String contact_mobile = "";
                    if (!TextUtils.isEmpty(sr[0]))
                        contact_mobile = sr[0];
                    // Rebuilds sendBooktime from the stored pick and the current finalOrderDay, so
                    // a grid tap made after the time pick is used.
                    synthesisBooktime(hourOfDay, minute);
                    submitTime = chose_date.getText().toString().trim();
                    // The button stays disabled until message APPLY_SUCCESS or 3 arrives, and
                    // every response path below sends one of them.
                    submit_btn.setEnabled(false);
                    submit_btn.setClickable(false);
                    HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("token", GlobalCacheUtils.getGlobalToken().token);
                    params.addBodyParameter("waiter_id", jsInfo.mid);
                    params.addBodyParameter("booked_time", sendBooktime);
                    // With a coupon the server gets only its id; otherwise it gets the three
                    // service fields from fillPriceData.
                    if (coupon_id != null) {
                        params.addBodyParameter("coupon_id", coupon_id);
                    } else {
                        params.addBodyParameter("service_name", mService_name);
                        params.addBodyParameter("service_price", mPricesNum + "");
                        params.addBodyParameter("service_duration", "" + mServiceTime);
                    }
                    params.addBodyParameter("contact_name", contact_name);
                    params.addBodyParameter("contact_mobile", contact_mobile);
                    params.addBodyParameter("uuid", Tools.getUUID());
                    params.addBodyParameter("lat", Session.getInstance().getLatitude() + "");
                    params.addBodyParameter("lng", Session.getInstance().getLongitude() + "");
                    // The {customer_id} part of the URL template is replaced by the token's mid,
                    // and the token itself goes in the body.
                    httpUtils.send(
                            HttpRequest.HttpMethod.POST,
                            Urls.post_orders.replace("{customer_id}",
                                    GlobalCacheUtils.getGlobalToken().mid),
                            params, new RequestCallBack<String>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    CustomProgress.getInstance().showProgress(
                                            ApplyEndActivity.this);
                                }

                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> responseInfo) {
                                    CustomProgress.getInstance().hideProgress();
                                    final OrderIdData data = HttpHelper
                                            .changeGsonToBean(responseInfo.result
                                                    .toString(), OrderIdData.class);
                                    // Success means a parsed reply with code 0; data.data must
                                    // then be present to supply order_id.
                                    if (data != null && data.code == 0) {
                                        Toast.makeText(
                                                ApplyEndActivity.this,
                                                "提交成功!您可以在订单中查看预约状态，有任何问题请及时咨询技师!",
                                                Toast.LENGTH_LONG).show();
                                        // Tells the waiter by chat: a text message carrying
                                        // orderId, the booking time as mtime, and cmd and state
                                        // both set to "1". It is added to the local conversation
                                        // and sent, and the send callbacks do nothing.
                                        EMConversation conversation = EMChatManager
                                                .getInstance().getConversation(
                                                        jsInfo.chat_username);
                                        EMMessage message = EMMessage
                                                .createSendMessage(EMMessage.Type.TXT);
                                        TextMessageBody txtBody = new TextMessageBody(
                                                "发起预约申请！");
                                        message.addBody(txtBody);
                                        message.setAttribute("orderId",
                                                data.data.order_id);
                                        // Integer.valueOf needs sendBooktime to be a whole number
                                        // that fits in an int.
                                        message.setAttribute("mtime",
                                                Integer.valueOf(sendBooktime));
                                        message.setAttribute("cmd", "1");
                                        message.setAttribute("state", "1");
                                        // 设置要发给谁,用户username或者群聊groupid
                                        message.setReceipt(jsInfo.chat_username);
                                        conversation.addMessage(message);
                                        EMChatManager.getInstance().sendMessage(
                                                message, new EMCallBack() {

                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onError(int code,
                                                                        String error) {
                                                    }

                                                    @Override
                                                    public void onProgress(
                                                            int progress, String status) {
                                                    }
                                                });
                                        // Closes the screen without waiting for the chat send to
                                        // finish.
                                        mHandler.sendEmptyMessage(HttpHelper.APPLY_SUCCESS);
                                    } else {
                                        // Re-enables submit. The error text from
                                        // HttpHelper.getError is toasted on the application
                                        // context rather than on this activity.
                                        mHandler.sendEmptyMessage(3);
                                        Utils.showToast(
                                                JccApp.getInstance(),
                                                HttpHelper.getError(data)
                                                        .toString());
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error,
                                                      String msg) {
                                    // Re-enables submit before the progress is hidden and the
                                    // network error is toasted.
                                    mHandler.sendEmptyMessage(3);
                                    CustomProgress.getInstance().hideProgress();
                                    JcUtil.showToast(
                                            JccApp.getInstance(),
                                            HttpHelper.getErrorString(
                                                    ApplyEndActivity.this,
                                                    error));
                                }

                            });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        coupon_id = null;
        js_mid = null;
    }

    /**
     * Each case touches views, which the main-looper binding permits. Success and message 3 both
     * re-enable submit, and success also finishes the screen.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HttpHelper.APPLY_SUCCESS:
                    submit_btn.setEnabled(true);
                    submit_btn.setClickable(true);
                    ApplyEndActivity.this.finish();
                    break;
                case 3:
                    submit_btn.setEnabled(true);
                    submit_btn.setClickable(true);
                    break;
                case HttpHelper.JS_INFO_DATA:
                    // msg.obj must be a JsData. Its data becomes jsInfo, which lets doSubmit get
                    // past the waiter check.
                    JsData jsDate = (JsData) msg.obj;
                    jsInfo = jsDate.data;
                    fillJsInfoData();
                    break;
                case 1:
                    // Writes now_year ahead of the date field and the time field.
                    chose_date.setText(now_year + "-" + date + " "
                            + time);

                    if (dateDialog != null && dateDialog.isShowing()) {
                        dateDialog.dismiss();
                    }
                    break;
                case 2:
                    // Built once and shown again on later submits.
                    if (nickNameDialog == null) {
                        nickNameDialog = new CompleteNickNameDialog(ApplyEndActivity.this,
                                new CompleteNickNameDialog.OnSelectLinstener() {
                                    @Override
                                    public void isNeedNotify(Boolean isNotify) {
                                        // On confirm, a user with an avatar is sent to
                                        // SettingActivity; otherwise the dialog is only closed.
                                        if (isNotify) {
                                            if (LocalCache.getGlobalUser() != null && LocalCache.getGlobalUser().avatar != null) {
                                                Intent intent = new Intent(ApplyEndActivity.this, SettingActivity.class);
                                                startActivity(intent);
                                            } else
                                                nickNameDialog.dismiss();
                                        }
                                    }
                                }, R.style.DialogTheme);
                    }
                    nickNameDialog.show();
                    break;

                default:
                    break;
            }
        }
    }
}

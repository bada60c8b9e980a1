/*
 * Wraps the customer app's server calls as static methods on top of xUtils HttpUtils. Most methods
 * build RequestParams through getTokenParams, which adds the version header, the position header
 * and an optional bearer token. They send the request asynchronously and parse the JSON reply with
 * changeGsonToBean into a response type where code 0 means success. The result is then posted to
 * the caller's Handler, written into shared static state (Global, LocalCache, fragment lists), or
 * used to open and close activities. Transport failures go through getErrorString, which on HTTP
 * 401 also clears the cache and shows one re-login dialog per screen. Login is ordered: login
 * caches the token before getAccountInfo, postGeo and postHeartbeat read it back from
 * GlobalCacheUtils, and postHeartbeat then starts a repeating Timer and GeoService.
 */
package com.mibezo.c.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.mibezo.c.JccApp;
import com.mibezo.c.activity.AddInfo1Activity;
import com.mibezo.c.activity.AddInfo2Activity;
import com.mibezo.c.activity.LoginActivity;
import com.mibezo.c.activity.MainActivity;
import com.mibezo.c.activity.OrderActivity;
import com.mibezo.c.data.AreaCitiesData;
import com.mibezo.c.data.BannerData;
import com.mibezo.c.data.CodeData;
import com.mibezo.c.data.CommentListData;
import com.mibezo.c.data.ConsultAccountData;
import com.mibezo.c.data.Data;
import com.mibezo.c.data.FollowWaiterData;
import com.mibezo.c.data.FollowingData;
import com.mibezo.c.data.FollowingsCountData;
import com.mibezo.c.data.GenreData;
import com.mibezo.c.data.GeoData;
import com.mibezo.c.data.HeartbeatData;
import com.mibezo.c.data.HxData;
import com.mibezo.c.data.JsData;
import com.mibezo.c.data.Obj;
import com.mibezo.c.data.OrderDetailData;
import com.mibezo.c.data.PaymentRequestInfoData;
import com.mibezo.c.data.PromoListData;
import com.mibezo.c.data.RecommendedVoucherData;
import com.mibezo.c.data.SearchData;
import com.mibezo.c.data.StoreInMapData;
import com.mibezo.c.data.TokenData;
import com.mibezo.c.data.UserData;
import com.mibezo.c.data.VouchersData;
import com.mibezo.c.data.WaiterCountData;
import com.mibezo.c.fragment.JsFragment;
import com.mibezo.c.fragment.RecommendedJsListFragment;
import com.mibezo.c.fragment.SearchJsFragment;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.lib.globalcachelib.LocalCache;
import com.mibezo.c.model.Js;
import com.mibezo.c.service.GeoService;
import com.mibezo.c.util.Global;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Logger;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.Urls;
import newx.util.Utils;
import com.mibezo.c.widget.CustomProgress;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HttpHelper {
    /**
     * Message.what codes that the callbacks below put on the caller's Handler. The value is the
     * only thing a receiving handler can switch on, so each screen tells replies apart by these
     * numbers alone. Some methods send codes from HttpConstantsID instead.
     */
    public static final int SEND_SMS = 5001;
    public static final int REGISTER = 5002;
    public static final int REGISTER_LOGIN = 5003;
    public static final int PROMO = 5004;
    public static final int HUANXIN_USER = 5005;
    public static final int JSINFO = 5007;
    public static final int WAITER_COMMENT = 5008;
    public static final int REPORT_COMMENT = 5009;
    public static final int FOLLOW_DATA = 5010;
    public static final int FOLLOW_COUNT = 5011;
    public static final int ACCOUNT_DATA = 5012;
    public static final int DELETE_ORDER = 5013;
    public static final int ORDER_DETAIL_DATA = 5013;
    public static final int JS_INFO_DATA = 5014;
    public static final int JS_ORDER_COUNT = 5015;
    public static final int BANNER = 3001;

    public static final int QUERY_WAITER_COUNT = 2007;

    public static final int QUERY_IS_FOLLOW = 2008;
    public static final int CONSULT_ACCOUNT_DATA = 5043;


    public static final int REPORT_JS_INFO = 2001;
    public static final int REPORT_JS_INFO_ERROR = 2010;


    public static final int GET_RECOMMENDED_VOUCHERDATA = 6011;
    public static final int PAYMENT_REQUEST_INFO_DATA = 7077;
    public static final int GET_RECOMMENDED_VOUCHERDATA_FAILURE = 7078;

    public static final int APPLY_SUCCESS = 99998;


    /**
     * The timer and task of the last heartbeat schedule. postHeartbeat assigns both each time it
     * starts a schedule, replacing any earlier pair.
     */
    public static TimerTask task;
    public static Timer timer;
    // 客户端缓存时间
    private static final long cacheTime = 100L;
    /**
     * Shared client returned by getInstance. Many methods below also assign a fresh HttpUtils to
     * this field, so it holds whichever client was created last.
     */
    public static HttpUtils http;

    /**
     * Shared Gson used to serialise token and user objects into LocalCache. changeGsonToBean
     * builds its own instance for parsing.
     */
    public static Gson gson = new Gson();
    /**
     * Held statically so that repeated 401s on one screen show one dialog until its button resets
     * the field.
     */
    public static AlertDialog loginDialog = null;
    private static Context loginContext = null;// the screen loginDialog is shown on

    /**
     * Lazily creates the shared client with the app's user agent and the cacheTime expiry,
     * synchronized so two first callers don't both create one. After any method here has
     * reassigned http, this returns that newer client instead, which may not have had an expiry
     * configured.
     */
    public static synchronized HttpUtils getInstance() {
        if (http == null) {
            http = new HttpUtils(Tools.getUserAgentString());
            http.configCurrentHttpCacheExpiry(cacheTime);
        }
        return http;
    }

    /**
     * Parses a response body with a fresh Gson. If Gson throws on a malformed body, a toast is
     * shown on the application context and null is returned. Each caller in this class tests for
     * null before reading code, and getError turns that null into the generic server-failure text.
     */
    public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(gsonString, cls);
        } catch (Exception e) {
            Utils.showToast(JccApp.getInstance(), "服务器开小差了，请稍后再试~~！");
        }
        return t;
    }

    /**
     * Maps a failed request's exception code to toast text and handles session expiry. A 401
     * returns the re-login text, clears LocalCache and shows the re-login dialog on context, so
     * context must be able to host an AlertDialog. A 408 or 501 returns an empty string. Any other
     * code, for example 404 or 500, falls through to the no-network default.
     */
    public static String getErrorString(final Context context, HttpException e) {
        String error = "无网络连接";
        switch (e.getExceptionCode()) {
            case 401:
                error = "请重新登陆！";
                LocalCache.clear();
                // The dialog is kept in a static field until its button is pressed, and that
                // resets it to null. A later 401 before then shows nothing more on the same
                // screen, and a new dialog on another screen. The dialog cannot be cancelled, so
                // the button is the only way out.
                if (loginDialog == null || loginContext != context) {
                    loginContext = context;
                    loginDialog = new AlertDialog.Builder(context).setCancelable(false).setItems(
                            new String[]{"您的账户可能在其它设备上登录，请重新登录!"}, null)
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // After re-login the user is sent to MainActivity using the
                                    // screen this dialog is on.
                                    JcUtil.startActivityNeedLogin(context, new LoginManager.OnLoginListener() {
                                        @Override
                                        public void afterLogin() {
                                            Intent i = new Intent(JccApp.getInstance(), MainActivity.class);
                                            context.startActivity(i);
                                        }
                                    });
                                    dialogInterface.dismiss();
                                    loginDialog = null;
                                    loginContext = null;
                                }
                            }).create();
                    loginDialog.show();
                }


                break;
            // Timeouts and 501 yield empty text, so the caller's toast call receives "" rather
            // than a message.
            case 408:
            case 501:
                error = "";
                break;
        }
        return error;
    }

    /**
     * Takes a raw status code, not an exception. Unlike getErrorString it shows no dialog and goes
     * straight to MainActivity through the application context. Every status other than 401 is
     * ignored.
     */
    public static void checkToken(int statusCode) {
        switch (statusCode) {
            case 401:
                LocalCache.clear();
                Intent mainIntent = new Intent(JccApp.getInstance(), MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// started from outside an activity
                JccApp.getInstance().startActivity(mainIntent);
                break;

        }
    }

    /**
     * Every request built from this carries the app version and the session position.
     * Authorization is added only when need_token is true and a token is cached. A logged-out
     * caller that passes true still sends its request, just without that header. Listing calls
     * such as banner, promo, waiter lists and search pass false.
     */
    public static RequestParams getTokenParams(boolean need_token) {
        RequestParams params = new RequestParams();
        params.setHeader("FL_CUSTOMER_APP_VERSION", Tools.getVersion(JccApp.getInstance()));
        if (GlobalCacheUtils.getGlobalToken() != null && need_token) {
            params.setHeader("Authorization", "Bearer " +
                    GlobalCacheUtils.getGlobalToken().token);
        }
        // Latitude comes first, joined by an underscore: a latitude of 31.23 and a longitude of
        // 121.47 give the header value 31.23_121.47.
        params.setHeader("FL_LAT_LNG", Session.getInstance().getLatitude() + "_" + Session.getInstance().getLongitude());
        return params;
    }

    /**
     * A null obj means the body did not parse (see changeGsonToBean), so a fixed
     * connection-failure text stands in for the server's error field.
     */
    public static <T> String getError(Obj obj) {
        return obj == null ? "服务器无法连接或故障，请稍候再试!" : obj.error;
    }

    /**
     * Reports a waiter: {waiter_id} is filled into the URL and the reporter and reason go in the
     * body. The handler gets REPORT_JS_INFO on code 0. On a bad code or an unparsable body it gets
     * REPORT_JS_INFO_ERROR instead. A transport failure only shows a toast and sends the handler
     * nothing.
     */
    public static void postReportJsInfo(final Context context, String waiter_id, String reporter_id, String reason, final Handler handler) {
        String url = Urls.post_report_js_info.replace("{waiter_id}", waiter_id);
        http = new HttpUtils(Tools.getUserAgentString());
        RequestParams params = getTokenParams(true);
        params.addBodyParameter("reporter_id", reporter_id);
        params.addBodyParameter("reason", reason);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                Obj obj = changeGsonToBean(responseInfo.result.toString(), Obj.class);
                if (obj != null && obj.code == 0) {
                    handler.sendEmptyMessage(REPORT_JS_INFO);
                } else {
                    // The error text travels in a Bundle under error_str. It is the server's error
                    // field, or the fallback text when the body could not be parsed.
                    Message msg = Message.obtain();
                    msg.what = REPORT_JS_INFO_ERROR;
                    Bundle bundle = new Bundle();
                    bundle.putString("error_str", getError(obj));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Reports the session position for the cached customer and stores the server's geo settings in
     * Global. A cached token is a precondition, because its mid fills {customer_id}. Server errors
     * and transport failures are shown as toasts; justPostGeo is the same request without any of
     * them.
     */
    public static void postGeo(final Context context) {
        String url = Urls.post_geo;
        url = url.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid);
        SharedPreferences pre = LoginActivity.instance.getSharedPreferences("mibezo", LoginActivity.instance.MODE_PRIVATE);

        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        RequestParams params = getTokenParams(true);
        // Read once into finals so that the position written to Global on success is exactly the
        // one sent, even if Session moves while the request is in flight.
        final double lng = Session.getInstance().getLongitude(), lat = Session.getInstance().getLatitude();
        params.addBodyParameter("lng", "" + lng);
        params.addBodyParameter("lat", "" + lat);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {


            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                GeoData obj = changeGsonToBean(responseInfo.result.toString(), GeoData.class);
                if (obj != null && obj.code == 0) {
                    // Both limits come from the server on every report, so changing them
                    // server-side takes effect after the next successful post.
                    Global.geo_max_ignorable_distance = obj.data.max_ignorable_distance;
                    Global.geo_check_time_interval = obj.data.check_time_interval;
                    // GeoService measures the next move from the position just reported.
                    Global.latitude = lat;
                    Global.longitude = lng;
                } else {
                    Utils.showToast(JccApp.getInstance(), getError(obj).toString());

                }

            }


            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Same request and same Global updates as postGeo, but takes no Context and reports nothing. A
     * bad code, an unparsable body or a transport failure is dropped, so it can run where no
     * screen is available. It still needs a cached token for mid.
     */
    public static void justPostGeo() {
        String url = Urls.post_geo;
        url = url.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid);

        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        RequestParams params = getTokenParams(true);
        final double lng = Session.getInstance().getLongitude(), lat = Session.getInstance().getLatitude();
        params.addBodyParameter("lng", "" + lng);
        params.addBodyParameter("lat", "" + lat);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {


            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                GeoData obj = changeGsonToBean(responseInfo.result.toString(), GeoData.class);
                if (obj != null && obj.code == 0) {
                    Global.geo_max_ignorable_distance = obj.data.max_ignorable_distance;
                    Global.geo_check_time_interval = obj.data.check_time_interval;
                    Global.latitude = lat;
                    Global.longitude = lng;
                }

            }


            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * Fetches the banners for Global.city without a token. BANNER carries the parsed BannerData; a
     * bad code becomes a toast and the handler hears nothing.
     */
    public static void getBanner(final Context context, final Handler handler) {
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(false);
        params.addQueryStringParameter("city_id", Global.city);

        http.send(HttpRequest.HttpMethod.GET, Urls.get_banner, params, new RequestCallBack<Object>() {


            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                BannerData obj = changeGsonToBean(responseInfo.result.toString(), BannerData.class);
                if (obj != null && obj.code == 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = BANNER;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                } else {
                    Utils.showToast(JccApp.getInstance(), getError(obj).toString());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Logs in by mobile plus either a password or an SMS code. On code 0 it caches the token, then
     * starts the account fetch, the geo report and the first heartbeat. The spinner shown in
     * onStart is hidden on both success and failure.
     */
    public static void login(final Context context, final String mobile, final String password, final boolean isPasswordORCode) {
        String url = Urls.post_login;
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);

        RequestParams params = getTokenParams(false);
        params.addBodyParameter("mobile", mobile);
        // The single credential argument is posted as password when isPasswordORCode is true and
        // as verify_code otherwise. For example, a false flag with 1234 posts verify_code=1234.
        if (isPasswordORCode) {
            params.addBodyParameter("password", password);
        } else {
            params.addBodyParameter("verify_code", password);
        }
        params.addBodyParameter("channel_name", Tools.getInstallChannel());
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(context);
            }


            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                TokenData obj = changeGsonToBean(responseInfo.result.toString(), TokenData.class);
                if (obj != null && obj.code == 0) {
                    Global.isPasswordORCode = isPasswordORCode;
                    // The token must be cached before the calls below, because getAccountInfo,
                    // postGeo and postHeartbeat read mid and the bearer token back from
                    // GlobalCacheUtils rather than from obj.
                    LocalCache.putGlobalToken(gson.toJson(obj.data));
                    // Logging in with a different mobile than the one saved in Session wipes the
                    // city preferences. Logging in again with the same number keeps them.
                    if (!mobile.equals(Session.getInstance().getUserInfo()[0])) {
                        SharedPreferences pre = context.getSharedPreferences("city", Context.MODE_PRIVATE);
                        pre.edit().clear().commit();
                    }
                    // Only the mobile is kept; the password or verify code typed is not stored.
                    Session.getInstance().saveUserInfo(mobile, password);
                    // This overload finishes its context as a LoginActivity on success, so login
                    // has to be called from a LoginActivity.
                    getAccountInfo(context, GlobalCacheUtils.getGlobalToken().mid, GlobalCacheUtils.getGlobalToken().token);

                    // The geo report and the first heartbeat go out at once, alongside the account
                    // fetch. None of the three waits for another.
                    postGeo(context);
                    postHeartbeat(context, obj.data.mid);
                } else {
                    JcUtil.showToast(context, getError(obj).toString());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
                CustomProgress.getInstance().hideProgress();
            }
        });

    }

    /**
     * 注册成功后用新帐号登录: 缓存 token 和用户, 然后向 handler 发送 REGISTER_LOGIN
     */
    public static void registerLogin(final Context context, final String mobile, final String password, final Handler handler) {
        // Unlike login, no spinner is shown and the password path is always used, which is why
        // Global.isPasswordORCode is forced to true.
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        RequestParams params = getTokenParams(false);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("password", password);
        params.addBodyParameter("channel_name", Tools.getInstallChannel());
        http.send(HttpRequest.HttpMethod.POST, Urls.post_login, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                TokenData obj = changeGsonToBean(responseInfo.result.toString(), TokenData.class);
                if (obj == null || obj.code != 0) {
                    JcUtil.showToast(context, getError(obj).toString());
                    return;
                }
                Global.isPasswordORCode = true;
                LocalCache.putGlobalToken(gson.toJson(obj.data));
                Session.getInstance().saveUserInfo(mobile, password);
                // The customer record is fetched with the token just cached. REGISTER_LOGIN is
                // sent only after the record is in LocalCache. A failure at either step shows a
                // toast and the handler is never told.
                String url = Urls.get_customersByCustomerId.replace("{customer_id}", obj.data.mid);
                new HttpUtils(Tools.getUserAgentString()).send(HttpRequest.HttpMethod.GET, url, getTokenParams(true), new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        UserData user = changeGsonToBean(responseInfo.result.toString(), UserData.class);
                        if (user != null && user.code == 0) {
                            LocalCache.putGlobalUser(gson.toJson(user.data));
                            handler.sendEmptyMessage(REGISTER_LOGIN);
                        } else {
                            JcUtil.showToast(context, getError(user).toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
                    }
                });
                // These start right after the nested fetch is queued, not after it completes. They
                // rely on the token cached above.
                postGeo(context);
                postHeartbeat(context, obj.data.mid);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Post-login step: caches the customer record, routes by passport_state and closes the login
     * screen. context must be the LoginActivity, since it is cast and finished. On a transport
     * failure the login screen stays open with a toast. On a non-zero code it stays open with no
     * message.
     */
    public static void getAccountInfo(final Context context, String mid, String token) {
        http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(true);
        String baseUrl = Urls.get_customersByCustomerId;
        baseUrl = baseUrl.replace("{customer_id}", mid);
        http.send(HttpRequest.HttpMethod.GET, baseUrl, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                UserData obj = changeGsonToBean(responseInfo.result.toString(), UserData.class);
                if (obj != null && obj.code == 0) {
                    LocalCache.putGlobalUser(gson.toJson(obj.data));
                    // A passport_state of register sends the user to AddInfo1Activity, deferring
                    // LoginManager.afterLogin and the chat login. Any other state runs both here.
                    // Either way the LoginActivity is finished.
                    if (GlobalCacheUtils.getGlobalUser().passport_state.equals("register")) {
                        Intent i = new Intent(context, AddInfo1Activity.class);
                        context.startActivity(i);
                    } else {
                        LoginManager.afterLogin();
                        loginHX();

                    }
                    ((LoginActivity) context).finish();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });

    }


    /**
     * Refresh-only variant: it caches the customer record on code 0 and does nothing else. It
     * neither navigates nor casts context, so any screen may call it. A non-zero code is dropped
     * silently.
     */
    public static void getAccountInfo(final Context context, String mid, String token, final boolean isJustGet) {
        http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(true);
        String baseUrl = Urls.get_customersByCustomerId;
        baseUrl = baseUrl.replace("{customer_id}", mid);
        http.send(HttpRequest.HttpMethod.GET, baseUrl, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                UserData obj = changeGsonToBean(responseInfo.result.toString(), UserData.class);
                if (obj != null && obj.code == 0) {
                    LocalCache.putGlobalUser(gson.toJson(obj.data));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });

    }

    /**
     * Logs in to the chat service with the account carried inside the cached token. The app key is
     * set first because it comes from the same token. On success loadAllConversations is called.
     * Failure is only logged, so the rest of the app carries on without chat.
     */
    public static void loginHX() {
        EMChatConfig.getInstance().APPKEY = GlobalCacheUtils.getGlobalToken().chat.appkey;
        EMChatManager.getInstance().login(
                GlobalCacheUtils.getGlobalToken().chat.username,
                GlobalCacheUtils.getGlobalToken().chat.password,
                new EMCallBack() {//回调
                    @Override
                    public void onSuccess() {

                        Logger.d("main", "登陆聊天服务器成功！");

                        EMChatManager.getInstance().loadAllConversations();

                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    // 登陆失败
                    @Override
                    public void onError(int code, String message) {
                        Logger.d("main", "登陆聊天服务器失败！");
                    }
                });
    }

    /**
     * Sends one heartbeat for the cached customer and keeps Global.heartBeat current. The first
     * success while Global.isStopHeartBeat is true also starts the repeating Timer and GeoService.
     * Later calls, including the ones the Timer makes, only refresh Global.heartBeat. A non-200
     * status, a bad code or a transport failure is ignored.
     */
    public static void postHeartbeat(final Context context, final String mid) {
        // a tick already queued when the session ended finds no token
        if (GlobalCacheUtils.getGlobalToken() == null)
            return;
        String url = Urls.post_heartbeat;
        url = url.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid);
        http = new HttpUtils(Tools.getUserAgentString());
        RequestParams params = getTokenParams(true);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (responseInfo.statusCode == 200) {
                    HeartbeatData obj = changeGsonToBean(responseInfo.result.toString(), HeartbeatData.class);
                    if (obj != null && obj.code == 0) {
                        Global.heartBeat = obj.data;
                        if (GlobalCacheUtils.getGlobalToken() != null) {
                            if (Global.isStopHeartBeat) {
                                // Each tick runs postHeartbeat on the UI thread of the Activity
                                // this call was given, so that first context must be an Activity.
                                // The tick passes the application context, and because the flag
                                // below is already false, those repeat calls do not start another
                                // timer.
                                task = new TimerTask() {
                                    @Override
                                    public void run() {


                                        ((Activity) context).runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                postHeartbeat(JccApp.getInstance(), mid);
                                            }
                                        });
                                    }

                                };
                                timer = new Timer();
                                // The first tick comes after 1 second, then every time_interval
                                // seconds as sent by the server. For example, "30" gives a period
                                // of 30 * 1000 = 30000 ms.
                                timer.schedule(task, 1000, Long.parseLong(obj.data.time_interval) * 1000);
                                // the position reports run alongside the heartbeat
                                context.startService(new Intent(context, GeoService.class));
                            }
                            // Cleared on every successful heartbeat made while a token is cached,
                            // whether or not this call started the timer.
                            Global.isStopHeartBeat = false;
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }

    /**
     * Sends DELETE to the order URL the caller built, with a spinner. context must be an
     * OrderActivity. On code 0 the screen's isDelete flag is set through OrderActivity.instance,
     * and the screen reloads via request(true).
     */
    public static void deleteOrder(final Context context, String url, final Handler handler) {
        http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(true);
        http.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(context);


            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {

                if (responseInfo.statusCode == 200) {
                    CustomProgress.getInstance().hideProgress();
                    Data obj = changeGsonToBean(responseInfo.result.toString(), Data.class);
                    if (obj != null && obj.code == 0) {

                        Utils.showToast(JccApp.getInstance(), "删除成功");
                        OrderActivity.instance.isDelete = true;
                        ((OrderActivity) context).request(true);

                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(obj).toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Cancels an order: posts booked_state=cancel with the session position to the caller's URL.
     * On code 0 the list in OrderActivity.instance reloads and the calling screen is finished, so
     * both OrderActivity.instance and an Activity context are required.
     */
    public static void cancelOrder(final Context context, String url) {
        http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(true);
        params.addBodyParameter("booked_state", "cancel");
        params.addBodyParameter("lat", "" + Session.getInstance().getLatitude());
        params.addBodyParameter("lng", "" + Session.getInstance().getLongitude());
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(context);


            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {

                if (responseInfo.statusCode == 200) {
                    CustomProgress.getInstance().hideProgress();
                    Data obj = changeGsonToBean(responseInfo.result.toString(), Data.class);
                    if (obj != null && obj.code == 0) {
                        Utils.showToast(JccApp.getInstance(), "取消成功");
                        OrderActivity.instance.request(true);
                        ((Activity) context).finish();
                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(obj).toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Requests an SMS verification code for a customer mobile. sms_type is reset_password when
     * isForPasswordRegister is true and register otherwise. The spinner is hidden before the
     * status is checked.
     */
    public static void sendSMS(boolean isForPasswordRegister, String mobile, final Context context, final Handler handler) {
        http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(false);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("passport_type", "customer");
        if (isForPasswordRegister) {
            params.addBodyParameter("sms_type", "reset_password");
        } else if (!isForPasswordRegister) {
            params.addBodyParameter("sms_type", "register");
        }
        http.send(HttpRequest.HttpMethod.POST, Urls.post_verify_codes, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(context);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                if (responseInfo.statusCode == 200) {
                    CodeData obj = changeGsonToBean(responseInfo.result.toString(), CodeData.class);
                    if (obj != null && obj.code == 0) {
                        Message msg = handler.obtainMessage();
                        msg.what = SEND_SMS;
                        // msg.obj is the verify_code exactly as the server returned it in the
                        // reply.
                        msg.obj = obj.data.verify_code;
                        handler.sendMessage(msg);
                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(obj));
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Posts the mobile, password and verify code to the url the caller chose. Code 0 sends an
     * empty REGISTER, and logging in is left to the caller, for example through registerLogin.
     */
    public static void register(final Context context, String url, final String mobile, String password, String inviteCode, String verifyCode, boolean isForPassword, final Handler handler) {
        http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(false);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("password", password);
        params.addBodyParameter("verify_code", verifyCode);
        // invite_code is sent only when isForPassword is false, that is, when creating an account
        // rather than resetting a password.
        if (!isForPassword) {
            params.addBodyParameter("invite_code", inviteCode);
        }
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(context);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                Obj result = changeGsonToBean(responseInfo.result.toString(), Obj.class);
                if (result != null && result.code == 0) {
                    handler.sendEmptyMessage(REGISTER);

                } else {
                    Utils.showToast(JccApp.getInstance(), getError(result));
                }

            }


            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Saves nickname, gender and year for the cached customer. On code 0 it caches the returned
     * record and opens AddInfo2Activity. A bad code shows a toast on context.
     */
    public static void postAccountInfo(final Context context, String nickname, int genderOn, String year) {
        String url = Urls.post_customers;
        url = url.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid);
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        RequestParams params = getTokenParams(true);
        params.addBodyParameter("nickname", nickname);
        // Only 0 maps to male. Any other value, for example 1 or 2, is sent as female.
        params.addBodyParameter("gender", genderOn == 0 ? "male" : "female");
        params.addBodyParameter("year", year);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {

                if (responseInfo.statusCode == 200) {
                    UserData obj = changeGsonToBean(responseInfo.result.toString(), UserData.class);
                    if (obj != null && obj.code == 0) {
                        LocalCache.putGlobalUser(gson.toJson(obj.data));

                        Intent i = new Intent(context, AddInfo2Activity.class);
                        context.startActivity(i);
                    } else {
                        JcUtil.showToast(context, getError(obj));
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Uploads the file as the avatar field for the cached customer. On code 0 the local file is
     * deleted, the account is re-fetched and both setup screens are finished. context must be the
     * AddInfo2Activity, and AddInfo1Activity.instance must still be set.
     */
    public static void postAvatar(final Context context, final File file) {
        String url = Urls.post_avatar;
        url = url.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid);
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        RequestParams params = getTokenParams(true);
        params.addBodyParameter("avatar", file);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {

                if (responseInfo.statusCode == 200) {
                    Data obj = changeGsonToBean(responseInfo.result.toString(), Data.class);
                    if (obj != null && obj.code == 0) {
                        if (file.exists()) {
                            file.delete();
                        }
                        // LoginActivity.instance is passed because this overload finishes its
                        // context as a LoginActivity. For a passport_state other than register, it
                        // also runs afterLogin and the chat login.
                        getAccountInfo(LoginActivity.instance, GlobalCacheUtils.getGlobalToken().mid, GlobalCacheUtils.getGlobalToken().token);
                        ((AddInfo2Activity) context).finish();
                        AddInfo1Activity.instance.finish();
                    } else {
                        JcUtil.showToast(JccApp.getInstance(), getError(obj));
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Fetches promotions for Global.city without a token, behind a spinner. PROMO carries the
     * PromoListData.
     */
    public static void queryPromo(final Context context, final Handler handler) {
        http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(false);
        params.addQueryStringParameter("city_id", Global.city);
        // The query position is fixed at 0,0 and version_id at 1. The real session position still
        // travels in the FL_LAT_LNG header.
        params.addQueryStringParameter("lat", "0");
        params.addQueryStringParameter("lng", "0");
        params.addQueryStringParameter("version_id", "1");
        http.send(HttpRequest.HttpMethod.GET, Urls.get_promo, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(context);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                PromoListData obj = changeGsonToBean(responseInfo.result.toString(), PromoListData.class);
                if (obj != null && obj.code == 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = PROMO;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                } else {
                    Utils.showToast(JccApp.getInstance(), getError(obj));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Looks up chat profile data for the users value, sent as one query parameter, with the token
     * attached. HUANXIN_USER carries the HxData. No spinner is shown.
     */
    @SuppressLint("NewApi")
    public static void getChatUserInfo(final Context context, final Handler handler, String users) {
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(true);
        params.addQueryStringParameter("users", users);
        http.send(HttpRequest.HttpMethod.GET, Urls.get_chatUserInfo, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {

                HxData obj = changeGsonToBean(responseInfo.result.toString(), HxData.class);
                if (obj != null && obj.code == 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = HUANXIN_USER;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                } else {
                    Utils.showToast(JccApp.getInstance(), getError(obj).toString());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));

            }
        });
    }

    /**
     * Returns a page of waiters for the JsFragment lists at a position the caller chooses.
     * orderby, gender and genre filters are added only when not null.
     */
    public static void getJsListInfo(final Context context, final Handler handler, final int page, String gender, String type, String orderby, String genre_id, final String sort_type, String lat, String lng) {
        // The query uses the lat and lng passed in, not the session position, while the header
        // still carries the session position. Filters are added only when non-null, and the
        // results feed the static lists in JsFragment.
        http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(false);
        params.addQueryStringParameter("lat", lat);
        params.addQueryStringParameter("lng", lng);


        params.addQueryStringParameter("city_id", Global.city);
        params.addQueryStringParameter("page", page + "");
        if (orderby != null)
            params.addQueryStringParameter("orderby", orderby);
        if (gender != null)
            params.addQueryStringParameter("gender", gender);
        if (genre_id != null)
            params.addQueryStringParameter("genre_id", genre_id);
        http.send(HttpRequest.HttpMethod.GET, Urls.get_waiters, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                // The target list is emptied in onStart, before any reply arrives, so a failed
                // first page leaves it empty. Later pages only append.
                if (page == 1) {
                    CustomProgress.getInstance().showProgress(context);
                    if ("hot".equals(sort_type)) {
                        JsFragment.listData_hot.clear();
                    } else if ("good_rate".equals(sort_type)) {
                        JsFragment.listData_good.clear();
                    } else if (!"liveness".equals(sort_type)) {// liveness results are stored in no list
                        JsFragment.listData_distance.clear();
                    }
                }


            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                SearchData obj = changeGsonToBean(responseInfo.result.toString(), SearchData.class);
                if (obj != null && obj.code == 0) {
                    // liveness results are counted in the message below but stored in no list,
                    // matching onStart.
                    if (!"liveness".equals(sort_type)) {
                        if ("hot".equals(sort_type)) {
                            for (Js js : obj.data.list) {
                                JsFragment.listData_hot.add(js);
                            }
                        } else if ("good_rate".equals(sort_type)) {
                            for (Js js : obj.data.list) {
                                JsFragment.listData_good.add(js);
                            }
                        } else {
                            for (Js js : obj.data.list) {
                                JsFragment.listData_distance.add(js);
                            }
                        }
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = JSINFO;
                    // msg.obj is the Integer size of this page, for example 0 when the server
                    // returned no rows, which lets the caller tell that paging has run out.
                    msg.obj = obj.data.list.size();
                    handler.sendMessage(msg);

                } else {
                    Utils.showToast(JccApp.getInstance(), getError(obj));
                }
            }


            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Variant for RecommendedJsListFragment that queries at the session position and can add
     * is_recommended. Unlike the other overload, liveness and all each get their own list.
     * Anything unmatched, null included, falls back to listData_distance.
     */
    public static void getJsListInfo(final Context context, final Handler handler, final int page, String gender, String type, String orderby, String genre_id, final String sort_type, String is_recommended) {
        http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(false);
        params.addQueryStringParameter("lat", "" + Session.getInstance().getLatitude());
        params.addQueryStringParameter("lng", "" + Session.getInstance().getLongitude());


        params.addQueryStringParameter("city_id", Global.city);
        params.addQueryStringParameter("page", page + "");


        if (orderby != null)
            params.addQueryStringParameter("orderby", orderby);
        if (gender != null)
            params.addQueryStringParameter("gender", gender);
        if (genre_id != null)
            params.addQueryStringParameter("genre_id", genre_id);

        if (is_recommended != null) {
            params.addQueryStringParameter("is_recommended", is_recommended);
        }
        http.send(HttpRequest.HttpMethod.GET, Urls.get_waiters, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                if (page == 1) {
                    CustomProgress.getInstance().showProgress(context);

                    // Page 1 clears the list chosen by this ladder, and onSuccess appends using
                    // the same ladder, so the two must keep matching branches.
                    if ("all".equals(sort_type)) {
                        RecommendedJsListFragment.listData_all.clear();
                    } else if ("liveness".equals(sort_type)) {
                        RecommendedJsListFragment.listData_liveness.clear();
                    } else if ("hot".equals(sort_type)) {
                        RecommendedJsListFragment.listData_hot.clear();
                    } else if ("good_rate".equals(sort_type)) {
                        RecommendedJsListFragment.listData_good.clear();
                    } else {
                        RecommendedJsListFragment.listData_distance.clear();
                    }
                }


            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                SearchData obj = changeGsonToBean(responseInfo.result.toString(), SearchData.class);
                if (obj != null && obj.code == 0) {
                    if ("all".equals(sort_type)) {
                        for (Js js : obj.data.list) {
                            RecommendedJsListFragment.listData_all.add(js);
                        }
                    } else if ("liveness".equals(sort_type)) {
                        for (Js js : obj.data.list) {
                            RecommendedJsListFragment.listData_liveness.add(js);
                        }
                    } else if ("hot".equals(sort_type)) {
                        for (Js js : obj.data.list) {
                            RecommendedJsListFragment.listData_hot.add(js);
                        }
                    } else if ("good_rate".equals(sort_type)) {
                        for (Js js : obj.data.list) {
                            RecommendedJsListFragment.listData_good.add(js);
                        }
                    } else {
                        for (Js js : obj.data.list) {
                            RecommendedJsListFragment.listData_distance.add(js);
                        }
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = JSINFO;
                    msg.obj = obj.data.list.size();
                    handler.sendMessage(msg);

                } else {
                    Utils.showToast(JccApp.getInstance(), getError(obj));
                }
            }


            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }


    /**
     * Asks whether the cached customer follows the waiter id. QUERY_IS_FOLLOW carries the
     * FollowingData. The client's cache expiry is 0 here instead of cacheTime.
     */
    public static void queryIsfollow(final Context context, String id, final Handler mHandler) {
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        httpUtils.configCurrentHttpCacheExpiry(0);
        // Both placeholders are filled, and {customer_id} comes from the cached token, so a token
        // must exist before calling.
        String url = Urls.get_isfollowing.replace("{waiter_id}", id).replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid);
        RequestParams tokenParams = getTokenParams(true);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, tokenParams, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        if (responseInfo.statusCode == 200) {
                            FollowingData result = changeGsonToBean(responseInfo.result.toString(), FollowingData.class);
                            if (result != null && result.code == 0) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = QUERY_IS_FOLLOW;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            } else {
                                Utils.showToast(JccApp.getInstance(), getError(result).toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
                    }
                }

        );
    }

    /**
     * Pages a waiter's comments from a caller-built url, sending start as the page number and no
     * token. WAITER_COMMENT carries the CommentListData.
     */
    public static void getWaiterComments(final Context context, String url, final Handler mHandler, final int start) {
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        httpUtils.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(false);
        params.addQueryStringParameter("page", start + "");
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                // Only page 1 shows the spinner, but hideProgress still runs on every success and
                // failure.
                if (start == 1)
                    CustomProgress.getInstance().showProgress(context);

            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                if (responseInfo.statusCode == 200) {
                    CommentListData result = changeGsonToBean(responseInfo.result.toString(), CommentListData.class);
                    if (result != null && result.code == 0) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = WAITER_COMMENT;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(result).toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Posts a comment report to the caller's url with the standard headers. Code 0 shows a success
     * toast, and no handler is involved.
     */
    public static void postReportCommentInfo(final Context context, String url, String id, String order_id, String comment_id) {
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        httpUtils.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(true);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(context);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                if (responseInfo.statusCode == 200) {
                    CommentListData obj = changeGsonToBean(responseInfo.result.toString(), CommentListData.class);
                    if (obj != null && obj.code == 0) {
                        Utils.showToast(JccApp.getInstance(), "举报成功");
                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(obj).toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });

    }

    /**
     * Same flow, but the body names the reporter, taken from the cached token's mid, and the
     * reason. A cached token is therefore required.
     */
    public static void postReportCommentInfo_new(final Context context, String url, String id, String order_id, String comment_id, String reason) {
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        httpUtils.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(true);
        params.addBodyParameter("reporter_id", GlobalCacheUtils.getGlobalToken().mid);
        params.addBodyParameter("reason", reason);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(context);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                if (responseInfo.statusCode == 200) {
                    CommentListData obj = changeGsonToBean(responseInfo.result.toString(), CommentListData.class);
                    if (obj != null && obj.code == 0) {
                        Utils.showToast(JccApp.getInstance(), "举报成功");
                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(obj).toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });

    }


    /**
     * Searches waiters by address keyword and pages the results into the SearchJsFragment list
     * that matches sort_type. Nothing here clears those lists; it only appends to them.
     */
    public static void getSearchJs(final Context context, String key, final Handler handler, final String sort_type, final int page) {
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        httpUtils.configCurrentHttpCacheExpiry(10);
        RequestParams tokenParams = getTokenParams(false);
        tokenParams.addQueryStringParameter("lat", "" + Session.getInstance().getLatitude());
        tokenParams.addQueryStringParameter("lng", "" + Session.getInstance().getLongitude());
        // sort_type selects the server order: liveness maps to last_active_time, hot to
        // book_times, good_rate to fav_rate, and anything else to distance.
        if ("liveness".equals(sort_type)) tokenParams.addQueryStringParameter("orderby", "last_active_time");
        else if ("hot".equals(sort_type)) tokenParams.addQueryStringParameter("orderby", "book_times");
        else if ("good_rate".equals(sort_type)) tokenParams.addQueryStringParameter("orderby", "fav_rate");
        else tokenParams.addQueryStringParameter("orderby", "distance");

        // The key is sent with a prefix: a key of abc becomes keyword=address:abc.
        tokenParams.addQueryStringParameter("keyword", "address:" + key);

        tokenParams.addQueryStringParameter("page", page + "");

        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.get_SearchWaiters, tokenParams, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                if (page == 1)
                    CustomProgress.getInstance().showProgress(context);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                if (responseInfo.statusCode == 200) {
                    SearchData searchData = changeGsonToBean(responseInfo.result.toString(), SearchData.class);
                    if (searchData != null && searchData.code == 0) {
                        // Only the four named sort types store results and notify. A sort_type
                        // such as null is still queried by distance, but its rows are kept nowhere
                        // and no JSINFO is sent.
                        if ("liveness".equals(sort_type)) {
                            for (Js js : searchData.data.list) {
                                SearchJsFragment.listData_liveness.add(js);
                            }
                            Message msg = handler.obtainMessage();
                            msg.obj = sort_type;
                            msg.what = JSINFO;
                            // Unlike getJsListInfo, msg.obj carries the sort_type string here and
                            // the page size goes in arg1.
                            msg.arg1 = searchData.data.list.size();
                            handler.sendMessage(msg);
                        } else if ("hot".equals(sort_type)) {
                            for (Js js : searchData.data.list) {
                                SearchJsFragment.listData_hot.add(js);
                            }
                            Message msg = handler.obtainMessage();
                            msg.obj = sort_type;
                            msg.what = JSINFO;
                            msg.arg1 = searchData.data.list.size();
                            handler.sendMessage(msg);
                        } else if ("good_rate".equals(sort_type)) {
                            for (Js js : searchData.data.list) {
                                SearchJsFragment.listData_good.add(js);
                            }
                            Message msg = handler.obtainMessage();
                            msg.obj = sort_type;
                            msg.what = JSINFO;
                            msg.arg1 = searchData.data.list.size();
                            handler.sendMessage(msg);
                        } else if ("distance".equals(sort_type)) {
                            for (Js js : searchData.data.list) {
                                SearchJsFragment.listData_distance.add(js);
                            }
                            Message msg = handler.obtainMessage();
                            msg.obj = sort_type;
                            msg.what = JSINFO;
                            msg.arg1 = searchData.data.list.size();
                            handler.sendMessage(msg);
                        }
                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(searchData).toString());
                    }

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();

                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));

            }
        });
    }

    /**
     * Pages the followed waiters from a caller-built url with the token. FOLLOW_DATA carries the
     * FollowWaiterData. Only page 1 shows the spinner.
     */
    public static void getFollowingJs(final Context context, String url, final Handler handler, final int page) {
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        httpUtils.configCurrentHttpCacheExpiry(10);
        RequestParams tokenParams = getTokenParams(true);
        tokenParams.addQueryStringParameter("page", page + "");
        httpUtils.send(HttpRequest.HttpMethod.GET, url, tokenParams, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                if (page == 1)
                    CustomProgress.getInstance().showProgress(context);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                if (responseInfo.statusCode == 200) {
                    FollowWaiterData result = changeGsonToBean(responseInfo.result.toString(), FollowWaiterData.class);
                    if (result != null && result.code == 0) {
                        Message msg = handler.obtainMessage();
                        msg.obj = result;
                        msg.what = FOLLOW_DATA;
                        handler.sendMessage(msg);

                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(result).toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();

                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Fetches the number of followed waiters with the token. FOLLOW_COUNT carries the
     * FollowingsCountData. No spinner is shown for this request.
     */
    public static void getFollowingJsCount(final Context context, String url, final Handler handler) {
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        httpUtils.configCurrentHttpCacheExpiry(10);
        RequestParams tokenParams = getTokenParams(true);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, tokenParams, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (responseInfo.statusCode == 200) {
                    FollowingsCountData result = changeGsonToBean(responseInfo.result.toString(), FollowingsCountData.class);
                    if (result != null && result.code == 0) {
                        Message msg = handler.obtainMessage();
                        msg.obj = result;
                        msg.what = FOLLOW_COUNT;
                        handler.sendMessage(msg);

                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(result).toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();

                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Fetches a customer record from the caller's url and hands it over as ACCOUNT_DATA. Unlike
     * getAccountInfo, it leaves LocalCache untouched.
     */
    public static void getCustomersInfo(final Context context, String url, final Handler handler) {
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        httpUtils.configCurrentHttpCacheExpiry(10);
        RequestParams tokenParams = getTokenParams(true);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, tokenParams, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(context);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                if (responseInfo.statusCode == 200) {
                    UserData result = changeGsonToBean(responseInfo.result.toString(), UserData.class);
                    if (result != null && result.code == 0) {
                        Message msg = handler.obtainMessage();
                        msg.obj = result;
                        msg.what = ACCOUNT_DATA;
                        handler.sendMessage(msg);

                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(result).toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();

                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }

    /**
     * Fetches one order of the cached customer, filling both {customer_id} and {order_id}.
     * ORDER_DETAIL_DATA carries the OrderDetailData.
     */
    public static void getOrderInfo(final Context context, String order_id, final Handler handler) {
        String url = Urls.get_orderInfo.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid).replace("{order_id}", order_id);
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        httpUtils.configCurrentHttpCacheExpiry(10);
        RequestParams tokenParams = getTokenParams(true);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, tokenParams, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(context);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                if (responseInfo.statusCode == 200) {
                    OrderDetailData result = changeGsonToBean(responseInfo.result.toString(), OrderDetailData.class);
                    if (result != null && result.code == 0) {
                        Message msg = handler.obtainMessage();
                        msg.obj = result;
                        msg.what = ORDER_DETAIL_DATA;
                        handler.sendMessage(msg);

                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(result).toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();

                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }


    /**
     * Fetches one waiter's details with the token attached. JS_INFO_DATA carries the JsData. No
     * spinner is shown.
     */
    public static void getWaiterInfo(final Context context, String id, final Handler handler) {
        String url = Urls.get_waitersInfo.replace("{waiter_id}", id);
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        httpUtils.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams tokenParams = getTokenParams(true);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, tokenParams, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        if (responseInfo.statusCode == 200) {
                            JsData jsData = changeGsonToBean(responseInfo.result.toString(), JsData.class);
                            if (jsData != null && jsData.code == 0) {
                                Message msg = handler.obtainMessage();
                                msg.what = JS_INFO_DATA;
                                msg.obj = jsData;
                                handler.sendMessage(msg);

                            } else {
                                Utils.showToast(JccApp.getInstance(), getError(jsData).toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
                    }
                }

        );
    }


    /**
     * Fetches a waiter's order count. JS_ORDER_COUNT carries the WaiterCountData only when code is
     * 0. A bad code or a transport failure sends nothing and shows nothing.
     */
    public static void queryWaiterCount(final Context context, String id, final Handler handler) {
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(10);
        String url = Urls.getWaiterCount.replace("{waiter_id}", id);
        // With null params, none of the getTokenParams headers go out: no version, no token and no
        // position.
        http.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {

                Gson gson = new Gson();
                // Parsed directly rather than through changeGsonToBean, so a malformed body raises
                // from Gson here instead of becoming a toast.
                WaiterCountData result = gson.fromJson(responseInfo.result.toString(), WaiterCountData.class);
                if (result.code == 0) {
                    Message msg = handler.obtainMessage();
                    msg.obj = result;
                    msg.what = JS_ORDER_COUNT;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }

        });

    }


    /**
     * Refreshes the global city list and the "cityInfo" prefs, then sends the handler an empty message.
     */
    public static void getCityList(final Context context, final Handler handler) {
        // Sent with the token and from=customer. No spinner is shown, and transport failures are
        // silent.
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams tokenParams = getTokenParams(true);

        tokenParams.addQueryStringParameter("from", "customer");
        http.send(HttpRequest.HttpMethod.GET, Urls.get_city_list, tokenParams, new RequestCallBack<Object>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (responseInfo.statusCode == 200) {
                    AreaCitiesData data = changeGsonToBean(responseInfo.result.toString(), AreaCitiesData.class);
                    if (data != null && data.code == 0) {
                        // Global.areaCitiesList takes the server list even when it is empty or
                        // null. Only a non-empty list rewrites the cityInfo prefs, so an empty
                        // reply keeps the previous pairs.
                        Global.areaCitiesList = data.data.list;
                        if (data.data.list != null && data.data.list.size() > 0) {
                            // city id and name are stored in both directions
                            SharedPreferences sp = context.getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.clear();
                            for (int i = 0; i < data.data.list.size(); i++) {
                                // Each city is written twice: city_id 12 with name N gives the key
                                // "12" mapped to N and the key N mapped to "12", so either can be
                                // looked up from the other.
                                ed.putString(data.data.list.get(i).city_id + "", data.data.list.get(i).city_name);
                                ed.putString(data.data.list.get(i).city_name, data.data.list.get(i).city_id + "");
                            }

                            ed.commit();
                        }
                        // what 0 is sent on every code-0 reply, whether or not the list had
                        // entries.
                        handler.sendEmptyMessage(0);

                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(data).toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }


    /**
     * Asks which consultant chat account serves this customer for Global.city and the session
     * position. The cached token supplies mid, so it must exist.
     */
    public static void getConsultAccount(final Context context, final Handler handler) {
        String url = Urls.get_consult_account;
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        httpUtils.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams tokenParams = getTokenParams(true);

        tokenParams.addQueryStringParameter("from", "customer");
        tokenParams.addQueryStringParameter("mid", GlobalCacheUtils.getGlobalToken().mid);
        tokenParams.addQueryStringParameter("city_id", Global.city);
        tokenParams.addQueryStringParameter("lat", "" + Session.getInstance().getLatitude());
        tokenParams.addQueryStringParameter("lng", "" + Session.getInstance().getLongitude());

        httpUtils.send(HttpRequest.HttpMethod.GET, url, tokenParams, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        if (responseInfo.statusCode == 200) {
                            ConsultAccountData consultAccountData = changeGsonToBean(responseInfo.result.toString(), ConsultAccountData.class);
                            if (consultAccountData != null && consultAccountData.code == 0) {
                                // The chat username is added to Global.consultAccountLists on each
                                // success, before the handler gets CONSULT_ACCOUNT_DATA.
                                Global.consultAccountLists.add(consultAccountData.data.chat_username);
                                Message msg = handler.obtainMessage();
                                msg.what = CONSULT_ACCOUNT_DATA;
                                msg.obj = consultAccountData;
                                handler.sendMessage(msg);
                            } else {
                                Utils.showToast(JccApp.getInstance(), getError(consultAccountData).toString());
                            }
                        }

                    }


                    @Override
                    public void onFailure(HttpException e, String s) {
                        JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
                    }
                }

        );
    }

    /**
     * Refreshes the genre list behind a spinner. It sets Global.genresList, builds
     * Global.genresMap from id to name and rewrites the genreInfo prefs, then notifies the
     * handler.
     */
    public static void getGenreList(final Context context, final Handler handler) {

        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams tokenParams = getTokenParams(true);
        http.send(HttpRequest.HttpMethod.GET, Urls.get_genres, tokenParams, new RequestCallBack<Object>() {

            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(context);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                if (responseInfo.statusCode == 200) {
                    GenreData genreData = changeGsonToBean(responseInfo.result.toString(), GenreData.class);
                    if (genreData != null && genreData.code == 0) {
                        Global.genresList = genreData.data.list;
                        // The map is replaced, not merged, so genres the server no longer returns
                        // drop out of it.
                        Global.genresMap = new HashMap<>();
                        for (int i = 0; i < genreData.data.list.size(); i++) {
                            Global.genresMap.put(genreData.data.list.get(i).id, genreData.data.list.get(i).name);
                        }
                        if (genreData.data.list != null && genreData.data.list.size() > 0) {
                            SharedPreferences sp = context.getSharedPreferences("genreInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.clear();
                            for (int i = 0; i < genreData.data.list.size(); i++) {
                                // Same two-way layout as cityInfo: id to name and name to id in
                                // one file. It is rewritten only for a non-empty list.
                                ed.putString(genreData.data.list.get(i).id, genreData.data.list.get(i).name);
                                ed.putString(genreData.data.list.get(i).name, genreData.data.list.get(i).id);
                            }

                            ed.commit();
                        }

                        Message msg = handler.obtainMessage();
                        msg.obj = genreData;
                        // GENRE is the only message for a genre list and carries the GenreData.
                        msg.what = HttpConstantsID.GENRE;
                        handler.sendMessage(msg);

                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(genreData).toString());
                    }
                }
            }

            // Genre failures are silent and the handler gets nothing.
            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();

            }
        });
    }


    /**
     * Fetches the stores around lat and lon for the map without a token. No spinner is shown, and
     * transport failures are silent.
     */
    public static void getStoreInMapInfo(final Context context, final Handler handler, String lat, String lon, String gene_id) {
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams tokenParams = getTokenParams(false);

        // A gene_id of "-1" means no genre filter. Any other value, null included, is sent as
        // genre_id.
        if (!"-1".equals(gene_id)) {
            tokenParams.addQueryStringParameter("genre_id", gene_id);
        }
        tokenParams.addQueryStringParameter("lat", lat);
        tokenParams.addQueryStringParameter("lng", lon);
        http.send(HttpRequest.HttpMethod.GET, Urls.get_map_store, tokenParams, new RequestCallBack<Object>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (responseInfo.statusCode == 200) {
                    StoreInMapData storeData = changeGsonToBean(responseInfo.result.toString(), StoreInMapData.class);
                    if (storeData != null && storeData.code == 0) {
                        Message msg = handler.obtainMessage();
                        msg.obj = storeData;
                        // STORE_MAP carries the StoreInMapData for the map screen.
                        msg.what = HttpConstantsID.STORE_MAP;
                        handler.sendMessage(msg);

                    } else {

                        Utils.showToast(JccApp.getInstance(), getError(storeData).toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });


    }


    /**
     * Redeems an exchange code for the cached customer, with the session position in the body and
     * a spinner. A bad code shows the server's error as a toast.
     */
    public static void postVouchers(final Context mContext, final Handler handler, String code) {
        String url = Urls.post_vouchers.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid);
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        httpUtils.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(true);
        params.addBodyParameter("exchange_code", code);
        params.addBodyParameter("lat", "" + Session.getInstance().getLatitude());
        params.addBodyParameter("lng", "" + Session.getInstance().getLongitude());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(mContext);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                if (responseInfo.statusCode == 200) {
                    Obj obj = changeGsonToBean(responseInfo.result.toString(), Obj.class);
                    if (obj != null && obj.code == 0) {
                        Message msg = handler.obtainMessage();
                        msg.obj = obj;
                        // POST_VOUCHERS_SUCCESS carries the Obj returned after redeeming an exchange code.
                        msg.what = HttpConstantsID.POST_VOUCHERS_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(obj).toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(), getErrorString(mContext, e));
            }
        });

    }


    /**
     * Lists the cached customer's vouchers behind a spinner. order_id is added to the query only
     * when non-null, and a cached token must exist for {customer_id}.
     */
    public static void getVouchers(final Context mContext, final Handler mHandler, String order_id) {


        String url = Urls.get_vouchers.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid);
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams tokenParams = getTokenParams(true);
        if (order_id != null)
            tokenParams.addQueryStringParameter("order_id", order_id);
        http.send(HttpRequest.HttpMethod.GET, url, tokenParams, new RequestCallBack<Object>() {

            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(mContext);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                if (responseInfo.statusCode == 200) {
                    VouchersData result = changeGsonToBean(responseInfo.result.toString(), VouchersData.class);
                    if (result != null && result.code == 0) {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = result;
                        // GET_VOUCHERS carries the voucher list. When order_id is given, only vouchers
                        // relevant to that order are asked for.
                        msg.what = HttpConstantsID.GET_VOUCHERS;
                        mHandler.sendMessage(msg);
                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(result).toString());
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(), getErrorString(mContext, e));
            }

        });
    }


    /**
     * Posts the cash payment method for order id of the cached customer, sending the session
     * position in the body. A spinner is shown for the whole request.
     */
    public static void postForCash(final Context mContext, final Handler mHandler, String id) {
        String url = Urls.post_cash_method.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid).replace("{order_id}", id);
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams tokenParams = getTokenParams(true);
        tokenParams.addBodyParameter("lat", "" + Session.getInstance().getLatitude());
        tokenParams.addBodyParameter("lng", "" + Session.getInstance().getLongitude());

        http.send(HttpRequest.HttpMethod.POST, url, tokenParams, new RequestCallBack<Object>() {

            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(mContext);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                if (responseInfo.statusCode == 200) {
                    Obj result = changeGsonToBean(responseInfo.result.toString(), Obj.class);
                    if (result != null && result.code == 0) {
                        // POST_CASH is sent with no payload once the cash payment method is accepted.
                        mHandler.sendEmptyMessage(HttpConstantsID.POST_CASH);
                    } else {
                        Utils.showToast(JccApp.getInstance(), getError(result).toString());
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(), getErrorString(mContext, e));
            }

        });
    }


    /**
     * Requests the payment request data for an order. total_amount is the caller's price string,
     * passed through unchanged, and app_id is fixed to android. No spinner is shown. Only success
     * reaches the handler, as PAYMENT_REQUEST_INFO_DATA; errors become toasts.
     */
    public static void getAlipayPaymentRequestInfo(final Context context, final Handler handler, String id, String current_price, String voucher_id) {
        String url = Urls.get_alipay_payment_request_string.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid).replace("{order_id}", id);
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(true);
        params.addQueryStringParameter("total_amount", current_price);
        params.addQueryStringParameter("app_id", "android");
        // voucher_id is sent only when it is neither null nor empty, so a blank selection means no
        // voucher.
        if (voucher_id != null && !"".equals(voucher_id)) {
            params.addQueryStringParameter("voucher_id", voucher_id);
        }
        params.addQueryStringParameter("lat", "" + Session.getInstance().getLatitude());
        params.addQueryStringParameter("lng", "" + Session.getInstance().getLongitude());

        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                PaymentRequestInfoData result = changeGsonToBean(responseInfo.result.toString(), PaymentRequestInfoData.class);
                if (result != null && result.code == 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = PAYMENT_REQUEST_INFO_DATA;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Utils.showToast(JccApp.getInstance(), getError(result).toString());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(), getErrorString(context, e));
            }
        });
    }


    /**
     * Asks which voucher to recommend for an order at current_price. Unlike most calls here, every
     * outcome reaches the handler and no toast is shown. Code 0 sends GET_RECOMMENDED_VOUCHERDATA
     * with the data.
     */
    public static void getRecommendedVoucher(final Context context, final Handler handler, String order_id, String current_price) {
        String url = Urls.get_recommended_voucher.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid).replace("{order_id}", order_id);
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(cacheTime);
        RequestParams params = getTokenParams(true);
        params.addQueryStringParameter("total_amount", current_price);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                RecommendedVoucherData result = changeGsonToBean(responseInfo.result.toString(), RecommendedVoucherData.class);
                if (result != null && result.code == 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = GET_RECOMMENDED_VOUCHERDATA;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    // A bad code, an unparsable body and a transport failure all send
                    // GET_RECOMMENDED_VOUCHERDATA_FAILURE with no payload, so the caller cannot
                    // tell them apart.
                    Message msg = handler.obtainMessage();
                    msg.what = GET_RECOMMENDED_VOUCHERDATA_FAILURE;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Message msg = handler.obtainMessage();
                msg.what = GET_RECOMMENDED_VOUCHERDATA_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts locked_state=unlocked for a voucher of the cached customer, filling {customer_id} and
     * {voucher_id}. The outcome is not reported: the handler gets no message and no toast is
     * shown.
     */
    public static void postUnlockedVoucher(Context context, final Handler handler, String voucher_id) {
        String url = Urls.post_unlocked_voucher.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid).replace("{voucher_id}", voucher_id);
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        RequestParams tokenParams = getTokenParams(true);
        tokenParams.addBodyParameter("locked_state", "unlocked");
        http.send(HttpRequest.HttpMethod.POST, url, tokenParams, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

}

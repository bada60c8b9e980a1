/*
 * Issues GET requests for coupon, merchant, waiter, search and district data and posts each parsed
 * result to the caller's Handler as a Message whose what is an HttpConstantsID value. Each method
 * starts from HttpHelper.getTokenParams, adds query fields, and sends either through a fresh
 * HttpUtils with a cache expiry of 100 or through the shared HttpHelper instance. Bodies are
 * parsed with HttpHelper.changeGsonToBean. A null bean or nonzero code shows a toast instead of a
 * message, and network failures toast an error string. getDistrict is the one method that also
 * tells the handler about failures.
 */
package com.mibezo.c.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mibezo.c.JccApp;
import com.mibezo.c.data.AutoSearchData;
import com.mibezo.c.data.CouponWithIdInfoData;
import com.mibezo.c.data.DistrictData;
import com.mibezo.c.data.MerchantCouponData;
import com.mibezo.c.data.MerchantsDetailData;
import com.mibezo.c.data.SearchData;
import com.mibezo.c.util.Global;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.Urls;
import newx.util.Utils;
import com.mibezo.c.widget.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 与Http相关连接
 */
public class HttpConnections {

    private static Object couponsInfoWithId;

    /**
     * 根据二维码ID，获取二维码信息
     *
     * @param context
     * @param mHandler
     * @param coupon_id 二维码id
     */

    public static void getCouponsInfo(final Context context, final Handler mHandler, String coupon_id) {
        // Per-call client carrying the app's user agent. The expiry limits how long a cached
        // response to the same URL can be reused.
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(100);

        // coupon_id fills the {coupon_id} placeholder in the path rather than being sent as a
        // query field.
        final String url = Urls.get_coupons_info.replace("{coupon_id}",coupon_id);
        // The only request here built with getTokenParams(true); every other method passes false.
        RequestParams params = HttpHelper.getTokenParams(true);

        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The result is read as JSON text. A null bean is handled like a nonzero code:
                // getError receives it and its text is toasted, and the handler gets no message.
                CouponWithIdInfoData dataobj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), CouponWithIdInfoData.class);
                if (dataobj == null || dataobj.code != 0) {
                    Utils.showToast(JccApp.getInstance(), HttpHelper.getError(dataobj).toString());
                } else {
                    // The whole bean, not its data field, is posted for COUPONS_INFO.
                    // obtainMessage binds the message to mHandler, so it is handled on that
                    // handler's thread.
                    Message msg = mHandler.obtainMessage();
                    msg.what = HttpConstantsID.COUPONS_INFO;
                    msg.obj = dataobj;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network errors are only toasted. context is used to build the text, and the
                // handler receives nothing.
                JcUtil.showToast(JccApp.getInstance(),HttpHelper.getErrorString(context, e));
            }
        });
    }

    /**
     * 获取一个商户的优惠券列表
     *
     * @param context
     * @param mHandler
     * @param merchant_id 店铺ID
     * @param genre_id    分类ID
     */
    public static void getMerchantsCoupons(final Context context, final Handler mHandler, String merchant_id, String genre_id) {
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(100);

        // Same endpoint as getNearCoupons and the same MERCHANT_COUPON id. This method posts the
        // whole bean, while getNearCoupons posts only its data field, so the handler must know
        // which caller it serves.
        final String url = Urls.get_merchants_coupons;
        RequestParams params = HttpHelper.getTokenParams(false);
        params.addQueryStringParameter("merchant_id", merchant_id);
        // genre_id is omitted when null or empty.
        if (!(null == genre_id || "".equals(genre_id))) {
            params.addQueryStringParameter("genre_id", genre_id);
        }
        // Coordinates are read from the Session singleton at call time and turned into text by
        // concatenation, e.g. 31.2 becomes "31.2".
        params.addQueryStringParameter("lat", "" + Session.getInstance().getLatitude());
        params.addQueryStringParameter("lng", "" + Session.getInstance().getLongitude());

        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                MerchantCouponData dataobj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), MerchantCouponData.class);
                if (dataobj == null || dataobj.code != 0) {
                    Utils.showToast(JccApp.getInstance(), HttpHelper.getError(dataobj).toString());
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = HttpConstantsID.MERCHANT_COUPON;
                    msg.obj = dataobj;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(),HttpHelper.getErrorString(context, e));
            }
        });
    }

    /**
     * 获取附近的优惠券列表
     *
     * @param context
     * @param mHandler
     */
    public static void getNearCoupons(final Context context, final Handler mHandler, String city_id, final String district_id, final String genre_id, final String page) {
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(100);

        final String url = Urls.get_merchants_coupons;
        RequestParams params = HttpHelper.getTokenParams(false);
        params.addQueryStringParameter("city_id", city_id);
        // A district_id of "" or "-1" means no district filter. Only the empty string leaves out
        // genre_id, so a null district_id or genre_id is still added.
        if (!("".equals(district_id) || "-1".equals(district_id))) {
            params.addQueryStringParameter("district_id", district_id);
        }
        if (!("".equals(genre_id))) {
            params.addQueryStringParameter("genre_id", genre_id);
        }
        params.addQueryStringParameter("page", page);
        params.addQueryStringParameter("lat", "" + Session.getInstance().getLatitude());
        params.addQueryStringParameter("lng", "" + Session.getInstance().getLongitude());

        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                // The shared progress indicator appears only for page "1", so later pages load
                // without it. Both success and failure hide it.
                if ("1".equals(page)) {
                    CustomProgress.getInstance().showProgress(context);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // Hidden before parsing, so it clears whatever the body contains.
                CustomProgress.getInstance().hideProgress();
                MerchantCouponData dataobj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), MerchantCouponData.class);
                if (dataobj == null || dataobj.code != 0) {
                    Utils.showToast(JccApp.getInstance(), HttpHelper.getError(dataobj).toString());
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = HttpConstantsID.MERCHANT_COUPON;
                    // Posts the data field only, under the same id getMerchantsCoupons uses for a
                    // whole bean.
                    msg.obj = dataobj.data;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(),HttpHelper.getErrorString(context, e));
            }
        });
    }

    /**
     * 获取店铺的详细信息
     *
     * @param context
     * @param mHandler
     * @param merchant_id 店铺ID
     */
    public static void getMerchantsDetail(final Context context, final Handler mHandler, String merchant_id) {
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(100);

        // merchant_id fills the {merchant_id} placeholder in the detail path.
        final String url = Urls.get_merchants_detail_info.replace("{merchant_id}", merchant_id);
        RequestParams params = HttpHelper.getTokenParams(false);

        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                MerchantsDetailData dataobj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), MerchantsDetailData.class);
                if (dataobj == null || dataobj.code != 0) {
                    // This method never shows the indicator. Hiding it on error and on failure
                    // dismisses one shown before the call, while success leaves it for the
                    // handler.
                    CustomProgress.getInstance().hideProgress();
                    Utils.showToast(JccApp.getInstance(), HttpHelper.getError(dataobj).toString());
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = HttpConstantsID.MERCHANTS_DETAIL_INFO;
                    // Posts only the data field as MERCHANTS_DETAIL_INFO.
                    msg.obj = dataobj.data;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(),HttpHelper.getErrorString(context, e));
            }
        });
    }

    /**
     * 获取技师列表
     *
     * @param context
     * @param mHandler
     * @param merchant_id 商户ID
     * @param genre_id    类型ID(过滤用-1表示过滤全部)
     */
    public static void getMerchantsJS(final Context context, final Handler mHandler, String merchant_id, final String genre_id) {
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(100);

        // Same endpoint as getMerchantsJSList, filtered by merchant only, without location or
        // coupon.
        final String url = Urls.get_waiters;
        RequestParams params = HttpHelper.getTokenParams(false);
        params.addQueryStringParameter("merchant_id", merchant_id);
        // "-1" means all genres, so it is omitted along with null. An empty string is still sent.
        if (!(null == genre_id) && !"-1".equals(genre_id)) {
            params.addQueryStringParameter("genre_id", genre_id);
        }

        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                SearchData dataobj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), SearchData.class);
                if (dataobj == null || dataobj.code != 0) {
                    // Error path hides any indicator shown before the call. Success leaves it
                    // visible.
                    CustomProgress.getInstance().hideProgress();
                    Utils.showToast(JccApp.getInstance(), HttpHelper.getError(dataobj).toString());
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = HttpConstantsID.MERCHANTS_JS_LIST;
                    // Same id and payload shape (the data field) as getMerchantsJSList, so one
                    // handler case can serve both.
                    msg.obj = dataobj.data;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(),HttpHelper.getErrorString(context, e));
            }
        });
    }

    /**
     * 搜索框内容自动搜索
     *
     * @param context
     * @param mHandler
     */
    public static void getAutoSearch(final Context context, final Handler mHandler, String keyword, String city_id) {
        // Sent through the shared HttpHelper client, so no per-call user agent or cache expiry is
        // set here.
        final String url = Urls.get_auto_search;
        RequestParams params = HttpHelper.getTokenParams(false);
        params.addQueryStringParameter("keyword", keyword);
        params.addQueryStringParameter("city_id", city_id);
        HttpHelper.getInstance().send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                AutoSearchData dataobj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), AutoSearchData.class);
                if (dataobj == null || dataobj.code != 0) {
                    Utils.showToast(JccApp.getInstance(), HttpHelper.getError(dataobj).toString());
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = HttpConstantsID.AUTO_SEARCH;
                    // Whole AutoSearchData bean posted as AUTO_SEARCH.
                    msg.obj = dataobj;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(),HttpHelper.getErrorString(context, e));
            }
        });
    }

    /**
     * 搜索框内容自动搜索Http请求：技师列表页的搜索
     *
     * @param context
     * @param mHandler
     */
    public static void getSearchWaiter(final Context context, final Handler mHandler, String keyword, final String page) {
        final String url = Urls.get_SearchWaiters;
        RequestParams params = HttpHelper.getTokenParams(false);
        params.addQueryStringParameter("lat", "" + Session.getInstance().getLatitude());
        params.addQueryStringParameter("lng", "" + Session.getInstance().getLongitude());
        // city_id comes from Global.city rather than from a parameter, and the search is centred
        // on the session coordinates.
        params.addQueryStringParameter("city_id", Global.city);
        params.addQueryStringParameter("keyword", keyword);
        params.addQueryStringParameter("page", page);

        HttpHelper.getInstance().send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {

            @Override
            public void onStart() {
                super.onStart();
                // Progress shows only for page "1", as in getNearCoupons. Both callbacks hide it.
                if ("1".equals(page)) {
                    CustomProgress.getInstance().showProgress(context);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                CustomProgress.getInstance().hideProgress();
                SearchData dataobj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), SearchData.class);
                if (dataobj == null || dataobj.code != 0) {
                    Utils.showToast(JccApp.getInstance(), HttpHelper.getError(dataobj).toString());
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = HttpConstantsID.SEARCH_WAITER;
                    // Whole SearchData bean posted as SEARCH_WAITER, whereas the waiter-list
                    // methods post only its data field.
                    msg.obj = dataobj;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
                JcUtil.showToast(JccApp.getInstance(),HttpHelper.getErrorString(context, e));
            }
        });
    }

    /**
     * 获取区域信息列表
     *
     * @param context
     * @param mHandler
     */
    public static void getDistrict(final Context context, final Handler mHandler, String city_id) {
        final String url = Urls.get_Districts;
        RequestParams params = HttpHelper.getTokenParams(false);
        params.addQueryStringParameter("city_id", city_id);

        HttpHelper.getInstance().send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                DistrictData dataobj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), DistrictData.class);
                if (dataobj == null || dataobj.code != 0) {
                    // Unlike the other methods, a bad response still posts DISTRICT with a null
                    // obj. The handler always hears back and must null-check obj.
                    Message msg = mHandler.obtainMessage();
                    msg.what = HttpConstantsID.DISTRICT;
                    msg.obj = null;
                    mHandler.sendMessage(msg);
                    Utils.showToast(JccApp.getInstance(), HttpHelper.getError(dataobj).toString());
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = HttpConstantsID.DISTRICT;
                    msg.obj = dataobj;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure also posts DISTRICT with null, before the toast.
                Message msg = mHandler.obtainMessage();
                msg.what = HttpConstantsID.DISTRICT;
                msg.obj = null;
                mHandler.sendMessage(msg);
                JcUtil.showToast(JccApp.getInstance(),HttpHelper.getErrorString(context, e));
            }
        });
    }


    /**
     * 获取优惠卷符合条件的技师列表
     *
     * @param context
     * @param mHandler
     * @param coupon_id   二维码id
     * @param merchant_id 店铺id
     * @param genre_id    分类id(可空)
     */
    public static void getMerchantsJSList(final Context context, final Handler mHandler, String coupon_id, String merchant_id, String genre_id) {
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(100);

        final String url = Urls.get_waiters;
        RequestParams params = HttpHelper.getTokenParams(false);
        // Location, merchant_id and coupon_id are always sent, so the list is limited to waiters
        // eligible for that coupon near the user.
        params.addQueryStringParameter("lat", "" + Session.getInstance().getLatitude());
        params.addQueryStringParameter("lng", "" + Session.getInstance().getLongitude());
        params.addQueryStringParameter("merchant_id", merchant_id);
        params.addQueryStringParameter("coupon_id", coupon_id);
        // Only null omits genre_id. An empty string or "-1" is sent as is, unlike getMerchantsJS.
        if (genre_id != null) {
            params.addQueryStringParameter("genre_id", genre_id);
        }

        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                SearchData dataobj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), SearchData.class);
                if (dataobj == null || dataobj.code != 0) {
                    Utils.showToast(JccApp.getInstance(), HttpHelper.getError(dataobj).toString());
                } else {
                    // No progress indicator is shown or hidden by this method on any path.
                    Message msg = mHandler.obtainMessage();
                    msg.what = HttpConstantsID.MERCHANTS_JS_LIST;
                    msg.obj = dataobj.data;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JcUtil.showToast(JccApp.getInstance(),HttpHelper.getErrorString(context, e));
            }
        });
    }
}

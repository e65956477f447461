/*
 * Wraps every server call the app makes. Each public method builds a URL from AppConfig.server()
 * plus a path and query string, then hands it to one of three private senders: doGet, doPost or
 * doGetWithResultField. A sender checks connectivity, sends the request through OkHttpUtils tagged
 * with the request id, and turns the response text into one DataCallback call that carries the
 * same id, so one callback can tell several requests apart. JSON-looking bodies are parsed with
 * Gson into the class the caller names, the literal null becomes a null result, and any other text
 * is passed on as a String. The class is a lazily created singleton that keeps no per-request
 * state.
 */
package com.landedex.group.network;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;
import com.landedex.group.callback.DataCallback;
import com.landedex.group.entity.FenXiaoBean;
import com.landedex.group.entity.FenXiaoDetailBean;
import com.landedex.group.entity.GroupJuanBean;
import com.landedex.group.entity.HomeBean;
import com.landedex.group.entity.JiFenBean;
import com.landedex.group.entity.MessageDetailBean;
import com.landedex.group.entity.MyOrderBean;
import com.landedex.group.entity.MyPingjiaBean;
import com.landedex.group.entity.NewsMessageBean;
import com.landedex.group.entity.OrderDetailBean;
import com.landedex.group.entity.ProductDetailsBean;
import com.landedex.group.entity.RegisterBean;
import com.landedex.group.entity.SearchBean;
import com.landedex.group.entity.SeckillInfoBean;
import com.landedex.group.entity.ShopInfoBean;
import com.landedex.group.entity.ShopProductBeam;
import com.landedex.group.entity.TuiKuanBean;
import com.landedex.group.entity.UserAccountBean;
import com.landedex.group.entity.UserBean;
import com.landedex.group.entity.UserInfoBean;
import com.landedex.group.entity.WaitPayBean;
import com.landedex.group.entity.WaitPingJiaBean;
import com.landedex.group.entity.WaitUseBean;
import com.landedex.group.entity.WaitUseDetails;
import com.landedex.group.entity.pay.IntegralListBean;
import com.landedex.group.entity.pay.WeiXinPayBean;
import com.landedex.group.util.AppUtils;
import com.landedex.group.util.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * @description: 统一 API 客户端
 */
public class ApiClient {
    /**
     * The one shared instance. It is created on the first getInstance call and never replaced
     * afterwards.
     */
    private static ApiClient instance = null;

    /**
     * Private, so getInstance is the only way to obtain a client.
     */
    private ApiClient() {
    }

    /**
     * 单例
     */
    public static ApiClient getInstance() {
        // The outer test skips locking once the instance exists. The inner test, inside the lock,
        // stops two threads that both saw null from each creating a client.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * GET 请求
     */
    private void doGet(final String url, Object tag, final DataCallback callback, final String requestId, final Class<?> clazz) {
        // When the device is offline, a toast is shown and onFailure is reported at once. No
        // request is sent and onResult is never called.
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            AppUtils.showToast("网络连接错误");
            if (callback != null) {
                callback.onFailure(requestId);
            }
        } else {
            // Every public method passes its requestId as the tag, so requests are grouped in
            // OkHttpUtils under the same id the callback receives. The body and any error arrive
            // through the StringCallback below.
            OkHttpUtils.get().tag(tag).url(url).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response) {
                    handleResponse(response);
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Transport and HTTP errors report only onFailure. Unlike the offline and
                    // empty-body cases, no toast is shown.
                    if (callback != null) {
                        callback.onFailure(requestId);
                    }
                }

                public void handleResponse(String responseString) {
                    // A null or empty body counts as a server failure: a toast is shown and
                    // onFailure is reported.
                    if (TextUtils.isEmpty(responseString)) {
                        AppUtils.showToast("服务器异常");
                        if (callback != null) {
                            callback.onFailure(requestId);
                        }
                    } else {
                        LogUtils.logLong("NetKit", responseString);
                        // With a null callback the body is still logged but nothing else happens.
                        if (null != callback) {
                            // A body counts as JSON if it contains a brace or bracket anywhere,
                            // not only at the start. A bare word such as "success" has neither, so
                            // it skips Gson and reaches the String branch.
                            if (responseString.contains("{") || responseString.contains("[")) {
                                Gson gson = new Gson();
                                try {
                                    // The type of the result follows clazz. It is a bean for most
                                    // endpoints, or Gson's generic map or list form when
                                    // Object.class is passed.
                                    Object parsed = gson.fromJson(responseString, clazz);
                                    callback.onResult(parsed, requestId);
                                } catch (JsonSyntaxException e) {
                                    AppUtils.showToast("数据格式异常");
                                    callback.onFailure(requestId);
                                }
                            } else if (responseString.equals("null") || responseString.equals("Null") || responseString.equals("NULL")) {
                                callback.onResult(null, requestId);
                            } else {
                                // Any other plain text is delivered as a String, so the result's
                                // type depends on the body as well as on clazz.
                                callback.onResult(responseString, requestId);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * POST 请求
     */
    private void doPost(final String url, Object tag, Map<String, String> params, final String requestId, final DataCallback callback, final Class<?> clazz) {
        // Follows the same flow as doGet. Only the request differs: params are sent as a form
        // body. The response handling is copied line for line in all three senders, so a change to
        // one parse path has to be mirrored in the others.
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            AppUtils.showToast("网络连接错误");
            if (callback != null) {
                callback.onFailure(requestId);
            }
        } else {
            // The params map goes straight to the builder. Some callers also put uid in the URL
            // query, so the server receives fields from both places.
            OkHttpUtils.post().tag(tag).url(url).params(params).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response) {
                    handleResponse(response);
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (callback != null) {
                        callback.onFailure(requestId);
                    }
                }

                public void handleResponse(String responseString) {
                    if (TextUtils.isEmpty(responseString)) {
                        AppUtils.showToast("服务器异常");
                        if (callback != null) {
                            callback.onFailure(requestId);
                        }
                    } else {
                        LogUtils.logLong("NetKit", responseString);
                        if (null != callback) {
                            if (responseString.contains("{") || responseString.contains("[")) {
                                Gson gson = new Gson();
                                try {
                                    Object parsed = gson.fromJson(responseString, clazz);
                                    callback.onResult(parsed, requestId);
                                } catch (JsonSyntaxException e) {
                                    AppUtils.showToast("数据格式异常");
                                    callback.onFailure(requestId);
                                }
                            } else if (responseString.equals("null") || responseString.equals("Null") || responseString.equals("NULL")) {
                                callback.onResult(null, requestId);
                            } else {
                                callback.onResult(responseString, requestId);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Hands the url to Picasso, which loads the image asynchronously into the view. This call goes
     * through no connectivity check and no DataCallback.
     */
    public void loadImage(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }

    public void getHomeData(double longitude, double latitude, String requestId, DataCallback callback) {
        // The coordinates are joined by string concatenation, so a longitude of 116.4 becomes
        // "long=116.4". The requestId serves as both the request tag and the callback id.
        doGet(AppConfig.server() + "/index.php" + "?long=" + longitude + "&lati=" + latitude, requestId, callback, requestId, HomeBean.class);
    }

    public void fetchSortedHome(double longitude, double latitude, int gid, String subCategoryId, String order, int page, String requestId, DataCallback callback) {
        // A gid of -1 selects the unfiltered list: index.php with an empty gid and paging, which
        // ignores subCategoryId and order. For example, gid -1 with page 2 gives
        // "/index.php?gid=&long=…&lati=…&page=2". Any other gid goes to paixu.php and sends fid
        // and px.
        if (gid == -1) {
            doGet(AppConfig.server() + "/index.php" + "?gid=&long=" + longitude + "&lati=" + latitude + "&page=" + page, requestId, callback, requestId, HomeBean.class);
        } else {
            doGet(AppConfig.server() + "/paixu.php" + "?gid=" + gid + "&fid=" + subCategoryId + "&px=" + order + "&long=" + longitude + "&lati=" + latitude + "&page=" + page, requestId, callback, requestId, HomeBean.class);
        }
    }

    public void fetchCategory(int id, String requestId, DataCallback callback) {
        // This category call parses into FenXiaoDetailBean, the same class fetchDistributionDetail
        // uses.
        doGet(AppConfig.server() + "/fenlei.php" + "?gid=" + id, requestId, callback, requestId, FenXiaoDetailBean.class);
    }

    public void fetchProductDetail(String id, String requestId, DataCallback callback) {
        // The coordinates are read from the AppConfig singleton's longitude and latitude fields,
        // not from parameters. Whatever those fields hold at call time is what gets sent.
        doGet(AppConfig.server() + "/team.php" + "?id=" + id + "&long=" + AppConfig.getInstance().longitude + "&lati=" + AppConfig.getInstance().latitude, requestId, callback, requestId, ProductDetailsBean.class);
    }

    public void fetchShopList(double longitude, double latitude, int page, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/partner/index.php" + "?long=" + longitude + "&lati=" + latitude + "&page=" + page, requestId, callback, requestId, ShopInfoBean.class);
    }

    public void fetchShopProducts(String id, double longitude, double latitude, int page, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/partner.php" + "?id=" + id + "&long=" + longitude + "&lati=" + latitude + "&page=" + page, requestId, callback, requestId, ShopProductBeam.class);
    }

    public void fetchSeckillList(double longitude, double latitude, int page, String extraQuery, String requestId, DataCallback callback) {
        // extraQuery is appended raw after the page number. To add parameters it must begin with
        // "&"; otherwise its text becomes part of the page value.
        doGet(AppConfig.server() + "/team/seconds.php" + "?long=" + longitude + "&lati=" + latitude + "&page=" + page + extraQuery, requestId, callback, requestId, SeckillInfoBean.class);
    }

    public void register(String username, String mobile, String yan, String password, String tuiJian, String requestId, DataCallback callback) {
        // The one password argument is sent as both password and password2, so the two fields
        // always match. tuiJian is passed through as given.
        doGet(AppConfig.server() + "/account/signup.php" + "?username=" + username + "&mobile=" + mobile + "&yan=" + yan + "&password=" + password + "&password2=" + password + "&tuijian=" + tuiJian, requestId, callback, requestId, RegisterBean.class);
    }

    public void login(String requestId, Map<String, String> params, DataCallback callback) {
        // Login is the only POST with no query in its URL. All credentials travel in the caller's
        // params map and are parsed into UserBean.
        doPost(AppConfig.server() + "/account/login.php", requestId, params, requestId, callback, UserBean.class);
    }

    public void fetchUserAccount(String id, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/order/grzx.php" + "?uid=" + id, requestId, callback, requestId, UserAccountBean.class);
    }

    public void fetchMyOrders(String id, int page, String requestId, DataCallback callback) {
        // Several lists share /order/index.php and differ only in the s parameter. Here it is
        // absent, for all orders; unpay and askrefund appear below. Each variant parses into its
        // own bean class.
        doGet(AppConfig.server() + "/order/index.php" + "?uid=" + id + "&page=" + page, requestId, callback, requestId, MyOrderBean.class);
    }

    public void fetchOrderDetail(String id, String uid, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/order/view.php" + "?id=" + id + "&uid=" + uid, requestId, callback, requestId, OrderDetailBean.class);
    }

    public void fetchGroupCoupons(String id, int page, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/coupon/index.php" + "?uid=" + id + "&page=" + page, requestId, callback, requestId, GroupJuanBean.class);
    }

    public void fetchWaitPayOrders(String id, int page, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/order/index.php" + "?uid=" + id + "&s=unpay" + "&page=" + page, requestId, callback, requestId, WaitPayBean.class);
    }

    public void fetchWaitUseCoupons(String uid, int page, String requestId, DataCallback callback) {
        // The coupon lists use three separate endpoints (index, expire, consume), each paged by
        // uid, instead of a status parameter.
        doGet(AppConfig.server() + "/coupon/expire.php" + "?uid=" + uid + "&page=" + page, requestId, callback, requestId, WaitUseBean.class);
    }

    public void fetchCouponDetail(String did, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/coupon/shyx.php" + "?did=" + did, requestId, callback, requestId, WaitUseDetails.class);
    }

    public void fetchWaitReviewCoupons(String id, int page, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/coupon/consume.php" + "?uid=" + id + "&page=" + page, requestId, callback, requestId, WaitPingJiaBean.class);
    }

    public void fetchRefundOrders(String id, int page, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/order/index.php" + "?uid=" + id + "&s=askrefund" + "&page=" + page, requestId, callback, requestId, TuiKuanBean.class);
    }

    public void requestRefund(String id, String reason, String requestId, DataCallback callback) {
        // Action endpoints like this one, and review, settings, password, feedback and purchase,
        // all parse into RegisterBean, which acts as the common reply shape.
        doGet(AppConfig.server() + "/ajax/refund.php" + "?oid=" + id + "&n=" + reason, requestId, callback, requestId, RegisterBean.class);
    }

    public void fetchPointsHistory(String id, int page, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/credit/score.php" + "?uid=" + id + "&page=" + page, requestId, callback, requestId, JiFenBean.class);
    }

    public void fetchMyReviews(String id, int page, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/order/pinjia.php" + "?uid=" + id + "&page=" + page, requestId, callback, requestId, MyPingjiaBean.class);
    }

    public void submitReview(String id, String uid, String content, String requestId, DataCallback callback) {
        // The review text is put into the URL as the dianpin value exactly as given.
        doGet(AppConfig.server() + "/order/ajax.php" + "?id=" + id + "&uid=" + uid + "&dianpin=" + content, requestId, callback, requestId, RegisterBean.class);
    }

    public void searchProducts(String query, double longitude, double latitude, int page, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/team/index.php" + "?searchName=" + query + "&long=" + longitude + "&lati=" + latitude + "&page=" + page, requestId, callback, requestId, SearchBean.class);
    }

    public void fetchNews(String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/news.php", requestId, callback, requestId, NewsMessageBean.class);
    }

    public void fetchMessageDetail(String id, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/new.php" + "?id=" + id, requestId, callback, requestId, MessageDetailBean.class);
    }

    public void fetchUserInfo(String uid, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/account/yhxx.php" + "?uid=" + uid, requestId, callback, requestId, UserInfoBean.class);
    }

    public void updateSettings(String uid, String requestId, Map<String, String> params, DataCallback callback) {
        // uid goes in the query string while the remaining fields go in the POST form body.
        doPost(AppConfig.server() + "/account/settings.php" + "?uid=" + uid, requestId, params, requestId, callback, RegisterBean.class);
    }

    public void changePassword(String uid, String requestId, Map<String, String> params, DataCallback callback) {
        doPost(AppConfig.server() + "/account/mima.php" + "?uid=" + uid, requestId, params, requestId, callback, RegisterBean.class);
    }

    public void submitFeedback(Map<String, String> params, String requestId, DataCallback callback) {
        doPost(AppConfig.server() + "/feedback/suggest.php", requestId, params, requestId, callback, RegisterBean.class);
    }

    public void sendSms(String mobile, String requestId, DataCallback callback) {
        // The SMS request only triggers sending. The code the user then enters is passed later as
        // yan to register or resetPassword.
        doGet(AppConfig.server() + "/duanxin.php" + "?mobile=" + mobile, requestId, callback, requestId, RegisterBean.class);
    }

    public void buyProduct(String id, String uid, String mobile, int num, String requestId, DataCallback callback) {
        // num is an int, so it is appended as a plain decimal, for example "&num=2".
        doGet(AppConfig.server() + "/team/buy.php" + "?id=" + id + "&uid=" + uid + "&mobile=" + mobile + "&num=" + num, requestId, callback, requestId, RegisterBean.class);
    }

    public void requestWeChatPay(String did, String requestId, DataCallback callback) {
        // Uses doGetWithResultField, so a reply carrying a jieguo field reaches the callback as a
        // null result, with jieguo in place of the requestId.
        doGetWithResultField(AppConfig.server() + "/team/wxpay/wxpay.php" + "?did=" + did, requestId, callback, requestId, WeiXinPayBean.class);
    }

    public void requestTeamAlipaySign(String did, String requestId, DataCallback callback) {
        // Object.class means the signature reply comes back as Gson's generic map or list, or as a
        // String if the body is plain text.
        doGetWithResultField(AppConfig.server() + "/team/alipay/signatures_url.php" + "?did=" + did, requestId, callback, requestId, Object.class);
    }

    public void fetchDistributorCount(String uid, String requestId, DataCallback callback) {
        // The act value is fixed to renshu here, while fetchDistributionDetail passes the caller's
        // act to the same script.
        doGet(AppConfig.server() + "/fenxiao.php" + "?act=renshu&uid=" + uid, requestId, callback, requestId, FenXiaoBean.class);
    }

    public void fetchDistributionDetail(String act, String uid, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/fenxiao.php" + "?act=" + act + "&uid=" + uid, requestId, callback, requestId, FenXiaoDetailBean.class);
    }

    public void requestWeChatPayForUser(String uid, String requestId, DataCallback callback) {
        // The per-user payment uses plain doGet, unlike the per-order requestWeChatPay, so a
        // jieguo field in this reply gets no special handling.
        doGet(AppConfig.server() + "/wxpay/wxpay.php" + "?uid=" + uid, requestId, callback, requestId, WeiXinPayBean.class);
    }

    public void requestAlipaySign(String uid, String requestId, DataCallback callback) {
        // As with requestTeamAlipaySign, Object.class leaves the reply in Gson's generic form, but
        // jieguo is not singled out.
        doGet(AppConfig.server() + "/alipay/signatures_url.php" + "?uid=" + uid, requestId, callback, requestId, Object.class);
    }

    public void resetPassword(String mobile, String yan, String pwd, String requestId, DataCallback callback) {
        // As in register, the new password is sent twice, alongside the mobile number and the yan
        // code.
        doGet(AppConfig.server() + "/account/wmima.php" + "?mobile=" + mobile + "&yan=" + yan + "&password=" + pwd + "&password2=" + pwd, requestId, callback, requestId, RegisterBean.class);
    }

    public void withdraw(String uid, String amount, String type, String account, String requestId, DataCallback callback) {
        // Amount, type and account are appended exactly as the caller formats them; no conversion
        // happens here.
        doGet(AppConfig.server() + "/account/tixian.php" + "?uid=" + uid + "&money=" + amount + "&type=" + type + "&hao=" + account, requestId, callback, requestId, RegisterBean.class);
    }

    public void checkAppVersion(String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/banben.php", requestId, callback, requestId, RegisterBean.class);
    }

    public void fetchMessageInfo(String id, String requestId, DataCallback callback) {
        // This hits the same new.php as fetchMessageDetail but parses the reply into RegisterBean
        // rather than MessageDetailBean.
        doGet(AppConfig.server() + "/new.php" + "?id=" + id, requestId, callback, requestId, RegisterBean.class);
    }

    public void deleteOrder(String id, String requestId, DataCallback callback) {
        // A delete reports through RegisterBean like the other actions. Success or failure is read
        // from the parsed reply, not from onFailure.
        doGet(AppConfig.server() + "/order/shan.php" + "?id=" + id, requestId, callback, requestId, RegisterBean.class);
    }

    public void fetchCreditShop(int page, String requestId, DataCallback callback) {
        // The credit shop and the account records both parse into IntegralListBean.
        doGet(AppConfig.server() + "/credit/creditshop.php" + "?page=" + page, requestId, callback, requestId, IntegralListBean.class);
    }

    public void exchangeCredit(String id, String uid, String nickName, String mobile, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/credit/ajax1.php" + "?id=" + id + "&uid=" + uid + "&n=" + nickName + "&m=" + mobile, requestId, callback, requestId, RegisterBean.class);
    }

    public void fetchAccountRecords(String id, int page, String requestId, DataCallback callback) {
        doGet(AppConfig.server() + "/account/jilu.php" + "?uid=" + id + "&page=" + page, requestId, callback, requestId, IntegralListBean.class);
    }

    /**
     * GET 请求；响应含 jieguo 字段时，以该字段的值代替请求标识回调，结果为 null
     */
    private void doGetWithResultField(final String url, Object tag, final DataCallback callback, final String requestId, final Class<?> clazz) {
        // Matches doGet except for the jieguo branch below. The offline, error, empty, null and
        // plain-text cases behave the same way.
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            AppUtils.showToast("网络连接错误");
            if (callback != null) {
                callback.onFailure(requestId);
            }
        } else {
            OkHttpUtils.get().tag(tag).url(url).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response) {
                    handleResponse(response);
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (callback != null) {
                        callback.onFailure(requestId);
                    }
                }

                public void handleResponse(String responseString) {
                    if (TextUtils.isEmpty(responseString)) {
                        AppUtils.showToast("服务器异常");
                        if (callback != null) {
                            callback.onFailure(requestId);
                        }
                    } else {
                        LogUtils.logLong("NetKit", responseString);
                        if (null != callback) {
                            if (responseString.contains("{") || responseString.contains("[")) {
                                Gson gson = new Gson();
                                try {
                                    // The test is a plain substring match over the whole body, so
                                    // the word jieguo anywhere in it, even inside a value, selects
                                    // this branch.
                                    if (responseString.contains("jieguo")) {
                                        // Here the body is parsed as RegisterBean and clazz is
                                        // ignored. The jieguo value then replaces requestId as the
                                        // id passed to onResult, with a null result. Callers that
                                        // switch on requestId must therefore also recognise the
                                        // jieguo values.
                                        RegisterBean bean = gson.fromJson(responseString, RegisterBean.class);
                                        callback.onResult(null, bean.jieguo);
                                    } else {
                                        Object parsed = gson.fromJson(responseString, clazz);
                                        callback.onResult(parsed, requestId);
                                    }
                                } catch (JsonSyntaxException e) {
                                    // A parse failure in either branch lands here. It is reported
                                    // with the original requestId, not with any jieguo value.
                                    AppUtils.showToast("数据格式异常");
                                    callback.onFailure(requestId);
                                }
                            } else if (responseString.equals("null") || responseString.equals("Null") || responseString.equals("NULL")) {
                                // Without a jieguo field, the null texts and plain-text replies
                                // are reported with the original requestId, just as in doGet.
                                callback.onResult(null, requestId);
                            } else {
                                callback.onResult(responseString, requestId);
                            }
                        }
                    }
                }
            });
        }
    }
}

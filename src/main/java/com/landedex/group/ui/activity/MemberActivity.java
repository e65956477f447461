/*
 * A recharge screen with two modes chosen by the int extra type. Mode 0 shows the payment options
 * and registers a receiver for WeChat payment results. Mode 1 shows a web view filled with content
 * fetched under tag hyzx. Tapping a payment option while logged in requests an order under tag
 * weiMember or zhiMember; otherwise it opens login. onResult hands a WeChat order to wxApi and an
 * Alipay order string to PayHelper. PayHelper reports back to payHandler with a message whose what
 * is payRequestCode, and the handler turns the result status into a toast.
 */
package com.landedex.group.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.RegisterBean;
import com.landedex.group.entity.pay.WeiXinPayBean;
import com.landedex.group.pay.PayHelper;
import com.landedex.group.pay.PayResult;
import com.landedex.group.ui.LoginActivity;
import com.landedex.group.util.AppUtils;
import com.landedex.group.util.LoginUtils;

/**
 * 名称: 邻里币充值界面
 */
public class MemberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 页面控件
     */
    private WebView webView;
    /**
     * This is created only in registerWeixinPay, that is in mode 0. sendWeiXinPay uses it
     * directly, and the payment options that lead there are made visible only in that same mode.
     */
    private IWXAPI wxApi;
    private LinearLayout rootLayout;
    private RelativeLayout weixinLayout;
    private RelativeLayout zhifubaoLayout;

    /**
     * PayHelper is given this code and payHandler switches on it. Because it is final with a
     * constant initializer, it can serve as a case label.
     */
    private final int payRequestCode = 15;

    @Override
    public int getLayoutId() {
        return R.layout.activity_member;
    }

    @Override
    public void initViews() {

        weixinLayout = findViewById(R.id.rela_weixin_member);
        zhifubaoLayout = findViewById(R.id.rela_zhifubao_member);
        rootLayout = findViewById(R.id.rootlinear);
        webView = findViewById(R.id.huiyuan_web);

    }

    @Override
    public void initData() {

        weixinLayout.setOnClickListener(MemberActivity.this);
        zhifubaoLayout.setOnClickListener(MemberActivity.this);

    }

    @Override
    public void initListeners() {

        setTitleText("邻里币充值");

        // A missing extra defaults to 0, the payment mode. A value other than 0 or 1 makes neither
        // view visible here.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {

            //处理支付结果的广播
            registerWeixinPay();
            rootLayout.setVisibility(View.VISIBLE);

        }

        if (type == 1) {

            webView.setVisibility(View.VISIBLE);
            // The answer's detail HTML fills the web view in onResult.
            dataManager.fetchMessageInfo("7", "hyzx", MemberActivity.this);
            showLoading();

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rela_weixin_member:

                // Login is checked on each tap, so a user sent to LoginActivity can come back and
                // tap again to pay.
                if (LoginUtils.isLoggedIn(MemberActivity.this)) {

                    // The tag decides which payment branch in onResult handles the answer.
                    dataManager.requestWeChatPayForUser(sharedPrefs.getString("user_uid", ""), "weiMember", MemberActivity.this);
                    showLoading();

                } else {

                    startActivity(new Intent(MemberActivity.this, LoginActivity.class));

                }

                break;

            case R.id.rela_zhifubao_member:

                if (LoginUtils.isLoggedIn(MemberActivity.this)) {

                    dataManager.requestAlipaySign(sharedPrefs.getString("user_uid", ""), "zhiMember", MemberActivity.this);
                    showLoading();

                } else {

                    startActivity(new Intent(MemberActivity.this, LoginActivity.class));

                }

                break;

            default:
                break;

        }

    }

    @Override
    public void onResult(Object result, String tag) {

        if ("weiMember".equals(tag)) {

            if (result != null) {

                WeiXinPayBean weiXinPayBean = (WeiXinPayBean) result;
                // Loading is hidden only after the order has been handed to WeChat.
                sendWeiXinPay(weiXinPayBean);

            }

            hideLoading();

        }
        if ("zhiMember".equals(tag)) {

            if (result != null) {

                // For Alipay, the server's answer is the order string, passed unchanged to
                // PayHelper.
                String resultStr = (String) result;
                startAliPay(resultStr);

            }

            hideLoading();

        }
        if ("hyzx".equals(tag)) {

            if (result != null) {

                RegisterBean regBean = (RegisterBean) result;
                // An empty detail leaves the web view as it was.
                if (!TextUtils.isEmpty(regBean.detail)) {

                    AppUtils.loadHtmlContent(webView, regBean.detail);

                }

            }

            hideLoading();

        }

    }

    @Override
    public void onFailure(String tag) {

        // A failure of the content or either order request is reported to the user.
        if ("hyzx".equals(tag) || "weiMember".equals(tag) || "zhiMember".equals(tag)) {

            AppUtils.showToast("服务器繁忙");
            hideLoading();

        }

    }

    /**
     * 支付宝支付处理
     * @param result
     */
    private void startAliPay(String result) {

        try {

            // Any exception here is only printed. The caller then hides loading, so the user sees
            // no error message.
            PayHelper.pay(result, MemberActivity.this, payHandler, payRequestCode);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * 注册微信支付结果广播并初始化微信API
     */
    private void registerWeixinPay() {

        // The filter and the check in onReceive use the same action string, so only this broadcast
        // reaches the receiver's body.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.landedex.group.wxapi.WXPayEntryActivity");
        registerReceiver(payResultReceiver, filter);

        wxApi = WXAPIFactory.createWXAPI(MemberActivity.this, "YOUR_WX_APP_ID");
        // The same app id string is used both to create the API and to register the app with
        // WeChat.
        wxApi.registerApp("YOUR_WX_APP_ID");

    }

    /**
     * 微信支付广播接收器
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Receiving the broadcast only unregisters the receiver; the payment outcome is not
            // read from the intent here.
            if (intent.getAction().equals("com.landedex.group.wxapi.WXPayEntryActivity")) {

                // The receiver removes itself on the first matching broadcast, so it handles one
                // result per registration; onDestroy removes it if no result came.
                unregisterReceiver(payResultReceiver);
                // Clearing the field tells onDestroy the receiver is already gone. Unregistering a
                // second time would throw IllegalArgumentException.
                payResultReceiver = null;

            }

        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // wxApi is set only where the receiver is registered (type 0).
        if (wxApi != null && payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }
    }

    /**
     * 微信支付处理
     * @param bean
     */
    private void sendWeiXinPay(WeiXinPayBean bean) {

        // The server's order fields are copied one to one into the WeChat PayReq. The numeric
        // timestamp becomes a string by concatenation.
        PayReq payReq = new PayReq();
        payReq.appId = bean.appid;
        payReq.partnerId = bean.partnerid;
        payReq.prepayId = bean.prepayid;
        payReq.nonceStr = bean.noncestr;
        payReq.timeStamp = bean.timestamp + "";
        payReq.packageValue = bean.packageX;
        payReq.sign = bean.sign;
        // The toast reflects only sendReq's boolean, which says whether the request was handed
        // over, not whether payment succeeded.
        boolean result = wxApi.sendReq(payReq);
        if (result) {

            AppUtils.showToast("正在启动微信");

        } else {

            AppUtils.showToast("微信启动失败");

        }

    }

    /**
     * 支付宝支付结果处理
     */
    private Handler payHandler = new Handler() {

        // The handler is created while the activity is constructed, so it uses that thread's
        // looper and can show toasts from here.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case payRequestCode:

                    // A message without obj is ignored. Otherwise obj is the raw result string
                    // that PayResult parses for its status.
                    if (msg.obj != null) {

                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为“9000"则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {

                            AppUtils.showToast("支付成功");

                        } else {
                            // “8000"代表支付结果还在等待确认
                            if (TextUtils.equals(resultStatus, "8000")) {

                                AppUtils.showToast("支付结果确认中");

                            } else {
                                // 其他值判断为支付失败

                                AppUtils.showToast("支付失败");

                            }

                        }

                    }

                    break;

                default:
                    break;

            }

        }

    };

}

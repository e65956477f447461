/*
 * Pays for an order with one of three methods. Setup registers a broadcast receiver and the WeChat
 * API, then shows the product passed in the intent extras. Tapping a method row sets payType and
 * its check mark. Confirm either sends a tagged WeChat or Alipay request through dataManager or
 * shows a toast. onResult starts WeChat payment with the returned parameters or passes the Alipay
 * string to PayHelper. The Alipay outcome comes back to payHandler, and a WeChat broadcast closes
 * the screen.
 */
package com.landedex.group.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.landedex.group.R;
import com.landedex.group.pay.PayHelper;
import com.landedex.group.pay.PayResult;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;
import com.landedex.group.entity.pay.WeiXinPayBean;
import com.landedex.group.util.AppUtils;

/**
 * 支付订单
 */
public class PayOrderActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView productIcon;
    private TextView productName;
    private TextView productPriceView;
    private RelativeLayout weixinLayout, alipayLayout, linliLayout;
    private ImageView weixinChecked, alipayChecked, linliChecked;
    private Button confirmButton;

    /**
     * -1 means nothing chosen, then 1 WeChat, 2 Alipay and 3 the coin method. Row clicks set it
     * and confirm reads it.
     */
    private int payType = -1;

    private String orderId, productImage, productTitle, productPrice;
    private String weixinPayTag = "wei_xin_pay";

    /**
     * Created in initPayment and used by startWeixinPay, so initPayment must run before any WeChat
     * result arrives.
     */
    private IWXAPI wxApi;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_order;
    }

    @Override
    public void initViews() {
        productIcon = findViewById(R.id.product_item_icon);
        productName = findViewById(R.id.product_item_name);
        productPriceView = findViewById(R.id.product_item_price);
        weixinLayout = findViewById(R.id.rela_weixin);
        alipayLayout = findViewById(R.id.rela_zhifubao);
        linliLayout = findViewById(R.id.rela_linli);
        weixinChecked= findViewById(R.id.weixin_checked);
        alipayChecked= findViewById(R.id.zhifubao_checked);
        linliChecked= findViewById(R.id.linli_checked);
        confirmButton= findViewById(R.id.btn_confirm);
    }

    @Override
    public void initData() {
        weixinLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        linliLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        // Called first, so the receiver is registered before any payment can be started.
        initPayment();
        setTitleText("支付订单");
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getStringExtra("id");
            productImage = intent.getStringExtra("image");
            productTitle = intent.getStringExtra("title");
            productPrice = intent.getStringExtra("price");
        }
        // The URL is built the same way as on the order screen, and it is set even when the extras
        // are missing.
        productIcon.setImageURI(Uri.parse(AppConfig.server() + "/static/" + productImage));
        if (!TextUtils.isEmpty(productTitle)) {
            productName.setText(productTitle);
        }
        // The price extra is shown as passed, with no unit added.
        productPriceView.setText("总价：" + productPrice);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // payType holds a single value, so at most one of these branches runs for each
                // click.
                if (payType == 1) {
                    dataManager.requestWeChatPay(orderId, weixinPayTag, this);
                    // onResult or onFailure with the matching tag hides this loading.
                    showLoading();
                }
                if (payType == 2) {
                    // The literal "zhifubao" serves as the tag, and onResult and onFailure compare
                    // against the same literal.
                    dataManager.requestTeamAlipaySign(orderId,"zhifubao",this);
                    showLoading();
                }
                if (payType==3){
                    AppUtils.showToast("暂不能使用里币支付");
                }
                if (payType == -1) {
                    AppUtils.showToast("请选择支付方式");
                }
                break;
            case R.id.rela_weixin:
                // Each row shows its own check mark and hides the other two, so one mark is
                // visible after any row click.
                weixinChecked.setVisibility(View.VISIBLE);
                alipayChecked.setVisibility(View.INVISIBLE);
                linliChecked.setVisibility(View.INVISIBLE);
                payType = 1;
                break;
            case R.id.rela_zhifubao:
                weixinChecked.setVisibility(View.INVISIBLE);
                alipayChecked.setVisibility(View.VISIBLE);
                linliChecked.setVisibility(View.INVISIBLE);
                payType = 2;
                break;
            case R.id.rela_linli:
                weixinChecked.setVisibility(View.INVISIBLE);
                alipayChecked.setVisibility(View.INVISIBLE);
                linliChecked.setVisibility(View.VISIBLE);
                payType = 3;
                break;
        }
    }

    @Override
    public void onResult(Object result, String tag) {
        if (weixinPayTag.equals(tag)) {
            if (result != null) {
                // The cast relies on the data layer giving a WeChat pay bean for this tag.
                WeiXinPayBean bean = (WeiXinPayBean) result;
                startWeixinPay(bean);
            }
            // Loading is hidden even when the result is null, in which case no payment starts.
            hideLoading();
        }
        if ("zhifubao".equals(tag)){
            if (result!=null){
                // For this tag the result is the signed order string that PayHelper needs.
                String payInfo= (String) result;
                startAlipay(payInfo);
            }
            hideLoading();
        }
        // A result whose tag equals this message text shows a dialog that cannot be cancelled, and
        // its confirm button closes the screen. Loading is hidden as soon as the dialog appears.
        if ("此订单可使用邻里币兑换，系统自动扣除邻里币，订单支付成功！".equals(tag)){
            new AlertDialog.Builder(this)
                    .setTitle("支付结果")
                    .setMessage("此订单可使用邻里币兑换，系统已经自动扣除了邻里币，订单支付成功！")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
            hideLoading();
        }
    }

    @Override
    public void onFailure(String tag) {
        // A failed pay request hides the loading shown for it and says so.
        if (weixinPayTag.equals(tag) || "zhifubao".equals(tag)) {
            AppUtils.showToast("服务器繁忙");
            hideLoading();
        }
    }

    /**
     * Registers the receiver for the WXPayEntryActivity action, then creates wxApi and registers
     * the app id with WeChat.
     */
    private void initPayment() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.landedex.group.wxapi.WXPayEntryActivity");
        registerReceiver(payResultReceiver, filter);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void startWeixinPay(WeiXinPayBean bean) {
        // Each field of the server's bean is copied into the request. The timestamp becomes a
        // string by concatenation, for example 1500000000 gives "1500000000".
        PayReq req = new PayReq();
        req.appId = bean.appid;
        req.partnerId = bean.partnerid;
        req.prepayId = bean.prepayid;
        req.nonceStr = bean.noncestr;
        req.timeStamp = bean.timestamp + "";
        req.packageValue = bean.packageX;
        req.sign = bean.sign;
        // sendReq reports whether the request was handed to WeChat, and the toast reflects that.
        boolean flag = wxApi.sendReq(req);
        if (flag) {
            AppUtils.showToast("正在启动微信");
        } else {
            AppUtils.showToast("微信启动失败");
        }
    }

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with this action closes the screen. The receiver is unregistered here,
            // or in onDestroy if no broadcast came.
            if (intent.getAction().equals("com.landedex.group.wxapi.WXPayEntryActivity")) {
                finish();
                unregisterReceiver(payResultReceiver);
                // Setting the field to null stops onDestroy from unregistering a second time,
                // which Android would reject with an IllegalArgumentException.
                payResultReceiver = null;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a receiver that never got the broadcast is unregistered here.
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }
    }

    /**
     * 支付宝相关
     */
    private final int payResultCode =15;
    /**
     * PayHelper gets the handler and payResultCode so the outcome comes back as a message.
     * Exceptions are only printed, and loading has already been hidden by then.
     */
    private void startAlipay(String payInfo){
        try {
            PayHelper.pay(payInfo,this,payHandler,payResultCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * toasts and finish run on that thread.
     */
    private Handler payHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // The case label compiles because payResultCode is a final field set from a
                // literal, which makes it a constant.
                case payResultCode:
                    // A message with no obj is ignored and shows no toast.
                    if (msg.obj != null) {
                        // PayResult parses the raw result string, and getResultStatus gives the
                        // status code checked below.
                        PayResult payResult = new PayResult((String)msg.obj);

                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            AppUtils.showToast("支付成功");
                            finish();
                        } else {
                            // “8000”代表支付结果确认中
                            if (TextUtils.equals(resultStatus, "8000")) {
                                AppUtils.showToast("支付结果确认中");
                            } else {
                                // 其他值判断为支付失败
                                AppUtils.showToast("支付失败");
                            }
                        }
                    }
                    break;
            }
        }
    };

}

/*
 * Runs the app's four-tab main screen and its background work. initListeners sets things up in a
 * fixed order: it copies the bundled place database into internal storage, attaches the pager
 * adapter, starts two polling loops on pollHandler, fires one news fetch at once, and then
 * prepares the WeChat API. Every network reply arrives in onResult, chosen by tag. A news reply
 * may raise a notification, a balance reply may open a payment-choice dialog, and the chosen
 * method's order data starts a WeChat or Alipay payment. It also handles results from child
 * screens, exits the app on a second back press, and stops the polls and the pay receiver in
 * onDestroy.
 */
package com.landedex.group.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.landedex.group.R;
import com.landedex.group.pay.PayHelper;
import com.landedex.group.pay.PayResult;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.NewsMessageBean;
import com.landedex.group.entity.UserAccountBean;
import com.landedex.group.entity.pay.WeiXinPayBean;
import com.landedex.group.fragment.MainHomeFragment;
import com.landedex.group.fragment.MainMineFragment;
import com.landedex.group.fragment.factory.FragmentFactory;
import com.landedex.group.util.AppUtils;
import com.landedex.group.util.LoginUtils;
import com.landedex.group.util.NotificationHelper;
import com.landedex.group.util.SharedPrefs;
import com.landedex.group.widget.NoScrollViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description 主导航页
 */
public class MainActivity extends BaseActivity {

    private NoScrollViewPager viewPager;                        // ViewPager展示Fragment
    private RadioGroup tabGroup;                                // 底部导航控制
    /**
     * Drives two self-rescheduling loops on the main thread: what 1 fetches news every 30 s and
     * what 2 checks the account every 3 min. Only onDestroy, by removing all messages, stops them.
     */
    private Handler pollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // 请求网络消息接口
                dataManager.fetchNews("message", MainActivity.this);

                // Each tick posts the next one, so a single pending message keeps the loop alive;
                // posting another what 1 from elsewhere would double the rate.
                sendEmptyMessageDelayed(1, 30 * 1000);
            }
            if (msg.what == 2) {
                // 是否可以充值
                if (LoginUtils.isLoggedIn(MainActivity.this)) {
                    dataManager.fetchUserAccount(sharedPrefs.getString("user_uid", ""), "erweima", MainActivity.this);
                }

                // The reschedule runs even when logged out, so the check starts working at the
                // first tick after the user logs in.
                sendEmptyMessageDelayed(2, 3 * 60 * 1000);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.main_viewpager);
        tabGroup = findViewById(R.id.rg_group);
    }

    @Override
    public void initData() {

        // Each radio button maps to a fixed page index 0–3, matching MainPagerAdapter's count of
        // 4; passing false jumps to the page without the sliding animation.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home:
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.rb_shop:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case R.id.rb_mine:
                        viewPager.setCurrentItem(2, false);
                        break;
                    case R.id.rb_more:
                        viewPager.setCurrentItem(3, false);
                        break;
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Calls the selected fragment's initListeners every time its page is selected, not
                // just the first time.
                FragmentFactory.getFragment(position).initListeners();
            }
        });

    }

    @Override
    public void initListeners() {
        // 1、复制地址数据库，理论上来说只执行一次
        copyPlaceDatabase();

        // 2、设置ViewPager的adapter
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // 3、消息轮询
        pollHandler.sendEmptyMessageDelayed(1, 30 * 1000);

        // 4、其他请求轮询
        pollHandler.sendEmptyMessageDelayed(2, 3 * 60 * 1000);

        // Immediate first fetch, because the first news poll only fires 30 s later; the balance
        // check has no such early call and first runs after 3 min.
        dataManager.fetchNews("message", MainActivity.this);

        // ------------- 微信支付 开始 -------------
        initWxApi();
        // ------------- 微信支付 结束 -------------
    }

    /**
     * One callback serves every dataManager request made by this activity; the tag passed with
     * each request picks the branch, and each branch tests its own tag.
     */
    @Override
    public void onResult(Object result, String tag) {
        // 网络消息
        if ("message".equals(tag) && result != null) {
            NewsMessageBean messages = (NewsMessageBean) result;
            if (messages.size() > 0) {
                SharedPrefs preference = new SharedPrefs(this);
                String lastNotificationTime = preference.getString("last_notification_time", "");
                // With no stored time, the first message is always shown and its begin_time saved,
                // which gives later polls a baseline.
                if (!TextUtils.isEmpty(lastNotificationTime)) {
                    try {
                        // Both times are parsed as longs; if either is not a number, the exception
                        // is swallowed and nothing is shown or saved.
                        long saveTime = Long.parseLong(lastNotificationTime);
                        // Only entry 0 is compared, so the list order decides which message can
                        // notify. Example: stored 100 and begin_time 150 shows the message and
                        // stores 150; a begin_time of 100 or less does nothing.
                        if (Long.parseLong(messages.get(0).begin_time) > saveTime) {
                            // 该消息为新消息，显示到通知栏
                            NotificationHelper.showNotification(this, messages.get(0).title, messages.get(0).jianjie);

                            // 保存最新消息的时间
                            preference.saveString("last_notification_time", messages.get(0).begin_time);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // 该消息为新消息，显示到通知栏
                    NotificationHelper.showNotification(this, messages.get(0).title, messages.get(0).jianjie);

                    // 保存最新消息的时间
                    preference.saveString("last_notification_time", messages.get(0).begin_time);
                }
            }
        }
        // ------------- 电子卡 开始 -------------
        if ("erweima".equals(tag) && result != null) {
            UserAccountBean accountData = (UserAccountBean) result;
            try {
                float haveMoney = Float.parseFloat(accountData.getMoney());

                // !(haveMoney > 0) also catches zero, negatives and NaN: "0.00" or "-1" opens the
                // dialog, "12.5" does not.
                if (!(haveMoney > 0)) {
                    showPayChoiceDialog();
                }
            } catch (Exception e) {
                // An unparsable or null money string throws and also opens the dialog.
                showPayChoiceDialog();
            }
        }
        if ("wei".equals(tag)) {
            if (result != null) {
                WeiXinPayBean wechatData = (WeiXinPayBean) result;
                sendWxPayRequest(wechatData);
            }
            // hideLoading runs whether or not a result came back, ending the loading state started
            // when a payment option was clicked.
            hideLoading();
        }
        if ("zhi".equals(tag)) {
            if (result != null) {
                String alipayData = (String) result;
                payWithAlipay(alipayData);
            }
            hideLoading();
        }
        // ------------- 电子卡 结束 -------------
    }

    // ------------- 电子卡 开始 -------------

    private AlertDialog payDialog;

    /**
     * 展示支付方式选择页面
     */
    private void showPayChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置对话框可以取消
        builder.setCancelable(true);
        // The dialog is created once and reused; each call only swaps in a freshly inflated view,
        // and the isShowing check below keeps repeated balance checks from showing it twice.
        if (payDialog == null) {
            payDialog = builder.create();
        }
        payDialog.setCanceledOnTouchOutside(true);
        // 自定义布局
        View view = View.inflate(this, R.layout.activity_dian_zi_ka2, null);

        RelativeLayout weixinLayout = view.findViewById(R.id.rela_weixin);
        RelativeLayout alipayLayout = view.findViewById(R.id.rela_zhifubao);

        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests signed order data for this user; the reply reaches onResult under tag
                // wei, which launches WeChat. The Alipay option works the same way under tag zhi.
                dataManager.requestWeChatPayForUser(sharedPrefs.getString("user_uid", ""), "wei", MainActivity.this);
                showLoading();
                payDialog.cancel();
            }
        });
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataManager.requestAlipaySign(sharedPrefs.getString("user_uid", ""), "zhi", MainActivity.this);
                showLoading();
                payDialog.cancel();
            }
        });

        // 设置自定义布局
        payDialog.setView(view, 0, 0, 0, 0);
        if (!payDialog.isShowing()) {
            payDialog.show();
        }
    }

    /**
     * 支付宝支付，使用服务端返回的订单信息调用支付宝sdk进行支付
     *
     * @param orderInfo 支付宝订单信息
     */
    private void payWithAlipay(String orderInfo) {
        try {
            // payResultHandler only acts on messages whose what equals payRequestCode, the code
            // passed here alongside it.
            PayHelper.pay(orderInfo, this, payResultHandler, payRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must stay a compile-time constant (final with a constant initializer) because
     * payResultHandler uses it as a case label.
     */
    private final int payRequestCode = 0x000f;

    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case payRequestCode:
                    if (msg.obj != null) {
                        // msg.obj must be the raw result string; PayResult supplies the
                        // resultStatus that is compared below.
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            AppUtils.showToast("支付成功");
                        } else {
                            // "8000"代表支付结果还在等待确认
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

    private IWXAPI wxApi;

    /**
     * 初始化微信支付所需的相关对象
     */
    private void initWxApi() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.landedex.group.wxapi.WXPayEntryActivity");
        // The receiver unregisters itself on the first matching broadcast and nulls its field,
        // which is why onDestroy checks for null before unregistering.
        registerReceiver(payResultReceiver, filter);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 初始化微信支付所需的相关数据，发起微信请求
     * 并不是请求成功
     *
     * @param wechatData 微信参数列表
     */
    private void sendWxPayRequest(WeiXinPayBean wechatData) {
        PayReq req = new PayReq();
        req.appId = wechatData.appid;
        req.partnerId = wechatData.partnerid;
        req.prepayId = wechatData.prepayid;
        req.nonceStr = wechatData.noncestr;
        // PayReq takes the timestamp as a string, so the value is converted by concatenating it
        // with an empty string.
        req.timeStamp = wechatData.timestamp + "";
        req.packageValue = wechatData.packageX;
        req.sign = wechatData.sign;

        // A true return only means the request was handed to WeChat; the payment outcome is not
        // reported here.
        if (wxApi.sendReq(req)) {
            AppUtils.showToast("正在启动微信");
        } else {
            AppUtils.showToast("微信启动失败");
        }
    }

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.landedex.group.wxapi.WXPayEntryActivity")) {
                unregisterReceiver(payResultReceiver);
                payResultReceiver = null;
            }
        }
    };

    // ------------- 电子卡 结束 -------------

    @Override
    public void onFailure(String tag) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both polling loops; without this, delayed messages would keep calling back into a
        // destroyed activity.
        pollHandler.removeCallbacksAndMessages(null);
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either code being 15 qualifies, but data is required because the city name travels in
        // the city extra; page 0 from FragmentFactory must be a MainHomeFragment or the cast
        // throws.
        if ((requestCode == 15 || resultCode == 15) && data != null) {
            String cityName = data.getStringExtra("city");
            // 更新首页显示的城市
            ((MainHomeFragment) FragmentFactory.getFragment(0)).setCityName(cityName);
        }

        // Page 2 must be a MainMineFragment or the cast throws.
        if (resultCode == 354) {
            ((MainMineFragment) FragmentFactory.getFragment(2)).initListeners();
        }
    }

    @Override
    protected boolean hasBaseLayout() {
        return false;
    }

    public boolean homeListenersStarted;

    /**
     * 关闭所有页面并结束进程
     */
    public void exitApp() {
        List<BaseActivity> list;
        // The shared list is copied under its lock and the copy is iterated outside it, so
        // finish() never runs while ACTIVITIES is locked or being iterated directly.
        synchronized (ACTIVITIES) {
            list = new LinkedList<BaseActivity>(ACTIVITIES);
        }
        for (BaseActivity activity : list) {
            activity.finish();
        }
        int pid = android.os.Process.myPid();
        // Killing the process after finishing every activity also ends the pending polling
        // messages and any static state.
        android.os.Process.killProcess(pid);
    }

    private long lastBackPressTime;

    /**
     * 系统返回键的事件处理
     */
    @Override
    public void onBackPressed() {
        // lastBackPressTime starts at 0, so the first press always shows the hint and opens a 2000
        // ms window. A second press within that window exits; a later press restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            AppUtils.showToast("再按一次返回键，退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // 两秒内再次按下返回键，退出程序
            exitApp();
        }
    }

    /**
     * 复制地址数据库到内部储存
     */
    private void copyPlaceDatabase() {
        // 检测整个应用程序下有没有地址数据
        File dbFile = new File(getFilesDir(), "place_v5.db");
        // Copies only when the file is missing or empty, so normally once per install; on failure
        // the partial file is deleted so the next launch retries.
        if (!dbFile.exists() || dbFile.length() <= 0) {
            // 获取文件，把这个文件做拷贝
            try {
                // 1、获取数据库文件输入流
                InputStream inputStream = getAssets().open("place_v5.db");
                // 2、将文件流写入到手机内部储存
                FileOutputStream outputStream = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];
                int destLen = 0;
                while ((destLen = inputStream.read(buffer)) != -1) {
                    // Writes only destLen bytes, so the final short read is not padded with stale
                    // buffer contents.
                    outputStream.write(buffer, 0, destLen);
                }
                // 3、关闭流
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // 删除未拷贝完的文件，下次重新拷贝
                dbFile.delete();
            }
        }
    }

    /**
     * 首页ViewPager的adapter
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come from FragmentFactory by position, the same positions that onPageSelected
            // and onActivityResult use to reach them.
            return FragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs wired in initData (indices 0–3).
            return 4;
        }
    }

}

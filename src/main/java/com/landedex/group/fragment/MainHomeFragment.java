/*
 * Home screen fragment that finds the device's location, loads home data for that position and
 * shows it as a list: a header row with an auto-scrolling banner pager and menu shortcuts,
 * followed by one row per product. Location fixes flow from startLocation to onReceiveLocation,
 * which issues the home request; every network reply then comes back through onResult or
 * onFailure, which dispatch on the request id string given when the request was made. The member
 * QR icon and the member-centre shortcut both fetch the user account first and branch on its
 * balance. A zero or unreadable balance leads to a choice between WeChat Pay and Alipay, which are
 * completed through the "wei" and "zhi" replies. Listener and receiver setup runs from
 * onActivityCreated only once per hosting MainActivity, and onDestroy tears down the location
 * client, the banner timer and the payment receiver.
 */
package com.landedex.group.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.WriterException;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.libs.zxing.QrCodeEncoder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.landedex.group.R;
import com.landedex.group.pay.PayHelper;
import com.landedex.group.pay.PayResult;
import com.landedex.group.base.BaseFragment;
import com.landedex.group.network.AppConfig;
import com.landedex.group.util.AppUtils;
import com.landedex.group.util.LoginUtils;
import com.landedex.group.util.SharedPrefs;
import com.landedex.group.util.TextFormatUtils;
import com.landedex.group.entity.HomeBean;
import com.landedex.group.entity.UserAccountBean;
import com.landedex.group.entity.pay.WeiXinPayBean;
import com.landedex.group.ui.ComWebViewActivity;
import com.landedex.group.ui.LoginActivity;
import com.landedex.group.ui.MainActivity;
import com.landedex.group.ui.activity.AllProductActivity;
import com.landedex.group.ui.activity.ChooseCityActivity;
import com.landedex.group.ui.activity.IntegralActivity;
import com.landedex.group.ui.activity.MemberActivity;
import com.landedex.group.ui.activity.ProductDetailActivity;
import com.landedex.group.ui.activity.SearchActivity;
import com.landedex.group.ui.activity.SeckillActivity;

import java.util.List;

public class MainHomeFragment extends BaseFragment implements View.OnClickListener, BDLocationListener, XRecyclerView.LoadingListener {
    /**
     * Filled by onResult from the home reply and read by HomeAdapter at bind time, so a new reply
     * changes what later binds show even before a new adapter is set.
     */
    private List<HomeBean.BannerBean> banners;

    /**
     * Product rows for the list, also read directly by HomeAdapter; row position p maps to index p
     * - 1 because row 0 is the header.
     */
    private List<HomeBean.TeamsBean> teams;

    /**
     * Points at the pager inside whichever header row was bound last; bannerHandler advances this
     * pager, so it must be set before the first timer message fires.
     */
    private ViewPager bannerPager;

    /**
     * Request tag passed with the home data request and matched in onResult and onFailure to tell
     * the home reply apart from account and payment replies.
     */
    private String homeRequestId = "home_datas_reqid";

    private TextView cityText;

    private LinearLayout searchLayout;

    private ImageView qrCodeView;

    /**
     * Created lazily by startLocation and reused on later refreshes; onReceiveLocation and
     * onDestroy both stop it and remove this fragment as its listener.
     */
    private LocationClient locationClient;

    private XRecyclerView recyclerView;

    private HomeAdapter adapter;


    /**
     * Drives the banner auto-scroll on the main thread: each message moves the pager one page
     * forward, and with 1000 pages in BannerPagerAdapter the position index keeps growing rather
     * than wrapping to zero.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Uses the pager's current item rather than a counter, so a manual swipe by the
                // user is taken into account before the next step.
                int nextIndex = bannerPager.getCurrentItem();

                nextIndex++;

                bannerPager.setCurrentItem(nextIndex);
            }
            // The handler reschedules itself on every message, so once started it keeps advancing
            // the pager every 3000 ms until its messages are removed (at the latest in onDestroy).
            bannerHandler.sendEmptyMessageDelayed(0, 3000);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.main_home_fragment;
    }

    @Override
    public void initViews() {
        cityText = (TextView) findRootViewById(R.id.tv_city);
        searchLayout = (LinearLayout) findRootViewById(R.id.home_search);
        qrCodeView = (ImageView) findRootViewById(R.id.iv_er_wei_ma);
        recyclerView = (XRecyclerView) findRootViewById(R.id.home_recycler);
        // A vertical linear layout lists the header row and then each product row.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    @Override
    public void initData() {
        cityText.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);
        recyclerView.setLoadingListener(this);
        // Only pull-to-refresh is used; onLoadMore has no body, so paging from the bottom is
        // turned off.
        recyclerView.setLoadingMoreEnabled(false);

    }

    /**
     * Called from onActivityCreated, guarded by a flag on MainActivity, so location and payment
     * setup do not repeat when the fragment's activity callback runs again.
     */
    @Override
    public void initListeners() {
        startLocation();

        registerWxApi();
    }

    private void startLocation() {
        // The loading indicator stays up until onResult or onFailure for the home request calls
        // hideLoading.
        showLoading();
        if (locationClient == null) {

            locationClient = new LocationClient(AppUtils.getAppContext());
        }

        // Requests high-accuracy fixes in bd09ll coordinates with a resolved street address; the
        // address is needed because onReceiveLocation treats an empty address as a failed fix.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A 5000 ms scan span would give repeated fixes, but onReceiveLocation stops the client
        // after the first one, so each startLocation call yields one home request.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        // The listener is registered on every call because onReceiveLocation unregisters it after
        // each fix.
        locationClient.registerLocationListener(this);

        if (locationClient != null) {
            locationClient.start();
        }
    }

    /**
     * Releases everything set up by initListeners and by header binding so no callbacks reach the
     * fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The client exists only after startLocation has run, so this guards against calling onDestroy()
        // earlier.
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }
        // Passing null removes every pending banner message, which ends the self-rescheduling loop
        // in bannerHandler.
        bannerHandler.removeCallbacksAndMessages(null);
        // The flag prevents a second unregister when payResultReceiver has already unregistered
        // itself after a payment broadcast.
        if (payReceiverRegistered) {
            activity.unregisterReceiver(payResultReceiver);
            payReceiverRegistered = false;
        }
    }

    /**
     * Pull-to-refresh reruns the whole location-then-request sequence;
     * recyclerView.refreshComplete is called from onResult or onFailure when the home reply
     * arrives.
     */
    @Override
    public void onRefresh() {
        startLocation();

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Handles the first location fix: stops further updates, picks coordinates, stores them in
     * AppConfig and requests the home data with them.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        String addr = bdLocation.getAddrStr();

        // Stopping here turns the periodic client into a one-shot lookup; onRefresh starts it
        // again.
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }

        // Default position used when no address could be resolved
        double latitude = 34.238359;
        double longitude = 108.884602;


        // Coordinates from the fix are used only when an address was resolved; otherwise the
        // defaults above are sent, so a home request is always made.
        if (!TextUtils.isEmpty(addr)) {
            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();
        }

        // Stored as strings by concatenation with an empty string, so other screens can read the
        // last position used for the home request.
        AppConfig.getInstance().longitude = longitude + "";
        AppConfig.getInstance().latitude = latitude + "";

        // The reply arrives in onResult or onFailure tagged with homeRequestId.
        dataManager.getHomeData(longitude, latitude, homeRequestId, this);

        // Shows the loading indicator again for the home request; startLocation's call covered
        // only the location step.
        showLoading();
    }

    /**
     * Receives the Alipay result posted by PayHelper under requestCode and shows a success,
     * pending or failure toast based on the result status.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case requestCode:
                    if (msg.obj != null) {
                        // PayResult parses the raw result string; a null obj is ignored and no
                        // toast is shown.
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            AppUtils.showToast("支付成功");
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            AppUtils.showToast("支付结果确认中");
                        } else {
                            AppUtils.showToast("支付失败");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Exceptions thrown by PayHelper.pay are printed and swallowed, so a failure at this point
     * shows no message; results come back through payHandler.
     */
    private void payWithAlipay(String orderInfo) {
        try {
            PayHelper.pay(orderInfo, activity, payHandler, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IWXAPI wxApi;

    /**
     * Message code for Alipay results in payHandler; the same value is also used as the request
     * code when starting ChooseCityActivity.
     */
    private final int requestCode = 15;

    /**
     * Listens for the WeChat payment broadcast and unregisters itself as soon as one arrives,
     * updating payReceiverRegistered so onDestroy does not unregister it again.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Calling equals on the action assumes the broadcast carries an action; the filter
            // only admits this one action.
            if (action.equals("com.landedex.group.wxapi.WXPayEntryActivity")) {
                activity.unregisterReceiver(payResultReceiver);
                payReceiverRegistered = false;
            }
        }
    };

    /**
     * True while payResultReceiver is registered with the activity; set in registerWxApi and
     * cleared by the receiver or by onDestroy.
     */
    private boolean payReceiverRegistered;

    private void registerWxApi() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.landedex.group.wxapi.WXPayEntryActivity");
        // Registered from initListeners, which onActivityCreated runs only once per MainActivity. The receiver
        // therefore does not receive a second payment broadcast.
        activity.registerReceiver(payResultReceiver, filter);
        payReceiverRegistered = true;

        // The WeChat API object is created and registered here once; startWeixinPay depends on it,
        // so a WeChat payment can only start after initListeners has run.
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");

        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Copies the server-signed order fields into a WeChat PayReq and hands it to the WeChat app;
     * the outcome is broadcast back to payResultReceiver.
     */
    private void startWeixinPay(WeiXinPayBean payBean) {
        PayReq request = new PayReq();
        request.appId = payBean.appid;
        request.partnerId = payBean.partnerid;
        request.prepayId = payBean.prepayid;
        request.nonceStr = payBean.noncestr;
        // The request expects the timestamp as a string, so the numeric value is concatenated with
        // an empty string.
        request.timeStamp = "" + payBean.timestamp;
        request.packageValue = payBean.packageX;
        request.sign = payBean.sign;
        // sendReq returns false when the request could not be passed to WeChat, which selects the
        // failure toast.
        if (wxApi.sendReq(request)) {
            AppUtils.showToast("正在启动微信");
        } else {
            AppUtils.showToast("微信启动失败");
        }
    }

    /**
     * Single callback for every request this fragment makes; each block checks its own request id,
     * so only the block that matches the reply's id runs.
     */
    @Override
    public void onResult(Object value, String requestId) {
        // Home reply: stores banners and products, builds a fresh adapter and ends the loading and
        // refresh states whether or not data came back.
        if (homeRequestId.equals(requestId)) {
            if (value != null) {
                HomeBean homeBean = (HomeBean) value;
                banners = homeBean.banner;
                teams = homeBean.teams;

                // A new adapter is set only when at least one list is present; if both are null
                // the previous adapter and its rows stay on screen.
                if (banners != null || teams != null) {
                    adapter = new HomeAdapter();
                    recyclerView.setAdapter(adapter);
                }
            }

            hideLoading();

            recyclerView.refreshComplete();
        }

        // Account reply for the QR icon: a positive balance shows the member QR dialog, anything
        // else shows the payment choice.
        if ("erweima".equals(requestId)) {
            if (value != null) {
                UserAccountBean accountBean = (UserAccountBean) value;
                try {
                    String money = accountBean.getMoney();
                    // Worked case: "12.5" parses to 12.5 and opens the QR dialog, while "0" goes
                    // to the payment dialog; a null or non-numeric money string throws, and the
                    // catch below also opens the payment dialog.
                    float balance = Float.parseFloat(money);
                    if (balance > 0) {
                        showMemberQrDialog();
                    } else {
                        showPayChoiceDialog();
                    }
                } catch (Exception e) {
                    showPayChoiceDialog();
                }
            }
            hideLoading();
        }


        //跳转会员中心
        if ("huiyuan".equals(requestId)) {
            // Account reply for the member-centre shortcut: MemberActivity is opened with type 1
            // for a positive balance and type 0 for zero, negative or unparseable balances.
            if (value != null) {
                UserAccountBean accountBean = (UserAccountBean) value;
                try {
                    String money = accountBean.getMoney();
                    float balance = Float.parseFloat(money);
                    if (balance > 0) {
                        Intent intent = new Intent(activity, MemberActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, MemberActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Intent intent = new Intent(activity, MemberActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            }
            hideLoading();
        }

        // WeChat order reply: the signed order bean is passed straight to startWeixinPay.
        if ("wei".equals(requestId)) {
            if (value != null) {
                WeiXinPayBean payBean = (WeiXinPayBean) value;
                startWeixinPay(payBean);
            }

            hideLoading();
        }

        // Alipay reply: the value is the signed order string that PayHelper needs.
        if ("zhi".equals(requestId)) {
            if (value != null) {
                String orderInfo = (String) value;
                payWithAlipay(orderInfo);
            }
            hideLoading();
        }
    }

    /**
     * Any failed request hides the loading indicator, but only the home request also has to end
     * the pull-to-refresh animation.
     */
    @Override
    public void onFailure(String requestId) {
        hideLoading();
        if (homeRequestId.equals(requestId)) {
            recyclerView.refreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city://选择城市
                Intent intent = new Intent(activity, ChooseCityActivity.class);
                // Started for a result with requestCode; the chosen city is shown through
                // setCityName.
                startActivityForResult(intent, requestCode);
                break;
            case R.id.iv_er_wei_ma://会员二维码
                //请求网络获取会员余额
                if (LoginUtils.isLoggedIn(activity)) {
                    // The stored user uid identifies the account; an empty default is sent when
                    // none is saved.
                    SharedPrefs sharedPrefs = new SharedPrefs(activity);
                    // The "erweima" tag routes the balance reply to the QR or payment dialog
                    // branch of onResult.
                    dataManager.fetchUserAccount(sharedPrefs.getString("user_uid", ""), "erweima", this);
                    showLoading();
                } else {
                    AppUtils.showToast("请先登录");
                }
                break;
            case R.id.home_search://搜索
                startActivity(new Intent(activity, SearchActivity.class));
                break;
        }
    }

    /**
     * Builds a dialog showing the member's recommendation number and a QR code generated locally
     * from a fixed link, sized 250 dp square.
     */
    private void showMemberQrDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        View view = View.inflate(activity, R.layout.activity_dian_zi_ka, null);
        ImageView qrImageView = view.findViewById(R.id.iv_dian_zi_ka);
        TextView titleText = view.findViewById(R.id.tv_dialog_title);
        TextView numberText = view.findViewById(R.id.tv_number);

        SharedPrefs sharedPrefs = new SharedPrefs(activity);


        titleText.setText("会员二维码");
        numberText.setText("会员推荐号：" + sharedPrefs.getString("user_uid", ""));

        final QrCodeEncoder qrCodeUtils = new QrCodeEncoder();

        try {
            // If encoding fails, the exception is printed and the dialog is still shown with an
            // empty image.
            Bitmap qrBitmap = qrCodeUtils.encodeAsBitmap("http://203.0.113.10/xiazai/xiazai.html", AppUtils.dpToPx(250.0F), AppUtils.dpToPx(250.0F));

            qrImageView.setImageBitmap(qrBitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }


        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Setting the view on the dialog with zero spacing lets the inflated layout fill the
        // dialog edge to edge.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }


    /**
     * Offers WeChat Pay and Alipay; each choice requests a signed order tagged "wei" or "zhi" and
     * closes the dialog, and the payment itself starts from onResult.
     */
    private void showPayChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);

        // The dialog is created before the listeners so they can capture it and cancel it after a
        // choice.
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(activity, R.layout.activity_dian_zi_ka2, null);
        RelativeLayout weixinLayout = view.findViewById(R.id.rela_weixin);
        RelativeLayout zhifubaoLayout = view.findViewById(R.id.rela_zhifubao);

        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefs sharedPrefs = new SharedPrefs(activity);
                dataManager.requestWeChatPayForUser(sharedPrefs.getString("user_uid", ""), "wei", MainHomeFragment.this);
                showLoading();

                // The dialog is cancelled right after the request is sent, so the loading
                // indicator stays visible alone until the reply arrives.
                dialog.cancel();
            }
        });

        zhifubaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefs sharedPrefs = new SharedPrefs(activity);
                dataManager.requestAlipaySign(sharedPrefs.getString("user_uid", ""), "zhi", MainHomeFragment.this);
                showLoading();

                dialog.cancel();
            }
        });

        dialog.setView(view, 0, 0, 0, 0);

        dialog.show();
    }

    /**
     * 显示选择的城市
     */
    public void setCityName(String cityName) {
        // Blank or null names are ignored, and calls made before initViews has found the city view
        // do nothing.
        if (cityText != null && !TextUtils.isEmpty(cityName)) {
            cityText.setText(cityName);
        }
    }


    /**
     * 首页RecyclerView适配器
     */
    class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        /**
         * View type 0 inflates the header row and type 1 a product row; getItemViewType assigns
         * type 0 only to position 0.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case 0: {//顶部
                    View view = View.inflate(activity, R.layout.home_list_header_item, null);
                    viewHolder = new HeaderViewHolder(view);
                    break;
                }
                case 1: {//商品
                    View view = View.inflate(activity, R.layout.home_list_item, null);
                    viewHolder = new ProductViewHolder(view);
                    break;
                }
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Listeners are attached on every bind of the header; the adapter itself handles all
            // header clicks in its onClick.
            int type = getItemViewType(position);

            switch (type) {
                case 0: {
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    headerViewHolder.menu1Text.setOnClickListener(this);
                    headerViewHolder.menu2Text.setOnClickListener(this);
                    headerViewHolder.menu3Text.setOnClickListener(this);
                    headerViewHolder.menu4Text.setOnClickListener(this);
                    headerViewHolder.menu5Text.setOnClickListener(this);
                    headerViewHolder.menu6Text.setOnClickListener(this);
                    headerViewHolder.menu7Text.setOnClickListener(this);
                    headerViewHolder.menu8Text.setOnClickListener(this);

                    headerViewHolder.menu9Text.setOnClickListener(this);
                    headerViewHolder.menu10Text.setOnClickListener(this);

                    headerViewHolder.hotMenu1Layout.setOnClickListener(this);
                    headerViewHolder.hotMenu2Layout.setOnClickListener(this);
                    headerViewHolder.hotMenu3Layout.setOnClickListener(this);
                    headerViewHolder.hotMenu4Layout.setOnClickListener(this);


                    headerViewHolder.findMoreText.setOnClickListener(this);

                    // The banner pager is set up only when banners exist; with none, bannerPager
                    // keeps any earlier pager and the timer is not started here.
                    if (banners != null && banners.size() > 0) {
                        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(banners);
                        bannerPager = headerViewHolder.bannerPager;
                        bannerPager.setAdapter(bannerPagerAdapter);
                        // Starts in the middle of the 1000-page range so both directions can
                        // scroll: with 4 banners the start is item 200, and 200 % 4 = 0 shows the
                        // first banner.
                        bannerPager.setCurrentItem(banners.size() * 50);
                        // Clearing pending messages first keeps one timer chain running even when
                        // the header is bound again.
                        bannerHandler.removeCallbacksAndMessages(null);
                        bannerHandler.sendEmptyMessageDelayed(0, 3000);
                    }
                    break;
                }
                case 1: {
                    ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                    // Worked case: the row at position 3 shows teams.get(2), since position 0 is
                    // the header.
                    final HomeBean.TeamsBean team = teams.get(position - 1);
                    if (!TextUtils.isEmpty(team.title)) {
                        productViewHolder.nameText.setText(team.title);
                    }

                    if (!TextUtils.isEmpty(team.summary)) {
                        productViewHolder.describeText.setText(team.summary);
                    }

                    if (!TextUtils.isEmpty(team.team_price)) {
                        productViewHolder.currentPriceText.setText("￥" + team.team_price);
                    }

                    if (!TextUtils.isEmpty(team.market_price)) {
                        productViewHolder.originalPriceText.setText(team.market_price);
                        TextFormatUtils.strikeThrough(productViewHolder.originalPriceText);
                    }

                    if (!TextUtils.isEmpty(team.now_number)) {
                        productViewHolder.numberText.setText("已售" + team.now_number);
                    }

                    // The image path from the reply is joined onto the server address under the
                    // static folder.
                    productViewHolder.iconView.setImageURI(Uri.parse(AppConfig.server() + "/static/" + team.image));

                    // The listener captures this row's team, so the click opens
                    // ProductDetailActivity with that product's id.
                    productViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, ProductDetailActivity.class);
                            intent.putExtra("productid", team.id);
                            startActivity(intent);
                        }
                    });
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first row is the header; every later row is a product.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // The header row is shown even when there are no products
            return teams == null ? 1 : teams.size() + 1;
        }

        /**
         * Handles every header click: the ten menu entries open the product list filtered by their
         * menu number, and the four hot entries open the forum page, member centre, flash sale or
         * points screen.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_find_more:
                    Intent intent = new Intent(activity, AllProductActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_home_menu1:
                    // Each menu passes its own number from 1 to 10, so case order in this switch
                    // does not matter.
                    openAllProducts(1);
                    break;
                case R.id.tv_home_menu2:
                    openAllProducts(2);
                    break;
                case R.id.tv_home_menu3:
                    openAllProducts(3);
                    break;
                case R.id.tv_home_menu4:
                    openAllProducts(4);
                    break;
                case R.id.tv_home_menu5:
                    openAllProducts(5);
                    break;
                case R.id.tv_home_menu6:
                    openAllProducts(6);
                    break;
                case R.id.tv_home_menu7:
                    openAllProducts(7);
                    break;
                case R.id.tv_home_menu9:
                    openAllProducts(9);
                    break;
                case R.id.tv_home_menu10:
                    openAllProducts(10);
                    break;
                case R.id.tv_home_menu8:
                    openAllProducts(8);
                    break;
                case R.id.rela_home_hot_menu1:
                    Intent intent2 = new Intent(activity, ComWebViewActivity.class);
                    intent2.putExtra("intent.key.web.url", AppConfig.server() + "/ltan/index.php?c=list");
                    intent2.putExtra("title", "邻里论坛");
                    startActivity(intent2);
                    break;
                // Logged-in users trigger an account fetch tagged "huiyuan", and onResult picks
                // the member screen type from the balance; others are sent to login.
                case R.id.rela_home_hot_menu2://会员中心
                    if (LoginUtils.isLoggedIn(activity)) {
                        SharedPrefs sharedPrefs = new SharedPrefs(activity);
                        dataManager.fetchUserAccount(sharedPrefs.getString("user_uid", ""), "huiyuan", MainHomeFragment.this);
                        showLoading();

                    } else {
                        Intent intent3 = new Intent(activity, LoginActivity.class);
                        startActivity(intent3);
                    }
                    break;
                case R.id.rela_home_hot_menu3:
                    //抢购
                    Intent intent4 = new Intent(activity, SeckillActivity.class);
                    startActivity(intent4);
                    break;
                case R.id.rela_home_hot_menu4:
                    // The points screen is opened only for logged-in users; others go to the login
                    // screen.
                    if (LoginUtils.isLoggedIn(activity)) {
                        Intent intent5 = new Intent(activity, IntegralActivity.class);
                        startActivity(intent5);
                    } else {
                        Intent intent5 = new Intent(activity, LoginActivity.class);
                        startActivity(intent5);
                    }
                    break;
            }
        }

        /**
         * 打开所有产品页面
         */
        private void openAllProducts(int type) {
            // The menuType extra tells AllProductActivity which menu entry was chosen; the
            // find-more link starts it without this extra.
            Intent intent = new Intent(activity, AllProductActivity.class);
            intent.putExtra("menuType", type);
            startActivity(intent);
        }


    }

    /**
     * 商品页ViewHolder
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private SimpleDraweeView iconView;
        private TextView nameText;
        private TextView distanceText;
        private TextView describeText;
        private TextView currentPriceText;
        private TextView originalPriceText;
        private TextView numberText;

        /**
         * Looks up all product row views once so onBindViewHolder can fill them without repeated
         * searches.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.rela_item_root);
            iconView = itemView.findViewById(R.id.product_item_icon);
            nameText = itemView.findViewById(R.id.product_item_name);
            distanceText = itemView.findViewById(R.id.product_item_distance);
            describeText = itemView.findViewById(R.id.product_item_describle);
            currentPriceText = itemView.findViewById(R.id.product_item_current_price);
            originalPriceText = itemView.findViewById(R.id.product_item_original_price);
            numberText = itemView.findViewById(R.id.product_item_number);
        }
    }

    /**
     * 首页顶部的ViewHolder
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ViewPager bannerPager;

        private TextView menu1Text;
        private TextView menu2Text;
        private TextView menu3Text;
        private TextView menu4Text;
        private TextView menu5Text;
        private TextView menu6Text;
        private TextView menu7Text;
        private TextView menu8Text;
        private TextView menu9Text;
        private TextView menu10Text;

        private RelativeLayout hotMenu1Layout;
        private RelativeLayout hotMenu2Layout;
        private RelativeLayout hotMenu3Layout;
        private RelativeLayout hotMenu4Layout;
        private TextView findMoreText;

        /**
         * Holds the banner pager and all header shortcuts so binding can attach listeners and the
         * banner adapter.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            bannerPager = itemView.findViewById(R.id.home_viewpager);
            menu1Text = itemView.findViewById(R.id.tv_home_menu1);
            menu2Text = itemView.findViewById(R.id.tv_home_menu2);
            menu3Text = itemView.findViewById(R.id.tv_home_menu3);
            menu4Text = itemView.findViewById(R.id.tv_home_menu4);
            menu5Text = itemView.findViewById(R.id.tv_home_menu5);
            menu6Text = itemView.findViewById(R.id.tv_home_menu6);
            menu7Text = itemView.findViewById(R.id.tv_home_menu7);
            menu8Text = itemView.findViewById(R.id.tv_home_menu8);

            menu9Text = itemView.findViewById(R.id.tv_home_menu9);
            menu10Text = itemView.findViewById(R.id.tv_home_menu10);

            hotMenu1Layout = itemView.findViewById(R.id.rela_home_hot_menu1);
            hotMenu2Layout = itemView.findViewById(R.id.rela_home_hot_menu2);
            hotMenu3Layout = itemView.findViewById(R.id.rela_home_hot_menu3);
            hotMenu4Layout = itemView.findViewById(R.id.rela_home_hot_menu4);

            findMoreText = itemView.findViewById(R.id.tv_find_more);
        }
    }

    /**
     * Banner的适配器
     */
    class BannerPagerAdapter extends PagerAdapter {
        private List<HomeBean.BannerBean> banners;

        /**
         * Keeps the list it was given, the same list object as the fragment's banners field.
         */
        public BannerPagerAdapter(List<HomeBean.BannerBean> banners) {
            this.banners = banners;
        }

        @Override
        public int getCount() {
            // A fixed count much larger than the banner list lets the pager appear endless;
            // positions are mapped back with position % banners.size().
            return 1000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Worked case: with 4 banners, page 201 shows banner 201 % 4 = 1.
            dataManager.loadImage(activity, AppConfig.server() + "/static/" + banners.get(position % banners.size()).image, imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so only pages near the current one stay
            // in the container.
            container.removeView((View) object);
        }
    }

    /**
     * Runs the one-time setup for each hosting MainActivity after the activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Casts the result of getActivity() to MainActivity. The fragment must be hosted by MainActivity or
        // this throws ClassCastException.
        MainActivity mainActivity = (MainActivity) getActivity();

        // homeListenersStarted lives on the activity, so location start and receiver registration run only
        // the first time this method runs for a given MainActivity.
        if (!mainActivity.homeListenersStarted) {
            initListeners();

            mainActivity.homeListenersStarted = true;
        }
    }

}

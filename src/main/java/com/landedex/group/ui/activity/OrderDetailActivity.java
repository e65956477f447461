/*
 * Shows the details of one order. The order id comes from the launching intent and is sent with
 * the saved user uid and a tag, and loading is shown while the request runs. On a matching result
 * it fills in the product title, price and image, plus the order number and creation time of the
 * first coupon, then hides loading. A matching failure shows a server error toast instead.
 */
package com.landedex.group.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;
import com.landedex.group.entity.OrderDetailBean;
import com.landedex.group.util.AppUtils;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {
    private SimpleDraweeView productIcon;
    private TextView productName;
    private TextView productPrice;
    private TextView orderNumber;
    private TextView orderTime;
    /**
     * Read from the "id" extra. It stays null when there is no intent.
     */
    private String orderId;

    /**
     * Callbacks with any other tag are ignored by onResult and onFailure.
     */
    private String requestTag="order_details";

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initViews() {
        productIcon = findViewById(R.id.order_product_item_icon);
        productName = findViewById(R.id.order_product_item_name);
        productPrice = findViewById(R.id.order_product_item_price);
        orderNumber= findViewById(R.id.order_bianhao);
        orderTime= findViewById(R.id.order_time);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        setTitleText("订单详情");
        Intent intent=getIntent();
        if (intent!=null){
            orderId=intent.getStringExtra("id");
        }
        // The uid falls back to "" when none is saved. The tag lets onResult and onFailure pick
        // out this request's callbacks.
        dataManager.fetchOrderDetail(orderId,sharedPrefs.getString("user_uid",""),requestTag,this);
        // Loading stays visible until onResult or onFailure arrives with requestTag.
        showLoading();
    }

    @Override
    public void onResult(Object result, String tag) {
        if (requestTag.equals(tag)){
            if (result!=null){
                // The cast relies on the data layer giving an OrderDetailBean for this tag.
                OrderDetailBean bean= (OrderDetailBean) result;
                OrderDetailBean.TeamBean team = bean.getTeam();
                List<OrderDetailBean.CouponBean> coupons = bean.getCoupon();
                if (team!=null){
                    // An empty title or price leaves the view with the layout's text.
                    if (!TextUtils.isEmpty(team.getTitle())){
                        productName.setText(team.getTitle());
                    }
                    if (!TextUtils.isEmpty(team.getPrice())){
                        productPrice.setText("总价："+team.getPrice() + "元");
                    }
                    // The URL is the server base plus "/static/" plus the image name, for example
                    // "a.png" gives "<server>/static/a.png".
                    productIcon.setImageURI(Uri.parse(AppConfig.server() + "/static/"+team.getImage()));
                }
                // Only the first coupon is shown, and an empty or missing list leaves both views
                // unchanged.
                if ((coupons!=null)&&(coupons.size()>0)){
                    OrderDetailBean.CouponBean coupon=coupons.get(0);
                    if (coupon!=null){
                        orderNumber.setText("订单编号："+coupon.getOrder_id());
                        // A create_time that is not a number makes the parse throw. The empty
                        // catch then leaves the time view unchanged, while the order number is
                        // already set.
                        try {
                            // The value is scaled by 1000 before formatting, for example
                            // "1500000000" becomes 1500000000000.
                            long createTime=Long.parseLong(coupon.getCreate_time())*1000;
                            String time= AppUtils.formatDateTime(createTime);
                            orderTime.setText("下单时间："+time);
                        } catch (Exception e) {
                        }
                    }
                }
            }else {
                AppUtils.showToast("没有获取到数据");
            }
            // Loading is hidden for both null and non-null results.
            hideLoading();
        }
    }

    @Override
    public void onFailure(String tag) {
        if (requestTag.equals(tag)){
            AppUtils.showToast("errorCode:400 服务器异常");
            hideLoading();
        }
    }
}

/*
 * Shows one coupon's details, such as image, title, price, shop, coupon number, password and
 * expiry. initListeners reads the coupon id from the "id" intent extra and requests the details
 * under detailRequestKey. onResult fills the views from the first entry of the reply, and
 * onFailure shows an error toast; both hide loading.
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
import com.landedex.group.entity.WaitUseDetails;
import com.landedex.group.util.AppUtils;

public class WaitUseDetailActivity extends BaseActivity {
    private SimpleDraweeView iconView;
    private TextView nameView;
    private TextView priceView;
    private TextView shopNameView;
    private TextView stateView;
    private TextView idView;
    private TextView passwordView;
    private TextView expireTimeView;

    /**
     * Set from the "id" extra that the waiting-to-use list puts on its intent.
     */
    private String couponId;
    private String detailRequestKey = "wait_use_details";

    @Override
    public int getLayoutId() {
        return R.layout.activity_wait_use_detail;
    }

    @Override
    public void initViews() {
        iconView = findViewById(R.id.order_product_item_icon);
        nameView = findViewById(R.id.order_product_item_name);
        priceView = findViewById(R.id.order_product_item_price);
        idView = findViewById(R.id.order_bianhao);
        passwordView = findViewById(R.id.order_pwd);
        expireTimeView = findViewById(R.id.order_time);
        shopNameView = findViewById(R.id.shop_name);
        stateView = findViewById(R.id.state);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        setTitleText("详情");

        Intent intent = getIntent();
        if(intent != null){
            // couponId stays null when no intent is present. The request below is sent either way.
            couponId = intent.getStringExtra("id");
        }
        // The reply comes back to onResult or onFailure under detailRequestKey.
        dataManager.fetchCouponDetail(couponId, detailRequestKey, this);
        showLoading();
    }

    @Override
    public void onResult(Object result, String caller) {
        if(detailRequestKey.equals(caller)){
           if(result != null){
               WaitUseDetails details = (WaitUseDetails) result;
               // Only the first entry is shown; an empty reply leaves the views unfilled, but
               // loading is still hidden.
               if(details.size()>0){
                   WaitUseDetails.DetailBean detailBean = details.get(0);
                   if(detailBean != null){
                       // The URL is built as the server base, then "/static/", then the image
                       // name.
                       iconView.setImageURI(Uri.parse(AppConfig.server() + "/static/"+detailBean.getImage()));
                       if(!TextUtils.isEmpty(detailBean.getTitle())){
                           nameView.setText(detailBean.getTitle());
                       }
                       if(!TextUtils.isEmpty(detailBean.getPrice())){
                           priceView.setText("总价："+detailBean.getPrice()+"元");
                       }
                       if(!TextUtils.isEmpty(detailBean.getShang())){
                           shopNameView.setText("商家："+ detailBean.getShang());
                       }
                       // The state line is fixed text, since this screen is opened for coupons not
                       // yet used.
                       stateView.setText("状态：未使用");
                       idView.setText("劵号："+ detailBean.getId());
                       passwordView.setText("密码："+ detailBean.getSecret());
                       try {
                           // expire_time is taken as seconds, so "1000" becomes 1000000
                           // milliseconds; if parsing fails, the expiry view stays unchanged.
                           String time = AppUtils.formatDateTime(Long.parseLong(detailBean.getExpire_time())*1000);
                           expireTimeView.setText("有效期："+ time);
                       }catch (Exception e){

                       }

                   }
               }
           }else{
               AppUtils.showToast("没有获取到数据");
           }
            hideLoading();
        }
    }

    @Override
    public void onFailure(String caller) {
        // Only this screen's own request key is handled, and loading is hidden after the toast.
        if(detailRequestKey.equals(caller)){
            AppUtils.showToast("errorCode:400 服务器异常");
            hideLoading();
        }
    }
}

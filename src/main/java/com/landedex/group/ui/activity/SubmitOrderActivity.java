/*
 * Lets the user pick a quantity for one product and submit an order for it. Product id, image,
 * title and unit price arrive as string extras, and the unit price string is both shown and, on
 * each quantity change, multiplied by the count and rounded to two decimals for the total.
 * Submitting sends the product id, the stored uid and phone and the count under submitReqId. An
 * answer carrying the exact success message opens PayOrderActivity with the new order id and the
 * shown total, then closes this screen.
 */
package com.landedex.group.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;
import com.landedex.group.util.AppUtils;
import com.landedex.group.entity.RegisterBean;

import java.math.BigDecimal;

public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView subtractView;
    private TextView addView;
    private TextView countView;
    private TextView totalView;
    private SimpleDraweeView productIcon;
    private TextView productNameView;
    private TextView priceView;
    private TextView phoneView;
    private Button submitButton;

    private String productId;
    private String productImage;
    private String productTitle;
    private String productPrice;
    private String submitReqId = "submit_order";
    /**
     * Starts at 1; the subtract branch never lowers it below 1.
     */
    private int count = 1;


    @Override
    public int getLayoutId() {
        return R.layout.activity_submit_order;
    }

    @Override
    public void initViews() {
        subtractView = findViewById(R.id.subtract_number);
        addView = findViewById(R.id.add_number);
        countView = findViewById(R.id.goods_number);
        totalView = findViewById(R.id.total_price);
        productIcon = findViewById(R.id.order_product_item_icon);
        productNameView = findViewById(R.id.order_product_item_name);
        priceView = findViewById(R.id.order_product_item_price);
        phoneView = findViewById(R.id.tv_phone_number);
        submitButton = findViewById(R.id.submit_order);
    }

    @Override
    public void initData() {
        subtractView.setOnClickListener(this);
        addView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        setTitleText("提交订单");
        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getStringExtra("id");
            productImage = intent.getStringExtra("image");
            productTitle = intent.getStringExtra("title");
            productPrice = intent.getStringExtra("price");
        }
        productIcon.setImageURI(Uri.parse(AppConfig.server() + "/static/" + productImage));
        if (!TextUtils.isEmpty(productTitle)) {
            productNameView.setText(productTitle);
        }
        priceView.setText("单价：" + productPrice + "元");
        // The phone comes from shared preferences with an empty default and is masked before
        // display.
        phoneView.setText(AppUtils.maskPhone(sharedPrefs.getString("user_phone", "")));

        // The first total is the unit price text as received, not parsed or rounded.
        totalView.setText(productPrice + "元");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subtract_number:
                // At 1 the subtract view is disabled, and the add branch enables it again once the
                // count passes 1.
                if (count > 1) {
                    count -= 1;
                    countView.setText(count + "");
                    if (count == 1) {
                        subtractView.setEnabled(false);
                    }
                }

                // Needs productPrice to be numeric text. For example "9.9" with count 3 gives a
                // float near 29.7, which rounds half-up at scale 2 to 29.70, and doubleValue
                // prints it as "29.7元".
                float price = Float.parseFloat(productPrice);
                float total = price * count;
                BigDecimal bigDecimal = new BigDecimal(total);
                BigDecimal roundedTotal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                totalView.setText(roundedTotal.doubleValue() + "元");

                break;
            case R.id.add_number:
                count += 1;
                countView.setText(count + "");
                if (count > 1) {
                    subtractView.setEnabled(true);
                }
                price = Float.parseFloat(productPrice);
                total = price * count;
                bigDecimal = new BigDecimal(total);
                roundedTotal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                totalView.setText(roundedTotal.doubleValue() + "元");
                break;
            case R.id.submit_order:
                dataManager.buyProduct(productId, sharedPrefs.getString("user_uid", ""), sharedPrefs.getString("user_phone", ""), count, submitReqId, this);
                // The loading stays until onResult or onFailure for submitReqId hides it.
                showLoading();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(Object result, String tag) {
        if (submitReqId.equals(tag)) {
            if (result != null) {
                RegisterBean bean = (RegisterBean) result;
                if (!TextUtils.isEmpty(bean.jieguo)) {
                    AppUtils.showToast(bean.jieguo);
                    // Only this exact message leads on to payment; any other non-empty message is
                    // just shown as a toast.
                    if (bean.jieguo.equals("订单提交成功，请支付！")) {
                        Intent intent = new Intent(this, PayOrderActivity.class);
                        intent.putExtra("id", bean.did);
                        intent.putExtra("image", productImage);
                        intent.putExtra("title", productTitle);
                        // The price extra is the total view's text, including its "元" suffix.
                        intent.putExtra("price", totalView.getText().toString());
                        startActivity(intent);
                        // Finishing removes this screen so going back from payment skips it.
                        finish();
                    }
                }
            }
            // Runs for null answers too, so the loading always ends for this tag.
            hideLoading();
        }
    }

    @Override
    public void onFailure(String key) {
        if (submitReqId.equals(key)) {
            AppUtils.showToast("服务器繁忙");
            hideLoading();
        }
    }
}

/*
 * Shows one shop's details and its group-buy products, and fetches them only after a location fix.
 * initListeners reads the shop id from the "shopID" extra and starts Baidu location with a loading
 * indicator. The first onReceiveLocation stops the client and passes the shop id, coordinates and
 * page to dataManager.fetchShopProducts under requestId. onResult fills the header from the xinxi
 * part and either attaches TeamsAdapter for the teams list or shows emptyView, and both onResult
 * and onFailure hide the loading. The adapter reads the activity's teams field at bind time, so
 * teams must be set before the adapter is attached.
 */
package com.landedex.group.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.drawee.view.SimpleDraweeView;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;
import com.landedex.group.util.AppUtils;
import com.landedex.group.util.TextFormatUtils;
import com.landedex.group.entity.ShopProductBeam;

import java.util.List;

public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener, BDLocationListener {

    private ScrollView scrollView;
    private ImageView iconView;
    private TextView nameView;
    private TextView desView;
    private TextView youhuiView;
    private TextView juanView;
    private TextView numberView;
    private RecyclerView groupRecycler;
    private RecyclerView loveRecycler;
    private TextView infoNameView;
    private TextView addressView;
    private TextView cellView;
    private ImageView callIcon;
    private TextView moreView;
    private LocationClient locationClient;

    /**
     * Set from the intent in initListeners and read in onReceiveLocation, so it has to be assigned
     * before location starts.
     */
    private String shopId;
    /**
     * Never changed in this class, so the shop request always asks for page 1.
     */
    private int page = 1;
    private TextView emptyView;
    /**
     * Replaced by every shop answer; TeamsAdapter reads this field for both its count and its
     * rows.
     */
    private List<ShopProductBeam.TeamsBean> teams;

    /**
     * 请求唯一标识
     */
    private String requestId = "shop_details_req_id";

    @Override
    public int getLayoutId() {
        return R.layout.activity_shop_details;
    }

    @Override
    public void initViews() {
        scrollView = findViewById(R.id.shop_scrollView);
        scrollView.smoothScrollTo(0, 0);

        iconView = findViewById(R.id.iv_shop_details_icon);
        nameView = findViewById(R.id.tv_shop_details_name);
        desView = findViewById(R.id.tv_shop_details_des);
        youhuiView = findViewById(R.id.tv_shop_details_youhui);
        juanView = findViewById(R.id.tv_shop_details_juan);
        numberView = findViewById(R.id.tv_shop_details_number);

        groupRecycler = findViewById(R.id.shop_tuangou_recycler);
        loveRecycler = findViewById(R.id.shop_love_recycler);

        // Each RecyclerView needs a layout manager before it can lay out any rows.
        groupRecycler.setLayoutManager(new LinearLayoutManager(this));
        loveRecycler.setLayoutManager(new LinearLayoutManager(this));

        infoNameView = findViewById(R.id.tv_shop_info_name);
        addressView = findViewById(R.id.tv_shop_info_address);
        cellView = findViewById(R.id.tv_shop_info_cell);
        callIcon = findViewById(R.id.iv_shop_info_cell);
        moreView = findViewById(R.id.tv_shop_details_more);

        emptyView = findViewById(R.id.tv_empty_infos);
    }

    @Override
    public void initData() {
        // Both views share this activity's onClick, which tells them apart by view id.
        callIcon.setOnClickListener(this);
        moreView.setOnClickListener(this);

    }

    @Override
    public void initListeners() {
        setTitleText("商铺详情");
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, and that null is then sent with the
        // shop request.
        shopId = intent.getStringExtra("shopID");

        // The network request is not sent here; it waits for the first location fix.
        startLocation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_shop_info_cell:
                //跳转拨打电话
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:00000000000"));
                try {
                    startActivity(phoneIntent);
                } catch (Exception e) {
                    AppUtils.showToast("拨打电话失败");
                }
                break;
            case R.id.tv_shop_details_more:
                //跳转商品详情
                startActivity(new Intent(this, ProductIconInfoActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(Object result, String tag) {
        if (requestId.equals(tag)) {
            if (result != null) {
                // The cast relies on the data manager delivering a ShopProductBeam for this tag.
                ShopProductBeam bean = (ShopProductBeam) result;
                ShopProductBeam.XinxiBean xinxiBean = bean.xinxi;
                teams = bean.teams;
                if (xinxiBean != null) {
                    // Image URLs are built as server address + "/static/" + the image name, the
                    // same pattern the row adapter uses.
                    dataManager.loadImage(this, AppConfig.server() + "/static/" + xinxiBean.getImage(), iconView);
                    // Title and description are only set when non-empty, so the layout's default
                    // text stays otherwise.
                    if (!TextUtils.isEmpty(xinxiBean.getTitle())) {
                        nameView.setText(xinxiBean.getTitle());
                    }
                    if (!TextUtils.isEmpty(xinxiBean.getOther())) {
                        desView.setText(xinxiBean.getOther());
                    }
                }

                // With a null or empty teams list no adapter is attached and emptyView is shown
                // instead.
                if (teams != null && teams.size() > 0) {
                    TeamsAdapter adapter = new TeamsAdapter();
                    groupRecycler.setAdapter(adapter);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

            } else {
                AppUtils.showToast("暂无更多数据");
            }
            // Ends the loading that startLocation showed when locating began.
            hideLoading();
        }
    }

    @Override
    public void onFailure(String key) {
        if (requestId.equals(key)) {
            AppUtils.showToast("errorCode:400 服务器异常");
            hideLoading();
        }
    }

    /**
     * 百度获取经纬度相关--开始
     */
    private void startLocation() {
        // The client is created once and reused if startLocation runs again.
        if (locationClient == null) {
            locationClient = new LocationClient(AppUtils.getAppContext());
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll is Baidu's latitude/longitude system, and those coordinates are sent to the
        // server unchanged.
        option.setCoorType("bd09ll");
        // A 5000 ms span asks for repeated fixes, but onReceiveLocation stops the client at the
        // first one.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(this);
        if (locationClient != null) {
            locationClient.start();
        }
        // Stays visible until the shop request answers through onResult or onFailure.
        showLoading();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Stopping and unregistering before the fetch keeps later fixes from sending more shop
        // requests.
        if (locationClient != null) {
            locationClient.stop();
            //注销位置监听
            locationClient.unRegisterLocationListener(this);
        }
        // The argument order is longitude before latitude.
        dataManager.fetchShopProducts(shopId, longitude, latitude, page, requestId, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the client if no fix arrived before the screen closed.
        if (locationClient != null) {
            locationClient.stop();
            //注销位置监听
            locationClient.unRegisterLocationListener(this);
        }
    }
    /**
     * 百度获取经纬度相关--结束
     */

    class ProductViewHolder extends RecyclerView.ViewHolder {
        /**
         * Caches the views of one shop_tuangou_item_two row so binding does no lookups.
         */
        private RelativeLayout rootLayout;
        private ImageView itemIcon;
        private SimpleDraweeView productImage;
        private TextView productName;
        private TextView productDesc;
        private TextView currentPriceView;
        private TextView originalPriceView;
        private TextView distanceView;
        private TextView numberView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rela_item_root_two);
            itemIcon = itemView.findViewById(R.id.iv_shop_tuangou_two_icon);
            productImage = itemView.findViewById(R.id.product_item_icon);
            productName = itemView.findViewById(R.id.product_item_name);
            productDesc = itemView.findViewById(R.id.product_item_describle);
            currentPriceView = itemView.findViewById(R.id.product_item_current_price);
            originalPriceView = itemView.findViewById(R.id.product_item_original_price);
            distanceView = itemView.findViewById(R.id.product_item_distance);
            numberView = itemView.findViewById(R.id.product_item_nuber);
        }
    }

    class TeamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent; the row is then attached by the RecyclerView.
            View view = View.inflate(ShopDetailsActivity.this, R.layout.shop_tuangou_item_two, null);
            return new ProductViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProductViewHolder itemHolder = (ProductViewHolder) holder;
            // position indexes straight into the activity's teams list.
            final ShopProductBeam.TeamsBean teamsBean = teams.get(position);
            itemHolder.productImage.setImageURI(Uri.parse(AppConfig.server() + "/static/" + teamsBean.getImage()));
            if (!TextUtils.isEmpty(teamsBean.getTitle())) {
                itemHolder.productName.setText(teamsBean.getTitle());
            }
            if (!TextUtils.isEmpty(teamsBean.getSummary())) {
                itemHolder.productDesc.setText(teamsBean.getSummary());
            }
            if (!TextUtils.isEmpty(teamsBean.getTeam_price())) {
                // Prices are shown with a ￥ prefix, and the market price is also struck through to
                // mark it as the original price.
                itemHolder.currentPriceView.setText("￥" + teamsBean.getTeam_price());
            }
            if (!TextUtils.isEmpty(teamsBean.getMarket_price())) {
                itemHolder.originalPriceView.setText("￥" + teamsBean.getMarket_price());
                TextFormatUtils.strikeThrough(itemHolder.originalPriceView);
            }
            if (!TextUtils.isEmpty(teamsBean.getNow_number())) {
                itemHolder.numberView.setText("已售" + teamsBean.getNow_number());
            }

            // juli is shown in m up to 1000, then in km, rounded to a whole km above 100 km, then
            // in Mm above 1000 km. For example 2500 gives 2.5 km, 150400 gives 150.4 rounded to
            // 150km, and 2300000 gives 2300 km, which is 2.3 Mm.
            if (teamsBean.getJuli() > 1000) {
                double distance = (teamsBean.getJuli() / 1000.0);
                if (distance > 100) {
                    if (distance > 1000) {
                        itemHolder.distanceView.setText(TextFormatUtils.formatOneDecimal(distance / 1000) + "Mm");
                    } else {
                        int roundedKm = (int) Math.rint(distance);
                        itemHolder.distanceView.setText(roundedKm + "km");
                    }
                } else {
                    itemHolder.distanceView.setText(TextFormatUtils.formatOneDecimal(distance) + "km");
                }
            } else {
                itemHolder.distanceView.setText(TextFormatUtils.formatOneDecimal(teamsBean.getJuli()) + "m");
            }

            // A row with an empty id only shows a toast; otherwise its id goes to
            // ProductDetailActivity as the "productid" extra.
            itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(teamsBean.getId())) {
                        AppUtils.showToast("该商品暂无信息");
                    } else {
                        Intent intent = new Intent(ShopDetailsActivity.this, ProductDetailActivity.class);
                        intent.putExtra("productid", teamsBean.getId());
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads teams directly; the adapter is only attached when teams is non-empty.
            return teams.size();
        }
    }

}

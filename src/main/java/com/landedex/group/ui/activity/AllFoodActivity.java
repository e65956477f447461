/*
 * Lists food deals of one category near the user, with popups to switch food type, area and sort
 * order. Every list load goes through a location fix: startLocation starts the location client,
 * and onReceiveLocation stops it and calls fetchSortedHome with the shared pageNo and
 * currentRequest. onResult then uses currentRequest, returned as the api id, to tell a first page
 * from an appended one. Type or sort choices, pull-to-refresh and the area refresh icon reset to
 * page 1 before relocating, while load-more keeps pageNo at the next page. The popups share one
 * adapter whose type number decides both the data source and what a tap changes.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;
import com.landedex.group.entity.FenXiaoDetailBean;
import com.landedex.group.entity.HomeBean;
import com.landedex.group.util.AppUtils;
import com.landedex.group.util.PopupHelper;
import com.landedex.group.util.TextFormatUtils;

import java.util.List;

public class AllFoodActivity extends BaseActivity implements View.OnClickListener, BDLocationListener, XRecyclerView.LoadingListener {
    private TextView menuTab1;
    private TextView menuTab2;
    private TextView menuTab3;
    private TextView menuTab4;
    private TextView menuTab5;
    private TextView menuTab6;

    private PopupHelper popupHelper;
    private TextView typeView;
    private TextView areaView;
    private TextView sortView;

    private TextView currentArea;
    private ImageView refreshIcon;
    private XRecyclerView recyclerView;
    private ProductAdapter productAdapter;

    private LocationClient locationClient;

    private String[] areaNames = new String[]{
            "全城",
            "新城区",
            "灞桥区",
            "未央区",
            "莲湖区",
            "雁塔区",
            "高新区"
    };
    /**
     * sortNames and sortCodes are parallel by index: tapping the name at index 3 sends
     * sortCodes[3]. A new sort option therefore needs an entry at the same position in both
     * arrays.
     */
    private String[] sortNames = new String[]{
            "智能排序",
            "最新发布",
            "人气最高",
            "价格最低",
            "价格最高"
    };
    private String[] sortCodes = new String[]{"", "sj", "xg", "jd", "jg"};

    /**
     * Stays null until a sort option is picked, and is passed as-is to every list fetch.
     */
    private String sortCode;
    /**
     * Set to 2 in applyMenuType and sent with both the category fetch and every list fetch.
     */
    private int categoryId;
    /**
     * Food type id sent with each list fetch; it comes from the launch intent and is replaced when
     * a type is picked in the popup.
     */
    private String productTypeId;
    private RelativeLayout filterBar;
    private LinearLayout contentRoot;
    private FenXiaoDetailBean typeList;
    /**
     * The list that ProductAdapter displays. The adapter reads this field directly, so a first
     * page replaces it and load-more appends to it in place.
     */
    private List<HomeBean.TeamsBean> teams;

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_all;
    }

    @Override
    public void initViews() {
        filterBar = findViewById(R.id.rela_fl);
        typeView = findViewById(R.id.tv_all_peoduct_type);
        areaView = findViewById(R.id.tv_all_peoduct_area);
        sortView = findViewById(R.id.tv_all_peoduct_sort);

        currentArea = findViewById(R.id.current_area);
        refreshIcon = findViewById(R.id.refresh_area);

        contentRoot = findViewById(R.id.linear_root);
        menuTab1 = findViewById(R.id.food_menu1);
        menuTab2 = findViewById(R.id.food_menu2);
        menuTab3 = findViewById(R.id.food_menu3);
        menuTab4 = findViewById(R.id.food_menu4);
        menuTab5 = findViewById(R.id.food_menu5);
        menuTab6 = findViewById(R.id.food_menu6);

        recyclerView = findViewById(R.id.all_peoduct_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // applyMenuType must run before the category fetch because it sets the categoryId that the
        // fetch sends.
        applyMenuType();
        dataManager.fetchCategory(categoryId, "getClassifyData", AllFoodActivity.this);

    }

    @Override
    public void initListeners() {
        typeView.setOnClickListener(this);
        areaView.setOnClickListener(this);
        sortView.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        recyclerView.setLoadingListener(this);
    }

    @Override
    public void initData() {
        showSearch();
        startLocation();
        popupHelper = new PopupHelper(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all_peoduct_type:
                // The type list is rebuilt on every tap from the same name/id pairs that
                // applyMenuType maps from menuType, so the two places must change together.
                typeList = new FenXiaoDetailBean();
                FenXiaoDetailBean.Bean typeBean1 = new FenXiaoDetailBean.Bean("火锅", "89");
                FenXiaoDetailBean.Bean typeBean2 = new FenXiaoDetailBean.Bean("烧烤", "96");
                FenXiaoDetailBean.Bean typeBean3 = new FenXiaoDetailBean.Bean("自助餐", "91");
                FenXiaoDetailBean.Bean typeBean4 = new FenXiaoDetailBean.Bean("小吃快餐", "92");
                FenXiaoDetailBean.Bean typeBean5 = new FenXiaoDetailBean.Bean("蛋糕", "95");
                FenXiaoDetailBean.Bean typeBean6 = new FenXiaoDetailBean.Bean("湘菜", "94");

                typeList.add(typeBean1);
                typeList.add(typeBean2);
                typeList.add(typeBean3);
                typeList.add(typeBean4);
                typeList.add(typeBean5);
                typeList.add(typeBean6);
                if (typeList != null && typeList.size() > 0) {
                    showBeanPopup(typeList, 0, typeView);
                }
                break;
            case R.id.tv_all_peoduct_area:
                showListPopup(areaNames, 1, areaView);
                break;
            case R.id.tv_all_peoduct_sort:
                showListPopup(sortNames, 2, sortView);
                break;
            case R.id.refresh_area:
                currentArea.setText("正在获取，请稍后。。。");
                // Relocating from page 1 sends the answer through the first-load branch of
                // onResult, which replaces the list.
                currentRequest = productRequestTag;
                pageNo = 1;
                startLocation();
                break;
        }
    }

    /**
     * 根据接收到的参数进行初始化布局
     */
    private void applyMenuType() {
        // A missing extra gives -1, which matches no case: the title and type label keep their
        // defaults and productTypeId stays null.
        int foodType = getIntent().getIntExtra("menuType", -1);

        // The filter bar is always shown and contentRoot always hidden, whatever the menu type.
        filterBar.setVisibility(View.VISIBLE);
        contentRoot.setVisibility(View.GONE);

        categoryId = 2;
        switch (foodType) {
            case 1:
                setTitleText("火锅");
                typeView.setText("火锅");
                productTypeId = "89";
                break;
            case 2:
                setTitleText("烧烤");
                typeView.setText("烧烤");
                productTypeId = "96";
                break;
            case 3:
                setTitleText("自助餐");
                typeView.setText("自助餐");
                productTypeId = "91";
                break;
            case 4:
                setTitleText("小吃快餐");
                typeView.setText("小吃快餐");
                productTypeId = "92";
                break;
            case 5:
                setTitleText("蛋糕");
                typeView.setText("蛋糕");
                productTypeId = "95";
                break;
            case 6:
                setTitleText("湘菜");
                typeView.setText("湘菜");
                productTypeId = "94";
                break;
        }
    }

    /**
     * 根据参数显示不同的POPUP
     *
     * @param names 要显示的数据列表
     * @param type  区分是哪个tab的
     */
    private void showListPopup(String[] names, int type, TextView anchorView) {
        // showListPopup and showBeanPopup differ only in the PopupAdapter constructor they call.
        // The type passed must match that constructor, because the adapter reads names for types 1
        // and 2 and beans for type 0.
        View popView = View.inflate(this, R.layout.con_pop_shop, null);

        RecyclerView mRecyclerView = popView.findViewById(R.id.pop_RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        PopupAdapter popupAdapter = new PopupAdapter(names, type);
        mRecyclerView.setAdapter(popupAdapter);

        popupHelper.showPopup(anchorView, popView, 0);
    }

    private void showBeanPopup(FenXiaoDetailBean entries, int type, TextView anchorView) {
        View popView = View.inflate(this, R.layout.con_pop_shop, null);

        RecyclerView mRecyclerView = popView.findViewById(R.id.pop_RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        PopupAdapter popupAdapter = new PopupAdapter(entries, type);
        mRecyclerView.setAdapter(popupAdapter);

        popupHelper.showPopup(anchorView, popView, 0);
    }

    /**
     * 定位当前位置的位置信息
     */
    private void startLocation() {
        // The client is created once and reused. Options are reapplied and the listener
        // re-registered on every call because onReceiveLocation unregisters it after each fix.
        if (locationClient == null) {
            locationClient = new LocationClient(AppUtils.getAppContext());     //声明LocationClient类
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
        option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(this);
        if (locationClient != null) locationClient.start();
        // The loading indicator stays up until onResult or onFailure hides it for the list
        // request.
        showLoading();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A non-empty address string is the test for a usable fix; only then are the reported
        // coordinates used and the address shown.
        String addressDescribe = location.getAddrStr();
        // 未获取到地址时使用默认坐标
        double latitude = 34.238359;
        double longitude = 108.884602;
        if (!TextUtils.isEmpty(addressDescribe)) {
            currentArea.setText(addressDescribe);
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        if (locationClient != null) {
            // Stopping after the first callback makes each startLocation call produce one list
            // fetch instead of one per scan interval.
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }
        // currentRequest travels as the api id, so the answer reaches onResult tagged as either a
        // first page or a next page.
        dataManager.fetchSortedHome(longitude, latitude, categoryId, productTypeId, sortCode, pageNo, currentRequest, this);
    }

    /**
     * The page to request next: 1 for a fresh list, 2 after a successful first page, and one
     * higher after each appended page.
     */
    private int pageNo = 1;
    private String productRequestTag = "get_product_id";
    private String moreProductRequestTag = "get_more_product_id";
    /**
     * Decides which branch of onResult handles the next list answer. Refresh and filter changes
     * set the first-load tag; onLoadMore sets the load-more tag.
     */
    private String currentRequest = productRequestTag;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping and unregistering here keeps location callbacks from reaching a destroyed
        // activity.
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        currentRequest = productRequestTag;
        startLocation();
    }

    @Override
    public void onLoadMore() {
        // pageNo is left alone because it already holds the next page to fetch.
        currentRequest = moreProductRequestTag;
        startLocation();
    }


    @Override
    public void onResult(Object result, String apiId) {
        if (productRequestTag.equals(apiId)) {
            if (result != null) {
                HomeBean productList = (HomeBean) result;
                // teams is replaced before the size check, so when the new list is empty,
                // notifying the old adapter clears its rows because its item count now reads zero.
                this.teams = productList.teams;
                if (this.teams != null && this.teams.size() > 0) {
                    // A fresh adapter is made for each first page; it reads teams itself, and
                    // pageNo 2 marks the next page for load-more.
                    productAdapter = new ProductAdapter();
                    recyclerView.setAdapter(productAdapter);
                    pageNo = 2;
                } else {
                    if (productAdapter != null) {
                        productAdapter.notifyDataSetChanged();
                    }
                    AppUtils.showToast("暂时没有数据了");
                }
            } else {
                AppUtils.showToast("暂时没有数据了");
            }
            hideLoading();
            recyclerView.refreshComplete();
        }

        if (moreProductRequestTag.equals(apiId)) {
            if (teams == null || teams.isEmpty()) {
                // nothing is listed yet, so this answer is page 1: show it as the first load does
                onResult(result, productRequestTag);
            } else if (result != null) {
                HomeBean productList = (HomeBean) result;
                if (productList.teams != null && productList.teams.size() > 0) {
                    // A page whose last id equals the current last id counts as a repeat of what
                    // is shown and is not appended. Otherwise its items are appended and pageNo
                    // advances, for example from 2 to 3.
                    if (productList.teams.get(productList.teams.size() - 1).id.equals(teams.get(teams.size() - 1).id)) {
                        AppUtils.showToast("没有更多数据了");
                    } else {
                        teams.addAll(productList.teams);
                        productAdapter.notifyDataSetChanged();
                        pageNo = pageNo + 1;
                    }
                }
            }
            // Both the loading view and the load-more footer are reset whichever branch ran; the
            // first-load fallback also ends the refresh state inside its own call.
            hideLoading();
            recyclerView.loadMoreComplete();
        }

        if ("getClassifyData".equals(apiId)) {
            if (result != null) {
                FenXiaoDetailBean dataList = new FenXiaoDetailBean();
            }
        }

    }

    @Override
    public void onFailure(String apiId) {
        // A failed first page shows an error toast; a failed next page only stops the indicators
        // and leaves the list and pageNo unchanged.
        if (productRequestTag.equals(apiId)) {
            AppUtils.showToast("errorcode:400 服务器异常");
            hideLoading();
            recyclerView.refreshComplete();
        }
        if (moreProductRequestTag.equals(apiId)) {
            hideLoading();
            recyclerView.loadMoreComplete();
        }
    }

    /**
     * Serves all three popups: type 0 reads the FenXiaoDetailBean list, and types 1 and 2 read the
     * String array.
     */
    class PopupAdapter extends RecyclerView.Adapter<PopupViewHolder> {
        private String[] names;
        private int type;
        private FenXiaoDetailBean beans;

        public PopupAdapter(String[] names, int type) {
            this.names = names;
            this.type = type;
        }

        public PopupAdapter(FenXiaoDetailBean dataList, int type) {
            this.beans = dataList;
            this.type = type;
        }

        @Override
        public PopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(PopupViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // The count comes from the same source the type selects, so a popup's size follows the
            // constructor that built it.
            switch (type) {
                case 0:
                    return beans.size();
                case 1:
                case 2:
                    return names.length;
                default:
                    return 0;
            }
        }

        public PopupViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(AllFoodActivity.this, R.layout.com_pop_shop_item, null);
            PopupViewHolder holder = new PopupViewHolder(view);
            return holder;
        }

        public void bindItem(PopupViewHolder holder, final int position) {

            switch (type) {
                case 0:
                    // An empty type name is shown as blank text, so the row still gets a value
                    // when it is rebound.
                    if (!TextUtils.isEmpty(beans.get(position).name)) {
                        holder.nameView.setText(beans.get(position).name);
                    } else {
                        holder.nameView.setText("");
                    }
                    break;
                case 1:
                case 2:
                    holder.nameView.setText(names[position]);
                    break;
            }

            // position is captured as final so each row's listener acts on its own entry; every
            // choice then closes the popup.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (type) {
                        // A type choice updates the label, title and productTypeId, then reloads
                        // from page 1 through a new location fix.
                        case 0:
                            if (!TextUtils.isEmpty(beans.get(position).name)) {
                                typeView.setText(beans.get(position).name);
                            }
                            productTypeId = beans.get(position).id;
                            setTitleText(beans.get(position).name);
                            currentRequest = productRequestTag;
                            pageNo = 1;
                            startLocation();
                            break;
                        case 1:
                            areaView.setText(names[position]);
                            break;
                        case 2:
                            sortView.setText(names[position]);
                            // Takes the code at the same index as the tapped name, then reloads
                            // from page 1.
                            sortCode = sortCodes[position];
                            currentRequest = productRequestTag;
                            pageNo = 1;
                            startLocation();
                            break;
                    }
                    popupHelper.dismissPopup();
                }
            });
        }
    }

    class PopupViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public PopupViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.pop_textview);
        }
    }

    class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createProductHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            bindProduct(holder, position);
        }

        @Override
        public int getItemCount() {
            // Counts the activity's teams list, so rows appended in onResult appear after
            // notifyDataSetChanged without passing new data to the adapter.
            return teams == null ? 0 : teams.size();
        }

        public ProductViewHolder createProductHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(AllFoodActivity.this, R.layout.home_list_item, null);
            return new ProductViewHolder(itemView);
        }

        public void bindProduct(ProductViewHolder holder, final int position) {
            final HomeBean.TeamsBean team = teams.get(position);
            // Each text is set only when the team has a value for it.
            if (!TextUtils.isEmpty(team.title)) {
                holder.titleView.setText(team.title);
            }
            if (!TextUtils.isEmpty(team.summary)) {
                holder.summaryView.setText(team.summary);
            }
            if (!TextUtils.isEmpty(team.team_price)) {
                holder.currentPriceView.setText("￥" + team.team_price);
            }
            if (!TextUtils.isEmpty(team.market_price)) {
                holder.originalPriceView.setText(team.market_price);
                TextFormatUtils.strikeThrough(holder.originalPriceView);
            }
            if (!TextUtils.isEmpty(team.now_number)) {
                holder.salesView.setText("已售" + team.now_number);
            }
            holder.distanceView.setVisibility(View.VISIBLE);

            // juli is shown by size: 850 is formatted to one decimal with m, and 1500 gives kmD
            // 1.5 with km. 250000 gives kmD 250, rounded to 250km, and 3000000 gives kmD 3000,
            // shown as 3 with Mm. Exactly 1000 stays in metres, and kmD of exactly 100 keeps one
            // decimal.
            if (team.juli > 1000) {
                double kmD = team.juli / 1000.0;
                if (kmD > 100) {
                    if (kmD > 1000) {
                        holder.distanceView.setText(TextFormatUtils.formatOneDecimal(kmD / 1000) + "Mm");
                    } else {
                        int kmI = (int) Math.rint(kmD);
                        holder.distanceView.setText(kmI + "km");
                    }
                } else {
                    holder.distanceView.setText(TextFormatUtils.formatOneDecimal(kmD) + "km");
                }
            } else {
                holder.distanceView.setText(TextFormatUtils.formatOneDecimal(team.juli) + "m");
            }
            // The image field is appended after /static/ on the configured server address to form
            // the picture's URL.
            holder.iconView.setImageURI(Uri.parse(AppConfig.server() + "/static/" + team.image));

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AllFoodActivity.this, ProductDetailActivity.class);
                    // The detail screen receives the product id under the productid extra.
                    intent.putExtra("productid", team.id);
                    startActivity(intent);
                }
            });
        }
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private SimpleDraweeView iconView;
        private TextView titleView;
        private TextView distanceView;
        private TextView summaryView;
        private TextView currentPriceView;
        private TextView originalPriceView;
        private TextView salesView;

        /**
         * Looks up a row's views once, when the holder is created, so binding only sets their
         * contents.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rela_item_root);
            iconView = itemView.findViewById(R.id.product_item_icon);
            titleView = itemView.findViewById(R.id.product_item_name);
            distanceView = itemView.findViewById(R.id.product_item_distance);
            summaryView = itemView.findViewById(R.id.product_item_describle);
            currentPriceView = itemView.findViewById(R.id.product_item_current_price);
            originalPriceView = itemView.findViewById(R.id.product_item_original_price);
            salesView = itemView.findViewById(R.id.product_item_number);
        }
    }

}

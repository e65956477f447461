/*
 * Lists products near the device's position, filtered by a category taken from the launching
 * intent and by a sub-category and sort order picked from popups. Every product request goes
 * through startLocation. The fields subCategoryId, sortCode, pageIndex and requestType are set
 * first, then a location fix arrives in onReceiveLocation, which stops the client and calls
 * fetchSortedHome with those fields. Replies come back to onResult tagged with requestType: the
 * first-page tag replaces the list and the load-more tag appends to it. The teams list is shared
 * state, because ProductAdapter reads it through the activity field, so appending to it and
 * notifying is enough to show a new page.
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
import com.landedex.group.util.AppUtils;
import com.landedex.group.util.PopupHelper;
import com.landedex.group.util.TextFormatUtils;
import com.landedex.group.entity.FenXiaoDetailBean;
import com.landedex.group.entity.HomeBean;

import java.util.List;

public class AllProductActivity extends BaseActivity implements View.OnClickListener, BDLocationListener, XRecyclerView.LoadingListener {

    private RelativeLayout menuLayout;
    private TextView typeView;
    private TextView areaView;
    private TextView sortView;
    private TextView currentAreaView;
    private ImageView refreshAreaView;
    private LinearLayout rootLayout;
    private TextView foodMenu1;
    private TextView foodMenu2;
    private TextView foodMenu3;
    private TextView foodMenu4;
    private TextView foodMenu5;
    private TextView foodMenu6;
    private XRecyclerView productRecycler;

    private LocationClient locationClient;
    private String[] categoryNames = {"全部分类"};
    private String[] areaNames = {"全城", "新城区", "灞桥区", "未央区", "莲湖区", "雁塔区", "高新区"};
    private String[] sortNames = {"智能排序", "最新发布", "人气最高", "价格最低", "价格最高"};
    /**
     * sortCodes runs parallel to sortNames, so the popup row at position i shows sortNames[i] and
     * sends sortCodes[i]. For example, position 3 shows 价格最低 and sends "jd", and position 0 sends
     * an empty code.
     */
    private String[] sortCodes = {"", "sj", "xg", "jd", "jg"};
    private ProductAdapter productAdapter;
    private PopupHelper popupHelper;
    /**
     * Page number sent with the next product request. It is 1 for a fresh list, becomes 2 once a
     * first page arrives, and goes up by one after each appended page, so load-more asks for the
     * page after the last one shown.
     */
    private int pageIndex = 1;
    private String productRequestId = "get_product_id";
    private String moreProductRequestId = "get_more_product_id";
    /**
     * The two request ids also serve as reply tags in onResult and onFailure. requestType holds
     * the one the next location fix will send, so it must be set before startLocation is called.
     */
    private String requestType = productRequestId;
    /**
     * Rows shown by ProductAdapter. Each first-page reply replaces it, and load-more replies
     * extend it in place.
     */
    private List<HomeBean.TeamsBean> teams;
    /**
     * Sub-category choices from fetchCategory, headed by a placeholder entry with an empty id. It
     * stays null until that reply arrives, which keeps the type popup from opening.
     */
    private FenXiaoDetailBean classifyData;
    private String subCategoryId;
    private String sortCode;
    /**
     * Set by applyMenuType from the launching intent, and -1 when no menu type was passed. It is
     * sent with both the sub-category fetch and each product request.
     */
    private int categoryId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_all;
    }

    @Override public void initViews() {
        menuLayout = findViewById(R.id.rela_fl);
        typeView = findViewById(R.id.tv_all_peoduct_type);
        areaView = findViewById(R.id.tv_all_peoduct_area);
        sortView = findViewById(R.id.tv_all_peoduct_sort);
        currentAreaView = findViewById(R.id.current_area);
        refreshAreaView = findViewById(R.id.refresh_area);
        rootLayout = findViewById(R.id.linear_root);
        foodMenu1 = findViewById(R.id.food_menu1);
        foodMenu2  = findViewById(R.id.food_menu2);
        foodMenu3  = findViewById(R.id.food_menu3);
        foodMenu4  = findViewById(R.id.food_menu4);
        foodMenu5  = findViewById(R.id.food_menu5);
        foodMenu6  = findViewById(R.id.food_menu6);
        productRecycler = findViewById(R.id.all_peoduct_recycler);
        productRecycler.setLayoutManager(new LinearLayoutManager(this));
        applyMenuType();
        // applyMenuType must run before this fetch because it sets categoryId, which the fetch
        // sends. The reply comes back to onResult under the "getClassifyData" tag.
        dataManager.fetchCategory(categoryId, "getClassifyData", this);
    }

    @Override public void initData() {
        typeView.setOnClickListener(this);
        areaView.setOnClickListener(this);
        sortView.setOnClickListener(this);
        refreshAreaView.setOnClickListener(this);
        foodMenu1.setOnClickListener(this);
        foodMenu2.setOnClickListener(this);
        foodMenu3.setOnClickListener(this);
        foodMenu4.setOnClickListener(this);
        foodMenu5.setOnClickListener(this);
        foodMenu6.setOnClickListener(this);
        // Pull-to-refresh calls onRefresh, and reaching the end of the list calls onLoadMore.
        productRecycler.setLoadingListener(this);
    }

    @Override public void initListeners() {
        showSearch();
        // Starts the first product request, for page 1 under the first-page tag that requestType
        // holds by default.
        startLocation();
        popupHelper = new PopupHelper(this);
    }

    @Override public void onClick(View view) {
        // The intent is built for every click but started only in the six food-menu cases, each of
        // which passes its own menuType from 1 to 6.
        Intent intent = new Intent(this, AllFoodActivity.class);
        switch(view.getId()) {
            case R.id.food_menu1:
                intent.putExtra("menuType", 1);
                startActivity(intent);
                break;
            case R.id.food_menu2:
                intent.putExtra("menuType", 2);
                startActivity(intent);
                break;
            case R.id.food_menu3:
                intent.putExtra("menuType", 3);
                startActivity(intent);
                break;
            case R.id.food_menu4:
                intent.putExtra("menuType", 4);
                startActivity(intent);
                break;
            case R.id.food_menu5:
                intent.putExtra("menuType", 5);
                startActivity(intent);
                break;
            case R.id.food_menu6:
                intent.putExtra("menuType", 6);
                startActivity(intent);
                break;
            case R.id.tv_all_peoduct_type:
                // classifyData stays null until the sub-category reply arrives, so clicks before
                // then open nothing.
                if(classifyData != null && classifyData.size() > 0) {
                    showBeanPopup(classifyData, 0, typeView);
                }
                break;
            case R.id.tv_all_peoduct_area:
                // Picking an area only changes this label and sends no request (see case 1 in
                // PopAdapter).
                showOptionPopup(areaNames, 1, areaView);
                break;
            case R.id.tv_all_peoduct_sort:
                showOptionPopup(sortNames, 2, sortView);
                break;
            case R.id.refresh_area:
                // Starts another location fix. A new position starts over from page 1, so the
                // reply replaces the list.
                currentAreaView.setText("正在获取，请稍后。。。");
                requestType = productRequestId;
                pageIndex = 1;
                startLocation();
                break;
        }
    }

    /**
     * Reads menuType from the launching intent and sets categoryId, the title and the visible
     * layouts. For example, menuType 7 gives categoryId 8. A value outside -1 and 1 to 10 matches
     * no case, which leaves categoryId at 0 and the title unchanged.
     */
    private void applyMenuType() {
        int menuType = getIntent().getIntExtra("menuType", -1);
        switch(menuType) {
            case -1:
                categoryId = -1;
                setTitleText("全部商品");
                menuLayout.setVisibility(View.GONE);
                break;
            case 1:
                categoryNames = new String[]{"默认", "火锅","西餐"};
                categoryId = 2;
                setTitleText("美食");
                menuLayout.setVisibility(View.GONE);
                rootLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                categoryNames = new String[]{"全部-KTV", "音范纯K","悦豪KTV"};
                categoryId = 3;
                setTitleText("KTV");
                break;
            case 3:
                categoryNames = new String[]{"全部-服装", "大衣","毛衣","牛仔裤","西服","运动衣","运动鞋","其他服装"};
                categoryId = 4;
                setTitleText("健康养生");
                break;
            case 4:
                categoryNames = new String[]{"全部-酒店", "经济型","舒适型","高档型","豪华型/五星"};
                categoryId = 5;
                setTitleText("酒店");
                break;
            case 5:
                categoryNames = new String[]{"全部-孕婴", "孕婴","其他"};
                categoryId = 6;
                setTitleText("孕婴");
                break;
            case 6:
                categoryNames = new String[]{"全部-美容美发", "美容美发","其他"};
                categoryId = 7;
                setTitleText("美容美发");
                break;
            case 7:
                categoryNames = new String[]{"全部-足浴", "其他"};
                categoryId = 8;
                setTitleText("足浴");
                break;
            case 8:
                categoryNames = new String[]{"全部-电影", "其他"};
                categoryId = 9;
                setTitleText("生活服务");
                break;
            case 9:
                categoryNames = new String[]{"全部-结婚", "其他"};
                categoryId = 82;
                setTitleText("摄影");
                break;
            case 10:
                categoryNames = new String[]{"全部-教育培训", "英语培训","数学培训","物理培训","语文培训","舞蹈培训","才艺培训","其他培训"};
                categoryId = 80;
                setTitleText("教育培训");
                break;
        }
    }

    /**
     * Both popups share one layout and differ only in the PopAdapter constructor used. Its
     * popupType decides which data source the rows read.
     */
    private void showOptionPopup(String[] options, int popupType, TextView textView) {
        View contentView = View.inflate(this, R.layout.con_pop_shop, null);
        RecyclerView popRecycler = contentView.findViewById(R.id.pop_RecyclerView);
        popRecycler.setLayoutManager(new LinearLayoutManager(this));
        popRecycler.setAdapter(new PopAdapter(options, popupType));
        popupHelper.showPopup(textView, contentView, 0);
    }

    /**
     * Used only for the sub-category popup, type 0.
     */
    private void showBeanPopup(FenXiaoDetailBean classifyList, int popupType, TextView textView) {
        View contentView = View.inflate(this, R.layout.con_pop_shop, null);
        RecyclerView popRecycler = contentView.findViewById(R.id.pop_RecyclerView);
        popRecycler.setLayoutManager(new LinearLayoutManager(this));
        popRecycler.setAdapter(new PopAdapter(classifyList, popupType));
        popupHelper.showPopup(textView, contentView, 0);
    }

    // Starts a location request; the product query is sent once the location arrives.
    private void startLocation() {
        // The client is created once and reused. Each call reapplies the options and registers
        // this activity again before starting it.
        if(null == locationClient) {
            locationClient = new LocationClient(AppUtils.getAppContext());
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A 5000 ms scan span asks for repeated fixes, but onReceiveLocation stops the client
        // after the first one, so each call leads to a single product request.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(this);
        if(null != locationClient) {
            locationClient.start();
        }
        // The loading shown here is hidden by onResult or onFailure for the product request that
        // follows the fix.
        showLoading();
    }

    @Override public void onReceiveLocation(BDLocation location) {
        // Fallback coordinates used when no address is available
        double latitude = 34.238359;
        double longitude = 108.884602;
        // A non-empty address is the test for a usable fix. Without one, the fallback coordinates
        // are sent and currentAreaView keeps its previous text.
        String address = location.getAddrStr();
        if(!TextUtils.isEmpty(address)) {
            currentAreaView.setText(address);
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        // Stopping here makes each fix one-shot, so the next request needs another startLocation
        // call.
        if(null != locationClient) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }
        // The query uses the fields as they stand when the fix arrives, so anything changed
        // between startLocation and this point is sent as well.
        dataManager.fetchSortedHome(longitude, latitude, categoryId, subCategoryId, sortCode, pageIndex, requestType, this);
    }

    /**
     * Rows for the three popups. popupType 0 reads classifyList, while types 1 and 2 read options.
     * Each constructor sets only its own source and leaves the other null, so popupType must match
     * the constructor used.
     */
    class PopAdapter extends RecyclerView.Adapter {

        private String[] options;
        private FenXiaoDetailBean classifyList;
        private int popupType;

        public PopAdapter(String[] options, int popupType) {
            this.options = options;
            this.popupType = popupType;
        }

        public PopAdapter(FenXiaoDetailBean classifyList, int popupType) {
            this.classifyList = classifyList;
            this.popupType = popupType;
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPopItemHolder(parent, viewType);
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPopItem((PopItemHolder) holder, position);
        }

        public PopItemHolder createPopItemHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(AllProductActivity.this, R.layout.com_pop_shop_item, null);
            return new PopItemHolder(view);
        }

        public void bindPopItem(PopItemHolder holder, final int position) {
            switch(popupType) {
                case 0:
                    // An empty name is shown as empty text.
                    if(!TextUtils.isEmpty(classifyList.get(position).name)) {
                        holder.titleView.setText(classifyList.get(position).name);
                    } else {
                        holder.titleView.setText("");
                    }
                    break;
                case 1:
                case 2:
                    holder.titleView.setText(options[position]);
                    break;
            }
            // A row click updates its popup's label. Types 0 and 2 also reset to page 1 under the
            // first-page tag and start a new fix, so the reply replaces the list.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    switch(popupType) {
                        case 0:
                            if(!TextUtils.isEmpty(classifyList.get(position).name)) {
                                typeView.setText(classifyList.get(position).name);
                            }
                            // Picking the placeholder at position 0 sets subCategoryId to its
                            // empty id. Positions 1 onward carry the server's entries.
                            subCategoryId = classifyList.get(position).id;
                            requestType = productRequestId;
                            pageIndex = 1;
                            startLocation();
                            break;
                        case 1:
                            areaView.setText(options[position]);
                            break;
                        case 2:
                            sortView.setText(options[position]);
                            // Same index as the row label: position 2 shows 人气最高 and sends "xg".
                            sortCode = sortCodes[position];
                            requestType = productRequestId;
                            pageIndex = 1;
                            startLocation();
                            break;
                    }
                    // The popup closes after any row click, whatever its type.
                    popupHelper.dismissPopup();
                }
            });
        }

        @Override public int getItemCount() {
            int itemCount = 0;
            // Row count follows the same popupType split as binding, reading only the source that
            // constructor set.
            switch(popupType) {
                case 0:
                    itemCount = classifyList.size();
                    break;
                case 1:
                case 2:
                    itemCount = options.length;
                    break;
            }
            return itemCount;
        }
    }

    class PopItemHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public PopItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.pop_textview);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Stops the client and removes this listener, as onReceiveLocation does after a fix. This
        // covers an activity that ends while a fix is still pending.
        if(null != locationClient) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }
    }

    @Override public void onRefresh() {
        // Pull-to-refresh restarts at page 1 and keeps the chosen sub-category and sort.
        pageIndex = 1;
        requestType = productRequestId;
        startLocation();
    }

    @Override public void onLoadMore() {
        // pageIndex is left unchanged, so the request asks for the next page; right after a first
        // page it is 2.
        requestType = moreProductRequestId;
        startLocation();
    }

    @Override public void onResult(Object result, String id) {
        // Replies are matched on their tag. Three tags are handled here, and any other tag is
        // ignored.
        if(productRequestId.equals(id)) {
            if(null != result) {
                // The reply's list becomes the shared teams list that ProductAdapter reads.
                teams = ((HomeBean) result).teams;
                if(null != teams && teams.size() > 0) {
                    productAdapter = new ProductAdapter();
                    productRecycler.setAdapter(productAdapter);
                    // Set to 2 so that the next load-more asks for the page after this one.
                    pageIndex = 2;
                } else {
                    if(null != productAdapter) {
                        // teams now holds the empty or null list from the reply, so notifying the
                        // existing adapter shows zero rows.
                        productAdapter.notifyDataSetChanged();
                    }
                    AppUtils.showToast("暂时没有数据了");
                }
            } else {
                AppUtils.showToast("暂时没有数据了");
            }
            hideLoading();
            productRecycler.refreshComplete();
        }

        if(moreProductRequestId.equals(id)) {
            // teams is null or empty both before any first page and after an empty first page.
            if(null == teams || teams.isEmpty()) {
                // nothing is listed yet, so this answer is page 1: show it as the first load does
                onResult(result, productRequestId);
            } else if(null != result) {
                HomeBean homeBean = (HomeBean) result;
                if(null != homeBean.teams && homeBean.teams.size() > 0) {
                    // If the new page ends with the same id as the current list, the server has
                    // sent items already shown, and this is taken as the end of the data.
                    if(homeBean.teams.get(homeBean.teams.size() - 1).id.equals(teams.get(teams.size() -1).id)) {
                        AppUtils.showToast("没有更多数据了");
                    } else {
                        // Appending to the shared list and notifying is how the new rows appear.
                        // pageIndex then moves on, say from 2 to 3.
                        teams.addAll(homeBean.teams);
                        productAdapter.notifyDataSetChanged();
                        pageIndex++;
                    }
                }
            }
            hideLoading();
            productRecycler.loadMoreComplete();
        }

        if("getClassifyData".equals(id)) {
            // A null reply leaves classifyData as it was, so if the first fetch fails the type
            // popup never opens.
            if(null != result) {
                FenXiaoDetailBean categories = new FenXiaoDetailBean();
                FenXiaoDetailBean.Bean placeholder = new FenXiaoDetailBean.Bean();
                placeholder.name = "详细分类";
                placeholder.id = "";
                categories.add(placeholder);
                categories.addAll((FenXiaoDetailBean)result);
                classifyData = categories;
            }
        }

    }

    @Override public void onFailure(String id) {
        // A failed product request is reported and ends the loading and the list's refresh or
        // load-more state, as its result would.
        if(productRequestId.equals(id)) {
            AppUtils.showToast("errorcode:400 服务器异常");
            hideLoading();
            productRecycler.refreshComplete();
        }
        // A failed "getClassifyData" request matches neither tag and is ignored.
        if(moreProductRequestId.equals(id)) {
            AppUtils.showToast("errorcode:400 服务器异常");
            hideLoading();
            productRecycler.loadMoreComplete();
        }
    }

    /**
     * Binds rows from the activity's teams field rather than its own copy, so once notified it
     * reflects both replacements and appends.
     */
    class ProductAdapter extends RecyclerView.Adapter {

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createProductHolder(parent, viewType);
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindProductHolder((ProductItemHolder) holder, position);
        }

        public ProductItemHolder createProductHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(AllProductActivity.this, R.layout.home_list_item, null);
            return new ProductItemHolder(view);
        }

        public void bindProductHolder(ProductItemHolder holder, int position) {
            // position indexes teams directly, and getItemCount keeps it within the list's size.
            final HomeBean.TeamsBean team = teams.get(position);
            if(!TextUtils.isEmpty(team.title)) {
                holder.nameView.setText(team.title);
            }
            if(!TextUtils.isEmpty(team.summary)) {
                holder.describeView.setText(team.summary);
            }
            if(!TextUtils.isEmpty(team.team_price)) {
                holder.currentPriceView.setText("￥" + team.team_price);
            }
            // The market price is drawn struck through beside the ￥-prefixed team price.
            if(!TextUtils.isEmpty(team.market_price)) {
                holder.originalPriceView.setText(team.market_price);
                TextFormatUtils.strikeThrough(holder.originalPriceView);
            }
            if(!TextUtils.isEmpty(team.now_number)) {
                holder.numberView.setText("已售" + team.now_number);
            }
            holder.distanceView.setVisibility(View.VISIBLE);
            // juli is shown in metres up to 1000, for example 850 gives formatOneDecimal(850) plus
            // "m". Above 1000 it is divided by 1000: 25,300 gives 25.3 formatted with "km", and
            // 345,600 gives 345.6, rounded by Math.rint to 346 "km" (ties go to even, so 100.5
            // gives 100). 2,500,000 gives 2500, which is divided again to 2.5 and suffixed "Mm".
            if(team.juli > 1000.0) {
                double longDistance = team.juli / 1000.0;
                if(longDistance > 100) {
                    if(longDistance > 1000) {
                        holder.distanceView.setText(TextFormatUtils.formatOneDecimal((longDistance / 1000)) + "Mm");
                    } else {
                        int distance = (int) Math.rint(longDistance);
                        holder.distanceView.setText(distance + "km");
                    }
                } else {
                    holder.distanceView.setText(TextFormatUtils.formatOneDecimal(longDistance) + "km");
                }
            } else {
                holder.distanceView.setText(TextFormatUtils.formatOneDecimal(team.juli) + "m");
            }

            // The image path is relative and is joined to the server base under /static/, so image
            // "a.jpg" becomes the server base followed by "/static/a.jpg".
            holder.iconView.setImageURI(Uri.parse(AppConfig.server() + "/static/" + team.image));

            // team is final so that each row's click opens the detail screen for its own product
            // id.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(AllProductActivity.this, ProductDetailActivity.class);
                    intent.putExtra("productid", team.id);
                    startActivity(intent);
                }
            });
        }

        @Override public int getItemCount() {
            // Zero rows while teams is null, as it is before the first reply.
            return teams == null ? 0 : teams.size();
        }
    }

    class ProductItemHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        private SimpleDraweeView iconView;
        private TextView distanceView;
        private TextView nameView;
        private TextView describeView;
        private TextView currentPriceView;
        private TextView originalPriceView;
        private TextView numberView;

        public ProductItemHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rela_item_root);
            iconView = itemView.findViewById(R.id.product_item_icon);
            nameView = itemView.findViewById(R.id.product_item_name);
            distanceView = itemView.findViewById(R.id.product_item_distance);
            describeView = itemView.findViewById(R.id.product_item_describle);
            currentPriceView = itemView.findViewById(R.id.product_item_current_price);
            originalPriceView = itemView.findViewById(R.id.product_item_original_price);
            numberView = itemView.findViewById(R.id.product_item_number);
        }
    }
}

/*
 * Shows a paged list of nearby shops. Each first load, pull-to-refresh, load-more or position
 * refresh first asks the location client for one fix, then sends the coordinates, the current page
 * index and a request key to dataManager.fetchShopList. The reply comes back to onResult or
 * onFailure under that same key: the first-page key replaces the list and its adapter, and the
 * more key appends a page unless it repeats the last item. pageIndex and requestKey are shared
 * state read only when the fix arrives, so callers set them before calling requestLocation. The
 * three filter popups only change their header texts.
 */
package com.landedex.group.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.landedex.group.R;
import com.landedex.group.base.BaseFragment;
import com.landedex.group.network.AppConfig;
import com.landedex.group.util.AppUtils;
import com.landedex.group.util.PopupHelper;
import com.landedex.group.util.TextFormatUtils;
import com.landedex.group.entity.ShopInfoBean;
import com.landedex.group.ui.activity.SearchActivity;
import com.landedex.group.ui.activity.ShopDetailsActivity;

public class MainShopFragment extends BaseFragment implements View.OnClickListener,
                                                            BDLocationListener,
        XRecyclerView.LoadingListener {

    private ImageView searchView;
    private TextView shopTypeView;
    private TextView shopAreaView;
    private TextView shopSortView;

    private TextView currentAddressView;
    private ImageView refreshPositionView;

    /**
     * Options for the type popup (category 0); picking one only sets shopTypeView's text and does
     * not refetch.
     */
    private String[] shopTypes = {
            "全部分类",
            "美食",
            "KTV",
            "服装",
            "酒店",
            "孕婴",
            "美容美发",
            "足浴",
            "电影",
            "结婚",
            "培训教育"
    };
    /**
     * Options for the area popup (category 1), shown in shopAreaView.
     */
    private String[] areas = {
            "全城",
            "新城区",
            "灞桥区",
            "未央区",
            "莲湖区",
            "雁塔区",
            "高新区"
    };
    /**
     * Options for the sort popup (category 2), shown in shopSortView.
     */
    private String[] sortOptions = {
            "智能排序",
            "离我最近",
            "好评优先"
    };

    private XRecyclerView shopRecycler;
    private PopupHelper popupHelper;
    private ShopInfoBean shopInfo;
    private LocationClient locationClient;
    private ShopAdapter shopAdapter;
    /**
     * Page sent with the next fetch: reset to 1 for a first-page request, set to 2 after a
     * non-empty first page, and raised by one after each appended page.
     */
    private int pageIndex = 1;


    /**
     * Key for replies that replace the whole list.
     */
    private String shopInfoIdKey = "shop_info_id";
    /**
     * Key for replies that are appended to the current list.
     */
    private String moreShopListIdKey = "more_shop_list_id";
    /**
     * Also the key passed to fetchShopList, so onResult can route each reply to the matching branch.
     */
    private String requestKey = shopInfoIdKey;

    @Override
    public int getLayoutId() {
        return R.layout.main_shop_fragment;
    }

    @Override
    public void initViews() {
        searchView = (ImageView) findRootViewById(R.id.iv_search);
        shopTypeView = (TextView) findRootViewById(R.id.tv_shop_type);
        shopAreaView = (TextView) findRootViewById(R.id.tv_shop_area);
        shopSortView = (TextView) findRootViewById(R.id.tv_shop_sort);
        currentAddressView = (TextView) findRootViewById(R.id.current_address);
        refreshPositionView = (ImageView) findRootViewById(R.id.refresh_position);

        shopRecycler = (XRecyclerView) findRootViewById(R.id.shop_recycler);
        shopRecycler.setLayoutManager(new LinearLayoutManager(activity));
    }

    @Override
    public void initData() {
        searchView.setOnClickListener(this);
        shopTypeView.setOnClickListener(this);
        shopAreaView.setOnClickListener(this);
        shopSortView.setOnClickListener(this);
        refreshPositionView.setOnClickListener(this);

        shopRecycler.setLoadingListener(this);

    }

    @Override
    public void initListeners() {
        pageIndex = 1;
        requestKey = shopInfoIdKey;
        requestLocation();

        // showPopup and PopAdapter both use popupHelper, so it has to exist before any filter
        // header is tapped.
        popupHelper = new PopupHelper(activity);

    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        requestKey = shopInfoIdKey;
        requestLocation();
    }

    @Override
    public void onLoadMore() {

        // pageIndex is left as is, so the fetch asks for the page after the last one loaded.
        requestKey = moreShopListIdKey;
        requestLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:

                Intent intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_shop_type:
                showPopup(shopTypes, 0, shopTypeView);
                break;
            case R.id.tv_shop_area:

                showPopup(areas, 1, shopAreaView);
                break;
            case R.id.tv_shop_sort:

                showPopup(sortOptions, 2, shopSortView);
                break;

            case R.id.refresh_position:
                // A new position starts over from page 1, so the reply replaces the list.
                currentAddressView.setText("正在获取，请稍后。。。");
                pageIndex = 1;
                requestKey = shopInfoIdKey;
                requestLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new popup list on each tap; type tells PopAdapter which header view receives the
     * chosen option.
     */
    private void showPopup(String[] options, int type, TextView anchor) {
        View popView = View.inflate(activity, R.layout.con_pop_shop, null);
        RecyclerView popupRecycler = popView.findViewById(R.id.pop_RecyclerView);
        popupRecycler.setLayoutManager(new LinearLayoutManager(activity));
        popupRecycler.setAdapter(new PopAdapter(options, type));
        popupHelper.showPopup(anchor, popView, 0);
    }

    @Override
    public void onResult(Object result, String key) {
        if (shopInfoIdKey.equals(key)) {
            if (result != null) {
                shopInfo = (ShopInfoBean) result;

                // A new adapter is attached for each first-page reply. It reads the shopInfo field
                // directly, so later appends only need notifyDataSetChanged.
                shopAdapter = new ShopAdapter();
                shopRecycler.setAdapter(shopAdapter);
                // An empty first page leaves pageIndex at 1, so the next load-more asks for page 1
                // again.
                if (shopInfo.size() > 0) {
                    pageIndex = 2;
                }
            } else {
                // On a null reply the previous list and adapter stay as they were.
                AppUtils.showToast("暂时没有更多数据");
            }
            // Ends the pull-to-refresh indicator and pairs with the showLoading call in
            // requestLocation.
            shopRecycler.refreshComplete();
            hideLoading();
        }
        if (moreShopListIdKey.equals(key)) {
            // After the recursive call returns, execution still reaches loadMoreComplete below, so
            // both the refresh and load-more indicators are ended.
            if (shopInfo == null || shopInfo.isEmpty()) {
                // nothing is listed yet, so this answer is page 1: show it as the first load does
                onResult(result, shopInfoIdKey);
            } else if (result != null) {
                ShopInfoBean moreInfo = (ShopInfoBean) result;
                if (moreInfo.size() > 0) {
                    // If the new page ends with the same id as the current list, the reply is
                    // taken as repeated data and nothing is added.
                    ShopInfoBean.InfoBean newLastBean = moreInfo.get(moreInfo.size() - 1);
                    String newLastId = newLastBean.getId();
                    // Example: the list holds 10 items ending with id 10 at pageIndex 2; a new
                    // page ending with id 20 is appended, giving 20 items and pageIndex 3, while a
                    // page ending with id 10 adds nothing.
                    ShopInfoBean.InfoBean lastBean = shopInfo.get(shopInfo.size() - 1);
                    String lastId = lastBean.getId();
                    if (newLastId.equals(lastId)) {
                        AppUtils.showToast("没有更多数据了");
                    } else {
                        shopInfo.addAll(moreInfo);
                        shopAdapter.notifyDataSetChanged();
                        // Only a page that was actually appended advances the index, so a repeated
                        // page is requested again next time.
                        pageIndex = pageIndex + 1;
                    }
                }
            }
            // Runs even when the reply is null or empty, so the load-more footer always stops.
            shopRecycler.loadMoreComplete();
            hideLoading();
        }


    }

    /**
     * Only the indicator that matches the key is stopped; the list, pageIndex and requestKey keep
     * their values.
     */
    @Override
    public void onFailure(String key) {
        if (shopInfoIdKey.equals(key)) {
            shopRecycler.refreshComplete();
            hideLoading();
        }
        if (moreShopListIdKey.equals(key)) {
            shopRecycler.loadMoreComplete();
            hideLoading();
        }
    }


    /**
     * Reuses one client. The listener is registered on every call and removed in onReceiveLocation
     * after the first fix, so the 5000 ms scan span never yields a second fetch for the same
     * request. The fetch itself starts only from onReceiveLocation.
     */
    private void requestLocation() {
        if (locationClient == null) {
            locationClient = new LocationClient(AppUtils.getAppContext());
        }

        locationClient.registerLocationListener(this); //注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Coordinates are requested in Baidu's bd09ll system, and these are the values passed on
        // to fetchShopList.
        option.setCoorType("bd09ll");
        int span = 5000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        if (locationClient != null) {
            locationClient.start();
        }
        // The loading view stays up until onResult or onFailure calls hideLoading for the matching
        // key.
        showLoading();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {


        // When the fix has no address, the fixed coordinates below are sent and the address view
        // keeps its previous text.
        String address = bdLocation.getAddrStr();
        //没有地址时使用的默认坐标
        double lat = 34.238359;
        double lng = 108.884602;

        if (!TextUtils.isEmpty(address)) {
            // Drops the first two characters of the address before showing it.
            String shownAddress = address.substring(2);
            currentAddressView.setText(shownAddress);
            lat = bdLocation.getLatitude();
            lng = bdLocation.getLongitude();
        }

        // Stopping and unregistering here turns each request into a single fix.
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }

        // pageIndex and requestKey are read now, when the fix arrives, not when requestLocation
        // was called.
        dataManager.fetchShopList(lng, lat, pageIndex, requestKey, this);
    }

    @Override
    public void onDestroy() {
        // Stops the client and removes this listener, so a fix that arrives after destruction does
        // not start a fetch.
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }
    }

    class ShopViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemRoot;
        private SimpleDraweeView iconView;
        private TextView nameView;
        private TextView detailsView;
        private TextView distanceView;
        private TextView salesView;

        public ShopViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.item_rootview);
            iconView = itemView.findViewById(R.id.iv_item_icon);
            nameView = itemView.findViewById(R.id.tv_shop_name);
            detailsView = itemView.findViewById(R.id.tv_shop_details);
            distanceView = itemView.findViewById(R.id.tv_shop_distance);
            salesView = itemView.findViewById(R.id.tv_shop_sales);
        }
    }

    /**
     * Binds rows straight from the fragment's shopInfo. It is only created after a non-null
     * first-page reply, so getItemCount never sees a null list.
     */
    class ShopAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindShopItem((ShopViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createShopViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return shopInfo.size();
        }

        public ShopViewHolder createShopViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(activity, R.layout.shop_list_item, null);
            return new ShopViewHolder(view);
        }

        public void bindShopItem(ShopViewHolder holder, int position) {
            final ShopInfoBean.InfoBean info = shopInfo.get(position);

            // The image URL is the server base followed by "/static/" and the item's image name.
            holder.iconView.setImageURI(Uri.parse(AppConfig.server() + "/static/" + info.getImage()));

            // Empty titles and details are set to "" explicitly, so a recycled row never keeps
            // another shop's text.
            if (!TextUtils.isEmpty(info.getTitle())) {
                holder.nameView.setText(info.getTitle());
            } else {
                holder.nameView.setText("");
            }

            if (!TextUtils.isEmpty(info.getOther())) {
                holder.detailsView.setText(info.getOther());
            } else {
                holder.detailsView.setText("");
            }
            holder.distanceView.setVisibility(View.VISIBLE);


            // Distance is treated as metres. For example, 850 is shown with "m", 2500 becomes 2.5
            // with "km", 150400 rounds to 150km, and 2000000 becomes 2000 km, which is shown as 2
            // with "Mm".
            if (info.getJuli() > 1000.0) {
                double distance = info.getJuli() / 1000.0;
                if (distance > 100.0) {

                    if (distance > 1000.0) {
                        holder.distanceView.setText(TextFormatUtils.formatOneDecimal(distance / 1000.0) + "Mm");
                    } else {
                        // Math.rint rounds halves to the even neighbour, so 150.5 shows as 150km.
                        int distanceInt = (int) Math.rint(distance);
                        holder.distanceView.setText(distanceInt + "km");
                    }


                } else {
                    holder.distanceView.setText(TextFormatUtils.formatOneDecimal(distance) + "km");
                }
            } else {
                holder.distanceView.setText(TextFormatUtils.formatOneDecimal(info.getJuli()) + "m");

            }

            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ShopDetailsActivity.class);
                    // The detail screen receives the shop id under the "shopID" extra.
                    intent.putExtra("shopID", info.getId());
                    startActivity(intent);
                }
            });
        }
    }

    class PopViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public PopViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.pop_textview);
        }
    }

    /**
     * Lists one option array. category decides which header view is updated when an option is
     * tapped.
     */
    class PopAdapter extends RecyclerView.Adapter {

        private String[] items;
        private int category;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPopItem((PopViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPopViewHolder(parent, viewType);
        }

        public PopAdapter(String[] items, int category) {
            this.items = items;
            this.category = category;
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        public PopViewHolder createPopViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(activity, R.layout.com_pop_shop_item, null);
            return new PopViewHolder(view);
        }

        public void bindPopItem(PopViewHolder holder, final int position) {
            holder.textView.setText(items[position]);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (category) {
                        case 0:
                            shopTypeView.setText(items[position]);

                            break;
                        case 1:
                            shopAreaView.setText(items[position]);
                            break;
                        case 2:
                            shopSortView.setText(items[position]);
                            break;
                        default:
                            break;
                    }
                    // The popup closes after any pick, including an unknown category.
                    popupHelper.dismissPopup();
                }
            });
        }
    }


}

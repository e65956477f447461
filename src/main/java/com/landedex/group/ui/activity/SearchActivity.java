/*
 * Searches products by keyword near the device's location and shows the matches in a paged list. A
 * search can start from the search button, from each change of the input text, or from
 * pull-to-refresh. All three send page 1 under searchRequestId, while load-more sends
 * moreRequestId with the current pageIndex. onResult and onFailure tell the two kinds of answer
 * apart by that id. Latitude and longitude come from one location fix requested at start and stay
 * 0.0 until it arrives, so searches sent before then carry zero coordinates.
 */
package com.landedex.group.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;
import com.landedex.group.util.AppUtils;
import com.landedex.group.util.TextFormatUtils;
import com.landedex.group.entity.SearchBean;

public class SearchActivity extends BaseActivity implements View.OnClickListener, BDLocationListener, XRecyclerView.LoadingListener {
    private ImageView backButton;                   //返回按钮
    private XRecyclerView recyclerView;             //搜索结果列表
    private TextView searchButton;                  //搜索按钮
    private EditText searchInput;                   //输入框

    /**
     * Page number for the next request. It is reset to 1 for each new search, set to 2 after a
     * non-empty first page, and raised by one for each appended page, so onLoadMore can send it
     * unchanged.
     */
    private int pageIndex = 1;

    /**
     * Shared list: onResult replaces it or appends to it, the text watcher clears it, and the
     * adapter reads it for its count and rows.
     */
    private SearchBean searchResult;            //搜索的结果
    /**
     * Request ids passed to dataManager and handed back to onResult or onFailure; they decide
     * whether an answer replaces the list or is appended to it.
     */
    private String searchRequestId = "search_reqid";
    private String moreRequestId = "more_search_reqid";
    private SearchAdapter resultAdapter;
    private double latitude;                    //纬度
    private double longitude;                   //经度
    private LocationClient locationClient;      //获取定位信息
    /**
     * Last keyword searched, set by both the button and the text watcher and reused by onRefresh
     * and onLoadMore.
     */
    private String keyword;                     //搜索的关键字

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.iv_back);
        searchButton = findViewById(R.id.tv_search);
        searchInput = findViewById(R.id.search_content);
        recyclerView = findViewById(R.id.search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        recyclerView.setLoadingListener(this);
        // Any change of scroll state, including the start of a drag, hides the soft keyboard.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideKeyboard();    //隐藏键盘
            }
        });
    }

    @Override
    public void initListeners() {
        // From here on, text changes start searches; the location request is started once, and its
        // fix fills latitude and longitude for later searches.
        watchSearchInput();        //监听输入框的输入内容
        startLocation();            //定位
    }

    private void hideKeyboard() {
        //隐藏键盘
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                //返回操作
                finish();
                break;
            case R.id.tv_search:
                //点击搜索按钮的操作
                keyword = "";
                // The text is trimmed, so input made only of spaces counts as empty and shows the
                // prompt instead of searching.
                keyword = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    AppUtils.showToast("请输入要搜索的内容");
                } else {
                    //请求搜索结果的数据
                    pageIndex = 1;
                    dataManager.searchProducts(keyword, longitude, latitude, pageIndex, searchRequestId, this);
                    showLoading();
                    hideKeyboard();    //隐藏键盘
                }
                break;
        }
    }

    @Override
    public void onResult(Object result, String id) {
        // Every first page gets a new adapter, so an empty one clears the list. The adapter reads
        // this activity's searchResult field directly rather than a copy, so getItemCount follows
        // whatever that field holds.
        if (searchRequestId.equals(id)) {
            if (result != null) {
                searchResult = (SearchBean) result;
                resultAdapter = new SearchAdapter();
                recyclerView.setAdapter(resultAdapter);
                // pageIndex becomes 2 only when page 1 had rows; an empty page leaves it at 1, so
                // a later load-more asks for page 1 again.
                if (searchResult.size() > 0) {
                    pageIndex = 2;
                } else {
                    AppUtils.showToast("没有查到相关内容");
                }
            } else {
                AppUtils.showToast("没有查到相关内容");
            }
            // Both indicators are ended whether or not the answer had data.
            hideLoading();
            recyclerView.refreshComplete();
        }

        if (moreRequestId.equals(id)) {
            if (searchResult == null || searchResult.isEmpty()) {
                // nothing is listed yet, so this answer is page 1: show it as the first load does
                onResult(result, searchRequestId);
            } else if (result != null) {
                SearchBean more = (SearchBean) result;
                // An empty page changes nothing and shows no message.
                if (more.size() > 0) {
                    // A page whose last id equals the list's last id is taken as already shown. If
                    // the list ends with id "42" and the new page also ends with "42", nothing is
                    // appended and the no-more message shows; otherwise the page is appended and
                    // pageIndex moves on.
                    String newId = more.get(more.size() - 1).id;
                    String oldId = searchResult.get(searchResult.size() - 1).id;
                    if (newId.equals(oldId)) {
                        AppUtils.showToast("没有更多数据了");
                    } else {
                        searchResult.addAll(more);
                        resultAdapter.notifyDataSetChanged();
                        pageIndex++;
                    }
                }
            } else {
                AppUtils.showToast("没有查到相关内容");
            }
            hideLoading();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onFailure(String id) {
        // Both request kinds show the same error text; each then ends its own indicator, refresh
        // for page 1 and load-more for later pages.
        if (searchRequestId.equals(id)) {
            AppUtils.showToast("errorCode:400 服务器异常");
            hideLoading();
            recyclerView.refreshComplete();
        }
        if (moreRequestId.equals(id)) {
            AppUtils.showToast("errorCode:400 服务器异常");
            hideLoading();
            recyclerView.loadMoreComplete();
        }
    }

    /**
     * 监听输入框的输入内容
     */
    private void watchSearchInput() {
        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断，如果输入框的内容为空，则清除原来搜索的结果集，否则就重新搜索
                if (TextUtils.isEmpty(s)) {
                    if (resultAdapter != null && searchResult != null) {
                        searchResult.clear();
                        resultAdapter.notifyDataSetChanged();
                    }
                } else {
                    //正在输入搜索的操作
                    pageIndex = 1;
                    dataManager.searchProducts(s.toString(), longitude, latitude, pageIndex, searchRequestId, SearchActivity.this);
                    keyword = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        searchInput.addTextChangedListener(inputWatcher);
    }

    @Override
    protected boolean hasBaseLayout() {
        return false;
    }

    /**
     * Reuses the last keyword set by the button or the watcher.
     */
    @Override
    public void onRefresh() {
        //刷新的时候重新加载第1页的数据
        pageIndex = 1;
        dataManager.searchProducts(keyword, longitude, latitude, pageIndex, searchRequestId, this);
    }

    @Override
    public void onLoadMore() {
        //加载更多数据的时候加载指定页
        dataManager.searchProducts(keyword, longitude, latitude, pageIndex, moreRequestId, this);
    }

    //查询结果的适配器
    class SearchAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((SearchViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return searchResult.size();
        }

        //创建条目View实例
        public SearchViewHolder createItemView(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row is not attached here; the RecyclerView adds
            // it.
            View item = View.inflate(SearchActivity.this, R.layout.home_list_item, null);
            return new SearchViewHolder(item);
        }

        //绑定条目内容
        public void bindItem(SearchViewHolder holder, int position) {
            final SearchBean.Infos detail = searchResult.get(position);
            //商品名称
            if (!TextUtils.isEmpty(detail.title)) {
                holder.nameView.setText(detail.title);
            }
            //商品简介
            if (!TextUtils.isEmpty(detail.summary)) {
                holder.describeView.setText(detail.summary);
            }
            //商品价格
            if (!TextUtils.isEmpty(detail.team_price)) {
                holder.currentPriceView.setText(detail.team_price);
            }
            //商品原价
            if (!TextUtils.isEmpty(detail.market_price)) {
                holder.originalPriceView.setText(detail.market_price);
                TextFormatUtils.strikeThrough(holder.originalPriceView);
            }
            //销售数量
            if (!TextUtils.isEmpty(detail.now_number)) {
                holder.numberView.setText("已售" + detail.now_number);
            }
            holder.distanceView.setVisibility(View.VISIBLE);
            //距离
            if (detail.juli > 1000) {
                double distance = detail.juli / 1000.0;
                if (distance > 100) {
                    if (distance > 1000) {
                        String text = TextFormatUtils.formatOneDecimal(distance / 1000);
                        holder.distanceView.setText(text + "Mm");
                    } else {
                        int value = (int) Math.rint(distance);
                        holder.distanceView.setText(value + "km");
                    }
                } else {
                    holder.distanceView.setText(TextFormatUtils.formatOneDecimal(distance) + "km");
                }
            } else {
                holder.distanceView.setText(TextFormatUtils.formatOneDecimal(detail.juli) + "m");
            }

            //商品图标
            holder.iconView.setImageURI(Uri.parse(AppConfig.server() + "/static/" + detail.image));
            //条目点击事件
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, ProductDetailActivity.class);
                    intent.putExtra("productid", detail.id);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Looks up each row view once when the row is created, so binding only sets values.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;          //root布局

        private SimpleDraweeView iconView;          //商品图标

        private TextView nameView;                  //商品名称

        private TextView distanceView;              //距离

        private TextView describeView;              //商品简介

        private TextView currentPriceView;          //当前售价

        private TextView originalPriceView;         //原价

        private TextView numberView;                //卖出数量

        public SearchViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rela_item_root);
            iconView = itemView.findViewById(R.id.product_item_icon);
            nameView = itemView.findViewById(R.id.product_item_name);
            distanceView = itemView.findViewById(R.id.product_item_distance);
            describeView = itemView.findViewById(R.id.product_item_describle);
            currentPriceView = itemView.findViewById(R.id.product_item_current_price);
            originalPriceView = itemView.findViewById(R.id.product_item_original_price);
            numberView = itemView.findViewById(R.id.product_item_number);
        }
    }

    /**
     * 开启定位
     */
    private void startLocation() {
        // The client is created once and kept for the activity; the stop and unregister calls
        // below and in onDestroy use the same instance.
        if (locationClient == null) {
            locationClient = new LocationClient(AppUtils.getAppContext());
        }

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式
        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型
        option.setScanSpan(5000);
        //可选，设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        // The 5000 ms interval would repeat fixes, but onReceiveLocation stops the client after
        // the first one arrives.
        locationClient.registerLocationListener(this);
        if (locationClient != null)
            locationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Only stores the coordinates; no search is sent here, so the next search from the button,
        // the watcher or the list uses them.
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        if (locationClient != null) {
            //停止定位
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //隐藏键盘
        hideKeyboard();

        // Stops updates if the activity ends before a fix arrives; after a fix, onReceiveLocation
        // has already stopped them.
        if (locationClient != null) {
            //停止定位
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }
    }
}

/*
 * Shows a paged list of seckill products near the device, with a radio group that switches between
 * two list filters. Every load (first start, tab change, pull-to-refresh and load-more) first sets
 * pageIndex, requestId and extraParam and then calls startLocation. The fetch itself is sent from
 * onReceiveLocation, which reads those fields, so they must be set before the location request
 * starts. onResult replaces the list for listRequestId and appends to it for moreRequestId. Each
 * row shows prices, sold count, distance and the activity period.
 */
package com.landedex.group.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.landedex.group.entity.SeckillInfoBean;

public class SeckillActivity extends BaseActivity implements BDLocationListener, XRecyclerView.LoadingListener {

    private RadioGroup radioGroup;      //单选框group
    private RadioButton rankingRadio;
    private RadioButton recommendRadio; //推荐
    private XRecyclerView recyclerView;

    private String listRequestId = "seckill_list_id";
    private String moreRequestId = "more_seckill_list_id";
    /**
     * Page for the next fetch: 1 for a new list, 2 after a non-empty first page, then one more for
     * each appended page.
     */
    private int pageIndex = 1;
    /**
     * Extra query text passed to fetchSeckillList. The ranking tab sets it to "&yh=mf" and the
     * recommend tab sets it to empty; it starts with the ranking value, matching the tab checked
     * in initViews.
     */
    private String extraParam = "&yh=mf";
    /**
     * Id the pending fetch will carry. It is set before each startLocation and read in
     * onReceiveLocation, because the fetch waits for the location.
     */
    private String requestId = listRequestId;
    private LocationClient locationClient;

    private SeckillInfoBean seckillList;
    private SeckillAdapter seckillAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_seckill;
    }

    @Override
    public void initViews() {
        radioGroup = findViewById(R.id.books_radio_group);
        rankingRadio = findViewById(R.id.radio_ranking);
        recommendRadio = findViewById(R.id.radio_recommend);
        // Checking ranking at the start matches extraParam's starting value, so the first load
        // uses the ranking filter.
        radioGroup.check(R.id.radio_ranking);
        rankingRadio.setEnabled(true);

        recyclerView = findViewById(R.id.seckill_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    @Override
    public void initData() {
        recyclerView.setLoadingListener(this);

        //添加选项监听
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_ranking) {
                    extraParam = "&yh=mf";
                    pageIndex = 1;
                    requestId = listRequestId;
                    startLocation();    //定位请求
                } else if (checkedId == R.id.radio_recommend) {
                    //推荐
                    extraParam = "";
                    pageIndex = 1;
                    requestId = listRequestId;
                    startLocation();    //定位请求
                }
            }
        });
    }

    @Override
    public void initListeners() {
        setTitleText("邻里币消费区");
        // First load: with the default field values, this fetches page 1 of the ranking list once
        // the location arrives.
        startLocation();
    }

    @Override
    public void onResult(Object result, String id) {
        if (listRequestId.equals(id)) {
            //列表原始数据
            if (result != null) {
                seckillList = (SeckillInfoBean) result;
                // The adapter keeps a reference to this list object, so each new list gets a new
                // adapter and appending through seckillList later reaches it.
                seckillAdapter = new SeckillAdapter(seckillList);
                recyclerView.setAdapter(seckillAdapter);
                // pageIndex moves to 2 only after rows arrive; an empty list leaves it unchanged.
                if (seckillList.size() > 0) {
                    pageIndex = 2;
                }
            } else {
                AppUtils.showToast("暂无更多数据");
            }

            recyclerView.refreshComplete();
            hideLoading();
        }
        //加载更多
        if (moreRequestId.equals(id)) {
            if (seckillList == null || seckillList.isEmpty()) {
                // nothing is listed yet, so this answer is page 1: show it as the first load does
                onResult(result, listRequestId);
            } else if (result != null) {
                SeckillInfoBean bean = (SeckillInfoBean) result;
                // An empty page changes nothing and shows no message; a null answer likewise just
                // ends the load-more indicator.
                if (bean != null && bean.size() > 0) {
                    //取到新数据集合的最后1个值
                    String newValue = bean.get(bean.size() - 1).getId();
                    //获取旧数据集合的最后1个值
                    String oldValue = seckillList.get(seckillList.size() - 1).getId();
                    // Equal last ids mean the page is already shown. A list ending in id "7" and a
                    // page ending in "7" appends nothing and shows the no-more message.
                    if (newValue.equals(oldValue)) {
                        AppUtils.showToast("没有更多数据了");
                    } else {
                        seckillList.addAll(bean);
                        seckillAdapter.notifyDataSetChanged();
                        pageIndex++;
                    }
                }
            }

            recyclerView.loadMoreComplete();
            hideLoading();
        }
    }

    @Override
    public void onFailure(String id) {
        if(listRequestId.equals(id)){
            AppUtils.showToast("errorCode:400 服务器异常");
            recyclerView.refreshComplete();
            hideLoading();
        }
        // A load-more failure only ends the indicators; no message is shown, unlike a first-page
        // failure.
        if(moreRequestId.equals(id)){
            recyclerView.loadMoreComplete();
            hideLoading();
        }
    }

    /**
     * Each call registers the listener and starts the client again. The showLoading at the end is
     * matched by hideLoading in onResult or onFailure.
     */
    private void startLocation() {
        //定位后请求数据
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
        locationClient.registerLocationListener(this);
        if (locationClient != null)
            locationClient.start();
        showLoading();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        String address = location.getAddrStr();
        double latitude, longitude;
        // An empty address string selects the fixed default coordinates instead of the fix's own
        // latitude and longitude.
        if (TextUtils.isEmpty(address)) {
            //默认地址是西安市
            latitude = 34.238359;
            longitude = 108.884602;
        } else {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        // Stopping after the first fix means each startLocation call leads to a single fetch
        // below, despite the 5000 ms interval.
        if (locationClient != null) {
            //停止定位
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }
        //有了定位后就开始获取列表数据
        dataManager.fetchSeckillList(longitude, latitude, pageIndex, extraParam, requestId, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates that are still running if the activity closes before a fix
        // arrives.
        if (locationClient != null) {
            //停止定位
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh reloads page 1 under listRequestId, so the answer builds a new adapter.
        pageIndex = 1;
        requestId = listRequestId;
        startLocation();    //定位请求
    }

    @Override
    public void onLoadMore() {
        // pageIndex is not reset here; it already names the next page, as set by the last
        // successful load.
        requestId = moreRequestId;
        startLocation();    //定位请求
    }

    /**
     * Builds rows from seckill_list_item; its count and items are read from the list object given
     * to the constructor.
     */
    class SeckillAdapter extends RecyclerView.Adapter {

        private SeckillInfoBean seckillData;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((SeckillViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return seckillData.size();
        }

        public SeckillAdapter(SeckillInfoBean seckillData) {
            this.seckillData = seckillData;
        }

        //创建条目View实例
        public SeckillViewHolder createItemView(ViewGroup parent, int viewType) {
            // Inflated with a null parent; the RecyclerView attaches the row itself.
            View item = View.inflate(SeckillActivity.this, R.layout.seckill_list_item, null);
            return new SeckillViewHolder(item);
        }

        //绑定条目内容
        public void bindItem(SeckillViewHolder holder, int position) {
            final SeckillInfoBean.InfoBean detail = seckillData.get(position);
            //商品名称
            if (!TextUtils.isEmpty(detail.getTitle())) {
                holder.nameView.setText(detail.getTitle());
            } else {
                holder.nameView.setText("");
            }
            //商品简介
            if (!TextUtils.isEmpty(detail.getSummary())) {
                holder.describeView.setText(detail.getSummary());
            } else {
                holder.describeView.setText("");
            }
            //商品价格
            if (!TextUtils.isEmpty(detail.getTeam_price())) {
                // Prices are shown with a "￥" prefix; the original price also gets a
                // strike-through.
                holder.currentPriceView.setText("￥" + detail.getTeam_price());
            } else {
                holder.currentPriceView.setText("");
            }
            //商品原价
            if (!TextUtils.isEmpty(detail.getMarket_price())) {
                holder.originalPriceView.setText("￥" + detail.getMarket_price());
                TextFormatUtils.strikeThrough(holder.originalPriceView);
            } else {
                holder.originalPriceView.setText("");
            }
            //销售数量
            if (!TextUtils.isEmpty(detail.getNow_number())) {
                holder.numberView.setText("已售" + detail.getNow_number());
            } else {
                holder.numberView.setText("");
            }
            holder.distanceView.setVisibility(View.VISIBLE);
            //距离
            if (detail.getJuli() > 1000) {
                double distance = detail.getJuli() / 1000.0;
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
                holder.distanceView.setText(TextFormatUtils.formatOneDecimal(detail.getJuli()) + "m");
            }

            //商品图标
            holder.iconView.setImageURI(Uri.parse(AppConfig.server() + "/static/" + detail.getImage()));
            //条目点击事件
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SeckillActivity.this, ProductDetailActivity.class);
                    intent.putExtra("productid", detail.getId());
                    startActivity(intent);
                }
            });

            // Begin and end times are parsed as seconds and multiplied by 1000 to get
            // milliseconds, so 1500000000 becomes 1500000000000. A missing time or a parse
            // failure leaves the time text empty; a parse failure also shows a message.
            if (!TextUtils.isEmpty(detail.getBegin_time()) && !TextUtils.isEmpty(detail.getEnd_time())) {
                try {
                    long begin = Long.parseLong(detail.getBegin_time());
                    long end = Long.parseLong(detail.getEnd_time());
                    begin = begin * 1000;
                    end = end * 1000;
                    String beginTime = AppUtils.formatDateSlash(begin);
                    String endTime = AppUtils.formatDateSlash(end);
                    holder.timeView.setText(beginTime + " - " + endTime);
                } catch (Exception e) {
                    holder.timeView.setText("");
                    AppUtils.showToast("时间格式异常");
                }
            } else {
                holder.timeView.setText("");
            }
        }
    }

    /**
     * Finds each row view once at creation, including timeView for the activity period.
     */
    class SeckillViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;          //root布局

        private SimpleDraweeView iconView;          //商品图标

        private TextView nameView;                  //商品名称
        private TextView timeView;                  //活动时间
        private TextView distanceView;              //距离

        private TextView describeView;              //商品简介

        private TextView currentPriceView;          //当前售价

        private TextView originalPriceView;         //原价

        private TextView numberView;                //卖出数量

        public SeckillViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rela_item_root);
            iconView = itemView.findViewById(R.id.product_item_icon);
            nameView = itemView.findViewById(R.id.product_item_name);
            distanceView = itemView.findViewById(R.id.product_item_distance);
            describeView = itemView.findViewById(R.id.product_item_describle);
            currentPriceView = itemView.findViewById(R.id.product_item_current_price);
            originalPriceView = itemView.findViewById(R.id.product_item_original_price);
            numberView = itemView.findViewById(R.id.product_item_number);
            timeView = itemView.findViewById(R.id.product_item_time);
        }
    }
}

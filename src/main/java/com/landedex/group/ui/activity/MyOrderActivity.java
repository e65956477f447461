/*
 * Lists the user's orders with pull-to-refresh and load-more paging. Page 1 comes back under
 * orderListTag and replaces orders with a fresh adapter. Later pages come back under
 * moreOrderListTag and are appended to the same orders list the adapter reads, unless their last
 * id matches the last one already shown. pageIndex holds the next page to ask for and is shared by
 * both loaders and onResult. A row's button opens the order details for a paid order or the
 * payment screen for an unpaid one.
 */
package com.landedex.group.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;
import com.landedex.group.entity.MyOrderBean;
import com.landedex.group.util.AppUtils;

/**
 * 名称: 我的订单列表界面
 */
public class MyOrderActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    /**
     * 页面控件
     */
    private XRecyclerView orderList;
    private OrderAdapter orderAdapter;

    /**
     * 其它字段
     */
    private int pageIndex = 1;
    /**
     * This list is shared with OrderAdapter. Each page-1 answer replaces it, and later pages grow
     * it in place.
     */
    private MyOrderBean orders;
    /**
     * Each request carries one of these tags, and onResult and onFailure match on it to tell page
     * 1 from load-more.
     */
    private String orderListTag = "order_list_id";
    private String moreOrderListTag = "more_order_list_id";

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initViews() {

        orderList = findViewById(R.id.my_order_recycler);
        orderList.setLayoutManager(new LinearLayoutManager(MyOrderActivity.this));

    }

    @Override
    public void initData() {

        orderList.setLoadingListener(MyOrderActivity.this);

    }

    @Override
    public void initListeners() {

        setTitleText("我的订单");

        // A user_uid missing from prefs is sent as an empty string.
        dataManager.fetchMyOrders(sharedPrefs.getString("user_uid", ""), pageIndex, orderListTag, MyOrderActivity.this);
        showLoading();

    }

    @Override
    public void onRefresh() {

        // Restarting at page 1 under the first-page tag makes the answer replace the list instead
        // of extending it.
        pageIndex = 1;
        dataManager.fetchMyOrders(sharedPrefs.getString("user_uid", ""), pageIndex, orderListTag, MyOrderActivity.this);

    }

    @Override
    public void onLoadMore() {

        // This asks for the current pageIndex. It only advances after a result shows new orders.
        dataManager.fetchMyOrders(sharedPrefs.getString("user_uid", ""), pageIndex, moreOrderListTag, MyOrderActivity.this);

    }

    @Override
    public void onResult(Object result, String tag) {

        if (orderListTag.equals(tag)) {

            if (result != null) {

                // The adapter is replaced even for an empty page, so the list clears. pageIndex
                // becomes 2 only when page 1 had orders, so an empty first page is asked for
                // again.
                orders = (MyOrderBean) result;
                orderAdapter = new OrderAdapter();
                orderList.setAdapter(orderAdapter);
                if (orders.size() > 0) {

                    pageIndex = 2;

                }

            } else {

                AppUtils.showToast("没有获取到数据");

            }

            orderList.refreshComplete();
            hideLoading();

        }
        if (moreOrderListTag.equals(tag)) {

            // Say page 1 came back empty, so pageIndex stayed 1. The load-more answer is then page
            // 1 itself and goes through the first-page branch, which also ends the refresh state
            // before load-more ends below.
            if (orders == null || orders.isEmpty()) {

                // nothing is listed yet, so this answer is page 1: show it as the first load does
                onResult(result, orderListTag);

            } else if (result != null) {

                MyOrderBean bean = (MyOrderBean) result;
                if (bean.size() > 0) {

                    // Ids are compared as strings. If the list ends with id "40" and the new page
                    // also ends with "40", the page is already shown, so nothing is added and
                    // pageIndex stays.
                    String lastNewId = bean.get(bean.size() - 1).getId();
                    String oldLastId = orders.get(orders.size() - 1).getId();
                    if (lastNewId.equals(oldLastId)) {

                        AppUtils.showToast("没有更多数据了");

                    } else {

                        // Appending in place lets the current adapter show the new rows. pageIndex
                        // then moves past the page just added, for example 2 to 3.
                        orders.addAll(bean);
                        orderAdapter.notifyDataSetChanged();
                        pageIndex++;

                    }

                }

            }

            hideLoading();
            orderList.loadMoreComplete();

        }

    }

    @Override
    public void onFailure(String tag) {

        // Both list requests share one failure message, and end their loading as a reply does.
        if (orderListTag.equals(tag) || moreOrderListTag.equals(tag)) {

            AppUtils.showToast("errorCode:400 服务器异常");
            // pageIndex is left alone on failure, so the next try asks for the same page.
            if (orderListTag.equals(tag)) {
                orderList.refreshComplete();
            } else {
                orderList.loadMoreComplete();
            }
            hideLoading();

        }

    }

    /**
     * 名称: 订单Adapter
     */
    class OrderAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindHolder((OrderItemHolder) holder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createHolder(parent, viewType);

        }

        public OrderItemHolder createHolder(ViewGroup parent, int viewType) {

            // With a null parent, the layout params on the item layout's root are not applied from
            // the RecyclerView.
            View itemView = View.inflate(MyOrderActivity.this, R.layout.my_order_list_item, null);

            return new OrderItemHolder(itemView);

        }

        public void bindHolder(OrderItemHolder holder, final int position) {

            final MyOrderBean.OrderInfo orderInfo = orders.get(position);

            // The image URL is the server base, then /static/, then the order's image name.
            holder.iconView.setImageURI(Uri.parse(AppConfig.server() + "/static/" + orderInfo.getImage()));

            if (!TextUtils.isEmpty(orderInfo.getTitle())) {

                holder.titleText.setText(orderInfo.getTitle());

            } else {

                holder.titleText.setText("");

            }

            if (!TextUtils.isEmpty(orderInfo.getEndtime())) {
                try {
                    // endtime is in seconds and is scaled to milliseconds. A non-numeric value
                    // shows a toast and leaves the time text as it was.
                    long endSeconds = Long.parseLong(orderInfo.getEndtime());
                    String date = AppUtils.formatDateTime(endSeconds * 1000);
                    holder.timeText.setText("订单时间：" + date);
                } catch (Exception e) {
                    AppUtils.showToast("时间格式异常");
                }

            } else {

                holder.timeText.setText("");

            }

            if (!TextUtils.isEmpty(orderInfo.getOrigin())) {

                // origin is shown as the total price exactly as received.
                holder.priceText.setText("总价：" + orderInfo.getOrigin());

            } else {

                holder.priceText.setText("");

            }

            // Only the states "pay" and "unpay" set the button text, the state text and the click
            // action. Any other state shows none of them, also on a row recycled from another order.
            holder.actionButton.setText("");
            holder.stateText.setText("");
            holder.actionButton.setOnClickListener(null);
            if (!TextUtils.isEmpty(orderInfo.getState())) {

                // The click listener captures this row's orderInfo, so the button acts on the
                // order bound last to this holder.
                if (orderInfo.getState().equals("pay")) {

                    holder.actionButton.setText("查看");
                    holder.stateText.setText("已付款");
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
                            intent.putExtra("id", orderInfo.getId());
                            startActivity(intent);

                        }

                    });

                }
                if (orderInfo.getState().equals("unpay")) {

                    holder.actionButton.setText("付款");
                    holder.stateText.setText("待付款");
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The payment screen receives the row's id, image and title, and its
                            // origin under the price key.
                            Intent intent = new Intent(MyOrderActivity.this, PayOrderActivity.class);
                            intent.putExtra("id", orderInfo.getId());
                            intent.putExtra("image", orderInfo.getImage());
                            intent.putExtra("title", orderInfo.getTitle());
                            intent.putExtra("price", orderInfo.getOrigin());
                            startActivity(intent);

                        }

                    });

                }

            }

        }

        @Override
        public int getItemCount() {

            // This is the current size of orders, so appended pages are counted once the adapter
            // is notified.
            return orders.size();

        }

    }

    /**
     * 名称: 订单项Holder
     */
    class OrderItemHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView priceText;
        private TextView stateText;
        private TextView timeText;
        private Button actionButton;
        private SimpleDraweeView iconView;

        public OrderItemHolder(View itemView) {

            super(itemView);
            titleText = itemView.findViewById(R.id.tv_order_title);
            iconView = itemView.findViewById(R.id.order_icon);
            priceText = itemView.findViewById(R.id.tv_order_price);
            stateText = itemView.findViewById(R.id.tv_order_state);
            actionButton = itemView.findViewById(R.id.btn_order_function);
            timeText = itemView.findViewById(R.id.tv_order_time);

        }

    }

}

/*
 * Lists the user's orders with their refund state, page by page, and lets the user apply for a
 * refund on an order. Three tags keep the answers apart: refundReqId for the first page (initial
 * load and pull-to-refresh), moreRefundReqId for load-more, and applyRefundReqId for a refund
 * application. page holds the next page to request, orders holds every row shown, and OrderAdapter
 * reads orders at bind time. A row whose rstate is "normal" gets a refund button that opens a
 * dialog, collects a reason and sends the refund request.
 */
package com.landedex.group.ui.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;
import com.landedex.group.util.AppUtils;
import com.landedex.group.entity.RegisterBean;
import com.landedex.group.entity.TuiKuanBean;

public class TuiKuanActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    private XRecyclerView listView;
    private OrderAdapter adapter;
    private TuiKuanBean orders;
    /**
     * Next page to request. It is 1 for the first load and refresh, becomes 2 after a non-empty
     * first page, and grows by one for each new batch appended.
     */
    private int page = 1;

    /**
     * 请求唯一标识
     */
    private String refundReqId = "tui_kuan_reqid";
    /**
     * A separate tag lets a load-more answer append to orders instead of replacing it.
     */
    private String moreRefundReqId = "more_tui_kuan_reqid";
    private String applyRefundReqId = "tui_kuan_apply_reqid";

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initViews() {
        listView = findViewById(R.id.my_order_recycler);
        listView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        listView.setLoadingListener(this);
    }

    @Override
    public void initListeners() {
        setTitleText("退款售后");
        // The uid comes from shared preferences, with an empty string when none is stored.
        dataManager.fetchRefundOrders(sharedPrefs.getString("user_uid", ""), page, refundReqId, this);
        showLoading();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the refund tag's answer replace orders and the adapter.
        page = 1;
        dataManager.fetchRefundOrders(sharedPrefs.getString("user_uid", ""), page, refundReqId, this);
    }

    @Override
    public void onLoadMore() {
        // If the first page came back empty, page is still 1 here; the moreRefundReqId branch then
        // treats the answer as a first load.
        dataManager.fetchRefundOrders(sharedPrefs.getString("user_uid", ""), page, moreRefundReqId, this);
    }

    /**
     * 确认退款框
     */
    private void showRefundDialog(final String orderId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back or an outside touch closes the dialog without sending anything.
        builder.setCancelable(true);
        View view = View.inflate(this, R.layout.tui_kuan_dailog, null);
        final EditText editText = view.findViewById(R.id.edit_content);
        Button button = view.findViewById(R.id.btn_confirm);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // setView is called on the created dialog with zero spacing so the custom layout fills it.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reason = editText.getText().toString().trim();
                // An empty or blank reason only shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(reason)) {
                    AppUtils.showToast("退款理由不能为空");
                } else {
                    dataManager.requestRefund(orderId, reason, applyRefundReqId, TuiKuanActivity.this);
                    showLoading();
                    dialog.cancel();
                }
            }
        });
    }

    @Override
    public void onResult(Object result, String tag) {
        if (refundReqId.equals(tag)) {
            if (result != null) {
                // Replaces the whole list; a new adapter is then attached for it.
                orders = (TuiKuanBean) result;
                // The adapter is attached for any first page, so an empty one shows no rows. A
                // non-empty one sets page to 2 so the next load-more asks for the second page.
                adapter = new OrderAdapter();
                listView.setAdapter(adapter);
                if (orders.size() > 0) {
                    page = 2;
                }
            } else {
                AppUtils.showToast("暂无更多数据");
            }
            hideLoading();
            listView.refreshComplete();
        }

        if (moreRefundReqId.equals(tag)) {
            if (orders == null || orders.isEmpty()) {
                // nothing is listed yet, so this answer is page 1: show it as the first load does
                onResult(result, refundReqId);
            } else if (result != null) {
                TuiKuanBean bean = (TuiKuanBean) result;
                if (bean.size() > 0) {
                    // End of data is detected by comparing only the last id of the new batch with
                    // the last id already listed; a match means the same page came back.
                    if (bean.get(bean.size() - 1).getId().equals(orders.get(orders.size() - 1).getId())) {
                        AppUtils.showToast("没有更多数据了");
                    } else {
                        // For example, with page 2 a batch whose last id differs is appended, the
                        // list redraws and page becomes 3.
                        orders.addAll(bean);
                        adapter.notifyDataSetChanged();
                        page += 1;
                    }
                }
            } else {
                AppUtils.showToast("暂无更多数据");
            }
            hideLoading();
            listView.loadMoreComplete();
        }

        if (applyRefundReqId.equals(tag)) {
            if (result != null) {
                // The refund answer is only shown as a toast.
                RegisterBean bean = (RegisterBean) result;
                if (!TextUtils.isEmpty(bean.jieguo)) {
                    AppUtils.showToast(bean.jieguo);
                }
            }
            hideLoading();
        }
    }

    @Override
    public void onFailure(String key) {
        // List failures show an error toast and end the list's loading. A failed refund
        // application only hides the loading.
        if (moreRefundReqId.equals(key) || refundReqId.equals(key)) {
            // The loading is hidden before the list's own refresh or load-more indicator is ended.
            hideLoading();
            AppUtils.showToast("errorCode:400 服务器异常");
            if (refundReqId.equals(key)) {
                listView.refreshComplete();
            } else {
                listView.loadMoreComplete();
            }
        }
        if (applyRefundReqId.equals(key)) {
            hideLoading();
        }
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private SimpleDraweeView orderIcon;
        private TextView priceView;
        private TextView stateView;
        private Button actionButton;
        private TextView timeView;

        public OrderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_order_title);
            orderIcon = itemView.findViewById(R.id.order_icon);
            priceView = itemView.findViewById(R.id.tv_order_price);
            stateView = itemView.findViewById(R.id.tv_order_state);
            actionButton = itemView.findViewById(R.id.btn_order_function);
            timeView = itemView.findViewById(R.id.tv_order_time);
        }
    }

    class OrderAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((OrderViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public OrderViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(TuiKuanActivity.this, R.layout.tui_kuan_list_item, null);
            return new OrderViewHolder(view);
        }

        public void bindHolder(OrderViewHolder holder, int position) {
            // position indexes straight into orders, which load-more appends to in place.
            final TuiKuanBean.Bean bean = orders.get(position);
            holder.orderIcon.setImageURI(Uri.parse(AppConfig.server() + "/static/" + bean.getImage()));
            if (!TextUtils.isEmpty(bean.getTitle())) {
                holder.titleView.setText(bean.getTitle());
            }
            if (!TextUtils.isEmpty(bean.getCreate_time())) {
                try {
                    // create_time is taken as seconds and multiplied by 1000 for milliseconds; for
                    // example "12" becomes 12000 ms. Non-numeric text shows a toast and leaves the
                    // time view as it was.
                    String time = AppUtils.formatDateTime(Long.parseLong(bean.getCreate_time()) * 1000);
                    holder.timeView.setText("订单时间：" + time);
                } catch (Exception e) {
                    AppUtils.showToast("时间格式异常");
                }
            }
            if (!TextUtils.isEmpty(bean.getOrigin())) {
                holder.priceView.setText("总价：" + bean.getOrigin());
            }
            if (!TextUtils.isEmpty(bean.getState())) {
                // Only the "pay" state is mapped to a label; any other state leaves stateView
                // unchanged.
                if (bean.getState().equals("pay")) {
                    holder.stateView.setText("已付款");
                }
            }
            // rstate picks the button. "normal" offers a refund that opens the reason dialog,
            // "askrefund" shows the under-review label and "berefund" the refund-done label. A
            // recycled row drops the listener of the order it showed before.
            holder.actionButton.setOnClickListener(null);
            if (!TextUtils.isEmpty(bean.getRstate())) {
                if (bean.getRstate().equals("normal")) {
                    holder.actionButton.setText("退款");
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showRefundDialog(bean.getId());
                        }
                    });
                }
                if (bean.getRstate().equals("askrefund")) {
                    holder.actionButton.setText("审核中");
                }
                if (bean.getRstate().equals("berefund")) {
                    holder.actionButton.setText("退款成功");
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reads orders at each call, so appended rows count after notifyDataSetChanged.
            return orders.size();
        }
    }

}

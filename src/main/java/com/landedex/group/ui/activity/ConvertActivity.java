/*
 * Shows the signed-in user's point-exchange records as a paged list with pull-to-refresh and
 * load-more. The first load and each refresh request page 1 under requestTag and replace
 * integralList; load-more requests the page in pageIndex under moreRequestTag and appends it,
 * skipping a page whose last id matches the list's last id. ConvertAdapter reads integralList
 * directly, so each reply updates it before the adapter is set or notified. Each row shows the
 * title, image, points needed, submit time and a claimed or unclaimed button driven by the
 * record's state.
 */
package com.landedex.group.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;
import com.landedex.group.util.AppUtils;
import com.landedex.group.entity.pay.IntegralListBean;

public class ConvertActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    private XRecyclerView recyclerView;
    private ConvertAdapter adapter;
    /**
     * Null until the first successful reply; the adapter is created only after this is set,
     * because getItemCount reads it.
     */
    private IntegralListBean integralList;
    private String requestTag = "dhjl_reqid";
    private String moreRequestTag = "more_dhjl_reqid";
    /**
     * The next page to request: 1 at start and after a refresh, 2 after a non-empty first page,
     * and one more after each page that adds rows.
     */
    private int pageIndex = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_convert;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.dujl_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void initData() {
        recyclerView.setLoadingListener(this);
    }

    @Override
    public void initListeners() {
        setTitleText("兑换记录");
        // The user id comes from shared preferences, with an empty string if none is stored.
        dataManager.fetchAccountRecords(sharedPrefs.getString("user_uid", ""), pageIndex, requestTag, this);
        showLoading();
    }

    @Override
    public void onRefresh() {
        // Resets paging and reuses the first-load id, so the reply replaces the list.
        pageIndex = 1;
        dataManager.fetchAccountRecords(sharedPrefs.getString("user_uid", ""), pageIndex, requestTag, this);
    }

    @Override
    public void onLoadMore() {
        // Requests the page in pageIndex; the reply is appended only when its last id differs from
        // the list's.
        dataManager.fetchAccountRecords(sharedPrefs.getString("user_uid", ""), pageIndex, moreRequestTag, this);
    }

    @Override
    public void onResult(Object result, String reqID) {
        if (requestTag.equals(reqID)) {
            if (result != null) {
                integralList = (IntegralListBean) result;
                // The adapter is set for any answer, so an empty page shows no rows and a toast.
                adapter = new ConvertAdapter();
                recyclerView.setAdapter(adapter);
                // pageIndex moves to 2 only when the page has rows; an empty page leaves it
                // unchanged and shows the same toast as a null reply.
                if (integralList.size() > 0) {
                    pageIndex = 2;
                } else {
                    AppUtils.showToast("没有获取到更多数据");
                }
            } else {
                AppUtils.showToast("没有获取到更多数据");
            }
            recyclerView.refreshComplete();
            hideLoading();
        }
        if (moreRequestTag.equals(reqID)) {
            if (integralList == null || integralList.isEmpty()) {
                // nothing is listed yet, so this answer is page 1: show it as the first load does
                onResult(result, requestTag);
            } else if (result != null) {
                // Example: the list ends with id "7" and the new page's last record is also "7",
                // so the page counts as a repeat and pageIndex does not move.
                IntegralListBean bean = (IntegralListBean) result;
                if (bean.size() > 0) {
                    //最后一条相同说明没有新数据
                    if (bean.get(bean.size() - 1).id
                            .equals(integralList.get(integralList.size() - 1).id)) {
                        AppUtils.showToast("没有更多数据了");
                    } else {
                        // Appends into the list the adapter reads, then notifies it and advances
                        // to the next page.
                        integralList.addAll(bean);
                        adapter.notifyDataSetChanged();
                        pageIndex++;
                    }
                }
            }
            recyclerView.loadMoreComplete();
            hideLoading();
        }
    }

    @Override
    public void onFailure(String reqID) {
        // A failed first page or refresh shows a toast; either failure ends the list's loading.
        if (requestTag.equals(reqID)) {
            AppUtils.showToast("获取数据失败");
            recyclerView.refreshComplete();
            hideLoading();
        }
        if (moreRequestTag.equals(reqID)) {
            recyclerView.loadMoreComplete();
            hideLoading();
        }
    }

    class ConvertAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindIntegral((ConvertViewHolder)holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createConvertHolder(parent,viewType);
        }

        public ConvertViewHolder createConvertHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(ConvertActivity.this, R.layout.dhjl_list_item, null);
            return new ConvertViewHolder(view);
        }

        public void bindIntegral(ConvertViewHolder holder, int position) {
            // The title and time are cleared when empty, so those two views never keep text from
            // an earlier row.
            IntegralListBean.Bean bean = integralList.get(position);
            if (!TextUtils.isEmpty(bean.title)) {
                holder.titleView.setText(bean.title);
            } else {
                holder.titleView.setText("");
            }
            // Image URLs are the configured server address, then "/static/", then the record's
            // image path.
            holder.iconView.setImageURI(AppConfig.server() + "/static/" + bean.image);
            holder.priceView.setText("所需积分：" + bean.score1);
            if (!TextUtils.isEmpty(bean.create_time)) {
                try {
                    // create_time is in seconds, e.g. "1500000000" becomes 1500000000000 ms before
                    // slash-date formatting; a value that does not parse leaves the time view
                    // unchanged.
                    long millis = Long.parseLong(bean.create_time) * 1000L;
                    String timeStr = AppUtils.formatDateSlash(millis);
                    holder.timeView.setText("提交时间：" + timeStr);
                } catch (Exception e) {
                }
            } else {
                holder.timeView.setText("");
            }

            // "pay" shows a disabled claimed button and "unpay" an enabled unclaimed one; any
            // other state leaves the button as it was.
            if ("pay".equals(bean.state)) {
                holder.actionButton.setText("已领取");
                holder.actionButton.setEnabled(false);
            }
            if ("unpay".equals(bean.state)) {
                holder.actionButton.setText("未领取");
                holder.actionButton.setEnabled(true);
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the size of integralList, which is non-null by the time the adapter
            // exists.
            return integralList.size();
        }
    }

    class ConvertViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private SimpleDraweeView iconView;
        private LinearLayout rootView;
        private TextView priceView;
        private TextView stateView;
        private Button actionButton;
        private TextView timeView;

        public ConvertViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_item);
            titleView = itemView.findViewById(R.id.tv_order_title);
            iconView = itemView.findViewById(R.id.order_icon);
            priceView = itemView.findViewById(R.id.tv_order_price);
            stateView = itemView.findViewById(R.id.tv_order_state);
            actionButton = itemView.findViewById(R.id.btn_order_function);
            timeView = itemView.findViewById(R.id.tv_order_time);
        }
    }

}

/*
 * Lists the user's group-buying coupons, with pull-to-refresh and load-more. page holds the next
 * page to request. Loads of the first page, both the initial one and refreshes, use reqId;
 * load-more uses moreReqId. A first-page result replaces coupons and the adapter. A load-more
 * result is appended unless its last id equals the list's current last id, which is taken to mean
 * there is no new data. Each row shows title, coupon id, used state, shop and expiry; an expiry in
 * the past overrides the state, and used or expired rows get a different background.
 */
package com.landedex.group.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.GroupJuanBean;
import com.landedex.group.util.AppUtils;

public class GroupJuanActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    /**
     * This is 1 for the first page. It becomes 2 after a non-empty first page and goes up by one
     * for each appended page.
     */
    private int page = 1;
    private String reqId = "group_list_id";
    private String moreReqId = "more_group_list_id";

    private XRecyclerView recyclerView;

    private GroupJuanAdapter adapter;

    /**
     * Shared with GroupJuanAdapter, which reads rows and the item count from it. It stays null
     * until the first page arrives.
     */
    private GroupJuanBean coupons;


    @Override
    public int getLayoutId() {
        return R.layout.activity_group_juan;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.tuan_gou_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initListeners() {
        recyclerView.setLoadingListener(this);
    }

    @Override
    public void initData() {

        setTitleText("团购劵");

        String uid = sharedPrefs.getString("user_uid", "");
        // The first request always asks for page 1, because page starts at 1.
        dataManager.fetchGroupCoupons(uid, page, reqId, this);

        showLoading();
    }

    @Override
    public void onRefresh() {

        // Refresh reuses reqId, so its result replaces coupons and the adapter instead of appending.
        page = 1;
        String uid = sharedPrefs.getString("user_uid", "");
        dataManager.fetchGroupCoupons(uid, page, reqId, this);
    }

    @Override
    public void onLoadMore() {

        String uid = sharedPrefs.getString("user_uid", "");
        // Asks for the current value of page. After a non-empty first page that is page 2.
        dataManager.fetchGroupCoupons(uid, page, moreReqId, this);
    }

    @Override
    public void onResult(Object result, String tag) {

        if (reqId.equals(tag)) {
            if (result != null) {
                coupons = (GroupJuanBean) result;

                // The adapter is set for any answer, so an empty page shows no rows.
                adapter = new GroupJuanAdapter();
                recyclerView.setAdapter(adapter);
                // page moves on only when the first page had rows. An empty first page keeps it at
                // 1, so the next load-more asks for page 1 again.
                if (coupons.size() > 0) {
                    page = 2;
                }
            } else {
                AppUtils.showToast("没有获取到数据");
            }
            // Called after the initial load too, not just after a pull-to-refresh, to end
            // whichever state the list is in.
            recyclerView.refreshComplete();
            hideLoading();
        }

        // When this branch falls back to the reqId branch, hideLoading runs twice: once there and
        // once below.
        if (moreReqId.equals(tag)) {
            if (coupons == null || coupons.isEmpty()) {
                // nothing is listed yet, so this answer is page 1: show it as the first load does
                onResult(result, reqId);
            } else if (result != null) {
                GroupJuanBean moreCoupons = (GroupJuanBean) result;
                if (moreCoupons.size() > 0) {
                    // Two pages are treated as the same when their last ids match. For example, if
                    // the list ends with id "105" and the new page also ends with "105", a toast
                    // is shown, nothing is appended and page stays unchanged.
                    if (moreCoupons.get(moreCoupons.size() - 1).getId().equals(coupons.get(coupons.size() - 1).getId())) {
                        AppUtils.showToast("没有更多数据了");
                    } else {
                        coupons.addAll(moreCoupons);
                        // The adapter reads the same coupons object that was just extended, so
                        // notifying it is enough to show the new rows.
                        adapter.notifyDataSetChanged();
                        page++;
                    }
                }
            }
            recyclerView.loadMoreComplete();
            hideLoading();
        }
    }

    @Override
    public void onFailure(String tag) {
        // Failures show no toast; they only end the refresh or load-more indicator and the loader.
        if (reqId.equals(tag)) {
            recyclerView.refreshComplete();
            hideLoading();
        }
        if (moreReqId.equals(tag)) {
            recyclerView.loadMoreComplete();
            hideLoading();
        }
    }

    private class GroupJuanAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((GroupJuanHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public GroupJuanHolder createHolder(ViewGroup parent, int viewType) {

            View view = View.inflate(GroupJuanActivity.this, R.layout.group_juan_item, null);

            return new GroupJuanHolder(view);
        }

        public void bindHolder(GroupJuanHolder holder, int position) {

            // Rows are read straight from coupons, which load-more extends in place.
            GroupJuanBean.GroupInfo bean = coupons.get(position);

            /**
             * 显示劵名称
             */
            if (!TextUtils.isEmpty(bean.getTitle())) {
                holder.titleView.setText(bean.getTitle());
            }

            /**
             * 显示劵号
             */
            if (!TextUtils.isEmpty(bean.getId())) {
                holder.idView.setText("劵号：" + bean.getId());
            }

            /**
             * 显示团购劵的状态，已使用？未使用？
             */
            if (!TextUtils.isEmpty(bean.getConsume())) {
                // Only "Y" and "N" set the state text; any other value leaves the state view as it
                // was.
                if ("Y".equals(bean.getConsume())) {
                    holder.stateView.setText("已使用");
                }
                if ("N".equals(bean.getConsume())) {
                    holder.stateView.setText("待使用");
                }
            }

            /**
             * 显示使用商家
             */
            if (!TextUtils.isEmpty(bean.getShang())) {
                holder.shopView.setText(bean.getShang());
            }

            /**
             * 显示过期时间
             */
            if (!TextUtils.isEmpty(bean.getExpire_time())) {
                try {
                    // expire_time is read as seconds and multiplied by 1000 to get milliseconds,
                    // so "1000" becomes 1,000,000 ms. A value that fails to parse shows a toast
                    // and leaves both the expiry and the state text unchanged.
                    long time = Long.parseLong(bean.getExpire_time()) * 1000;
                    holder.endTimeView.setText("有效期：" + AppUtils.formatDateSlash(time));

                    /**
                     * 时间超期了，更改劵状态
                     */
                    if (System.currentTimeMillis() > time) {
                        holder.stateView.setText("已过期");
                    }
                } catch (Exception e) {
                    AppUtils.showToast("时间格式异常");
                }
            }

            /**
             * 设置背景
             */
            if ("已使用".equals(holder.stateView.getText().toString()) ||
                    "已过期".equals(holder.stateView.getText().toString())) {
                holder.rootLayout.setBackgroundResource(R.mipmap.group_guo_qi_bg);
            } else {
                holder.rootLayout.setBackgroundResource(R.mipmap.group_juan_icon);
            }

        }

        @Override
        public int getItemCount() {
            // The adapter is only created after coupons has been assigned, so this size call has a
            // list to read.
            return coupons.size();
        }
    }

    /**
     * Looks up the row's background layout and its five text views once, for bindHolder to fill.
     */
    class GroupJuanHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;

        private TextView shopView;
        private TextView endTimeView;
        private TextView titleView;
        private TextView idView;
        private TextView stateView;

        public GroupJuanHolder(View itemView) {
            super(itemView);

            /**
             * 底部的bg
             */
            rootLayout = itemView.findViewById(R.id.item_root_bg);

            /**
             * 使用商家
             */
            shopView = itemView.findViewById(R.id.tv_juan_shop);
            /**
             * 过期时间
             */
            endTimeView = itemView.findViewById(R.id.tv_juan_end_time);
            /**
             * 劵名字
             */
            titleView = itemView.findViewById(R.id.tv_juan_title);
            /**
             * 劵id
             */
            idView = itemView.findViewById(R.id.tv_juan_id);
            /**
             * 劵状态
             */
            stateView = itemView.findViewById(R.id.tv_juan_state);

        }
    }
}

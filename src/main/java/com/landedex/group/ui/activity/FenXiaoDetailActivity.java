/*
 * Lists the members and commission amounts for one distribution level. initData maps the title
 * extra to a type of "yiji", "erji" or "sanji". It then requests the details, using that type both
 * as the query and as the tag that callbacks are checked against. onResult stores the
 * FenXiaoDetailBean in data. Only when data has entries does it attach a DetailAdapter, which
 * reads rows straight from data through a DetailHolder. An empty or null result gets a toast
 * instead.
 */
package com.landedex.group.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.FenXiaoDetailBean;
import com.landedex.group.util.AppUtils;

public class FenXiaoDetailActivity extends BaseActivity {

    private RecyclerView recyclerView;

    /**
     * The list is shared with DetailAdapter. The adapter is only created after this holds at least
     * one entry, so getItemCount never sees it unset.
     */
    private FenXiaoDetailBean data;
    /**
     * Set only when the title matches one of the three known titles; it is both the query type and
     * the expected callback tag.
     */
    private String type;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fen_xiao_detail;
    }

    @Override
    public void initViews() {

        recyclerView = findViewById(R.id.fx_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

        String title = getIntent().getStringExtra("title");
        // An empty or missing title leaves the layout's default title in place.
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        if ("我的会员".equals(title)) {
            type = "yiji";
        }
        if ("二级分销".equals(title)) {
            type = "erji";
        }
        if ("三级分销".equals(title)) {
            type = "sanji";
        }

        // type is passed twice: once as the query type and once as the tag that onResult and
        // onFailure compare against.
        dataManager.fetchDistributionDetail(type, sharedPrefs.getString("user_uid", ""), type, this);

        showLoading();
    }

    @Override
    public void onResult(Object result, String tag) {

        if (type.equals(tag)) {
            if (result != null) {
                data = (FenXiaoDetailBean) result;

                // No adapter is attached for an empty list, so the list stays blank and only the
                // toast appears.
                if (data.size() > 0) {
                    DetailAdapter adapter = new DetailAdapter();
                    recyclerView.setAdapter(adapter);
                } else {
                    AppUtils.showToast("暂无更多数据");
                }
            } else {
                AppUtils.showToast("暂无更多数据");
            }
            hideLoading();
        }
    }

    @Override
    public void onFailure(String tag) {

        if (type.equals(tag)) {
            AppUtils.showToast("服务器繁忙！");
            hideLoading();
        }
    }

    class DetailAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((DetailHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public DetailHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item layout's own root is used as the row view.
            View view = View.inflate(FenXiaoDetailActivity.this, R.layout.fen_xiao_detail_item, null);
            return new DetailHolder(view);
        }

        public void bindHolder(DetailHolder holder, int position) {

            // Positions run from 0 to data.size() - 1, as getItemCount reports.
            FenXiaoDetailBean.Bean bean = data.get(position);
            // An empty username leaves the name view untouched, while the commission line is
            // always written, for example "提成金额：8.5" for a je of 8.5.
            if (!TextUtils.isEmpty(bean.username)) {
                holder.nameView.setText("姓名：" + bean.username);
            }
            holder.amountView.setText("提成金额：" + bean.je);

        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Looks up the row's name and amount views once per holder, so binding only has to set text.
     */
    class DetailHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView amountView;

        public DetailHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_fx_name);
            amountView = itemView.findViewById(R.id.tv_fx_yue);
        }
    }
}

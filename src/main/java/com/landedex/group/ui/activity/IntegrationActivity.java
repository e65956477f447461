/*
 * Shows the points total and a paged list of point changes for the user id stored under user_uid.
 * initListeners asks for page 1 under integrationInfosTag, and onLoadMore asks for pageIndex under
 * moreIntegrationInfosTag. onResult tells the two answers apart by tag. A first-page answer
 * replaces infoList and sets a new adapter. A load-more answer is appended to that same infoList,
 * which the adapter reads directly, so pageIndex, infoList and integrationAdapter are shared by
 * the loaders and the adapter. The header's right text opens the rules web page.
 */
package com.landedex.group.ui.activity;

import android.content.Intent;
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
import com.landedex.group.network.AppConfig;
import com.landedex.group.entity.JiFenBean;
import com.landedex.group.ui.ComWebViewActivity;
import com.landedex.group.util.AppUtils;

import java.util.List;

/**
 * 名称: 用户积分界面
 */
public class IntegrationActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    /**
     * 页面控件
     */
    private TextView jifenNumberText;
    private XRecyclerView detailList;

    /**
     * 其它字段
     */
    private int pageIndex = 1;
    /**
     * Each request carries one of these tags, and onResult and onFailure match on it to tell a
     * first-page answer from a load-more answer.
     */
    private String integrationInfosTag = "integration_infos";
    private String moreIntegrationInfosTag = "more_integration_infos";
    /**
     * This is the list object taken from the first-page answer, and later pages are appended to it
     * in place. The load-more branch reads its last item, so it expects a non-empty first page to
     * have arrived first.
     */
    private List<JiFenBean.ListBean> infoList;
    private IntegrationAdapter integrationAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_integration;
    }

    @Override
    public void initViews() {

        jifenNumberText = findViewById(R.id.jifen_number);
        detailList = findViewById(R.id.rv_integration_detail);
        detailList.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void initData() {

        detailList.setLoadingListener(this);
        // Pull-down refresh is switched off, so requests after the first page come through
        // onLoadMore.
        detailList.setPullRefreshEnabled(false);

        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(IntegrationActivity.this, ComWebViewActivity.class);
                // The rules URL is built on AppConfig's server base, so it follows whatever server
                // the app is configured for.
                intent.putExtra("intent.key.web.url", AppConfig.server() + "/guize.html");
                intent.putExtra("title", "积分规则");
                startActivity(intent);

            }

        });

    }

    @Override
    public void initListeners() {

        setTitleText("我的积分");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("规则");
        // This first request asks for page 1. A user_uid missing from prefs is sent as an empty
        // string.
        dataManager.fetchPointsHistory(sharedPrefs.getString("user_uid", ""), pageIndex, integrationInfosTag, IntegrationActivity.this);
        showLoading();

    }

    @Override
    public void onRefresh() {

        // Restarting at page 1 under the first-page tag makes the answer replace infoList and the
        // adapter instead of appending to them.
        pageIndex = 1;
        dataManager.fetchPointsHistory(sharedPrefs.getString("user_uid", ""), pageIndex, integrationInfosTag, IntegrationActivity.this);

    }

    @Override
    public void onLoadMore() {

        // This asks for the page pageIndex already points to. pageIndex moves only when an answer
        // brings new rows, so after a failed or repeated page the same page is asked for again.
        dataManager.fetchPointsHistory(sharedPrefs.getString("user_uid", ""), pageIndex, moreIntegrationInfosTag, IntegrationActivity.this);

    }

    @Override
    public void onResult(Object result, String tag) {

        if (integrationInfosTag.equals(tag)) {

            if (result != null) {

                JiFenBean jiFenBean = (JiFenBean) result;
                // The total is shown only when non-empty; otherwise the previous text stays.
                if (!TextUtils.isEmpty(jiFenBean.getJifen())) {

                    jifenNumberText.setText(jiFenBean.getJifen());

                }

                infoList = jiFenBean.getList();
                if (infoList != null && infoList.size() > 0) {

                    // A fresh adapter is needed because infoList was replaced. Page 1 is now
                    // shown, so the next load-more asks for page 2.
                    integrationAdapter = new IntegrationAdapter();
                    detailList.setAdapter(integrationAdapter);
                    pageIndex = 2;

                } else {

                    // An empty or missing list only shows a toast, and pageIndex is left as it
                    // was.
                    AppUtils.showToast("没有更多数据了");

                }

            }

            // Loading and the refresh state end whether or not the answer held data.
            hideLoading();
            detailList.refreshComplete();

        }
        if (moreIntegrationInfosTag.equals(tag)) {

            if (result != null) {

                JiFenBean jiFenBean = (JiFenBean) result;
                if (jiFenBean.getList() != null && jiFenBean.getList().size() > 0) {

                    // If the new page ends with the same id as the list already shown, the server
                    // returned a page that is already listed. For example, both ending in id "88"
                    // means nothing is appended and pageIndex stays the same.
                    String lastNewId = jiFenBean.getList().get(jiFenBean.getList().size() - 1).getId();
                    String oldLastId = infoList.get(infoList.size() - 1).getId();
                    if (lastNewId.equals(oldLastId)) {

                        AppUtils.showToast("没有更多数据了");

                    } else {

                        // Appending in place lets the existing adapter show the rows after
                        // notifyDataSetChanged. pageIndex then names the next page, for example 2
                        // becomes 3.
                        infoList.addAll(jiFenBean.getList());
                        integrationAdapter.notifyDataSetChanged();
                        pageIndex++;

                    }

                }

            }

            hideLoading();
            detailList.loadMoreComplete();

        }

    }

    @Override
    public void onFailure(String tag) {

        // A failure only ends the loading state that matches the tag. No message is shown, and
        // pageIndex stays, so a retry asks for the same page.
        if (integrationInfosTag.equals(tag)) {

            hideLoading();
            detailList.refreshComplete();

        }
        if (moreIntegrationInfosTag.equals(tag)) {

            hideLoading();
            detailList.loadMoreComplete();

        }

    }

    /**
     * 名称: 我的积分Adapter
     */
    private class IntegrationAdapter extends RecyclerView.Adapter {

        /**
         * The adapter reads rows straight from the activity's infoList, so its count and contents
         * follow every append.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindHolder((IntegrationItemHolder) holder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createHolder(parent, viewType);

        }

        public IntegrationItemHolder createHolder(ViewGroup parent, int viewType) {

            // With a null parent, the layout params on the item layout's root are not applied from
            // the RecyclerView.
            View itemView = View.inflate(IntegrationActivity.this, R.layout.integration_item, null);
            return new IntegrationItemHolder(itemView);

        }

        public void bindHolder(IntegrationItemHolder holder, int position) {

            JiFenBean.ListBean listBean = infoList.get(position);
            if (!TextUtils.isEmpty(listBean.getXq())) {
                holder.typeText.setText(listBean.getXq());
            }

            if (!TextUtils.isEmpty(listBean.getScore())) {
                try {
                    // The score is parsed as a float and truncated toward zero, so "12.7" shows as
                    // +12 and "-3.5" as -3. Only values above zero get a plus sign, so "0" shows
                    // as 0.
                    int count = (int) Float.parseFloat(listBean.getScore());
                    if (count > 0) {

                        holder.countText.setText("+" + count);

                    } else {

                        holder.countText.setText("" + count);

                    }

                } catch (Exception e) {

                    // A score that cannot be parsed shows a toast and leaves the count text as it
                    // was.
                    AppUtils.showToast("格式异常");

                }
            }

            if (!TextUtils.isEmpty(listBean.getCreate_time())) {

                try {

                    // create_time is in seconds and is scaled by 1000 to milliseconds before
                    // formatting, so 1600000000 becomes 1600000000000.
                    String date = AppUtils.formatDateSlash(Long.parseLong(listBean.getCreate_time()) * 1000L);
                    holder.timeText.setText(date);

                } catch (Exception e) {

                    AppUtils.showToast("时间格式异常");

                }

            }

        }

        @Override
        public int getItemCount() {

            // This is infoList's current size, so rows appended by load-more are counted once the
            // adapter is notified.
            return infoList.size();

        }

    }

    /**
     * 名称: 我的积分项Holder
     */
    private class IntegrationItemHolder extends RecyclerView.ViewHolder {

        private final TextView typeText;
        private final TextView timeText;
        private final TextView countText;
        private final RelativeLayout itemLayout;

        public IntegrationItemHolder(View itemView) {

            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_integ_item);
            typeText = itemView.findViewById(R.id.tv_integ_type);
            timeText = itemView.findViewById(R.id.tv_integ_time);
            countText = itemView.findViewById(R.id.tv_integ_count);

        }

    }

}

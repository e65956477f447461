/*
 * Lists the signed-in user's coupons that are waiting to be used, with pull-to-refresh and
 * load-more paging; a row's button opens WaitUseDetailActivity for that coupon. initListeners and
 * onRefresh fetch page 1 under waitUseRequestKey, and onLoadMore fetches the current page under
 * moreWaitUseRequestKey. onResult either replaces waitUseList and attaches a new adapter, or
 * appends to the list and advances page. The adapter reads waitUseList directly, so it is only
 * attached after the list is set.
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
import com.landedex.group.entity.WaitUseBean;
import com.landedex.group.util.AppUtils;

public class WaitUseActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    /**
     * Next page to request on load-more: 1 until a first page with items arrives, then 2, and one
     * higher after each appended page.
     */
    private int page = 1;
    private XRecyclerView recyclerView;
    private WaitUseAdapter adapter;
    /**
     * Read directly by the adapter; it must be non-null whenever an adapter is attached.
     */
    private WaitUseBean waitUseList;

    //请求码
    private String waitUseRequestKey = "wait_use_reqid";
    /**
     * Replies under this key are appended to waitUseList (or shown as page 1 while it is empty),
     * while the first-page key replaces it.
     */
    private String moreWaitUseRequestKey = "more_wait_use_reqid";

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.my_order_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        recyclerView.setLoadingListener(this);
    }

    @Override
    public void initListeners() {
        setTitleText("待使用");

        // The user id comes from shared preferences under "user_uid", or an empty string when it
        // is unset.
        dataManager.fetchWaitUseCoupons(sharedPrefs.getString("user_uid", ""), page, waitUseRequestKey, this);
        showLoading();
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Page 1 under the first-page key makes the reply replace the list rather than extend it.
        dataManager.fetchWaitUseCoupons(sharedPrefs.getString("user_uid", ""), page, waitUseRequestKey, this);
    }

    @Override
    public void onLoadMore() {
        // page is sent as it is and only advances in onResult after an append.
        dataManager.fetchWaitUseCoupons(sharedPrefs.getString("user_uid", ""), page, moreWaitUseRequestKey, this);
    }

    @Override
    public void onResult(Object result, String caller) {
        //商品列表
        if (waitUseRequestKey.equals(caller)) {
            if (result != null) {
                // The list and its adapter are replaced; page moves on only when items came back.
                waitUseList = (WaitUseBean) result;
                adapter = new WaitUseAdapter();
                recyclerView.setAdapter(adapter);
                // An empty first page keeps page at 1, so the next load-more asks for page 1
                // again.
                if (waitUseList.size() > 0) {
                    page = 2;
                }
            } else {
                AppUtils.showToast("暂无更多数据");
            }

            hideLoading();
            // Ending the refresh state lets another pull start.
            recyclerView.refreshComplete();
        }

        //更多产品
        if (moreWaitUseRequestKey.equals(caller)) {
            if (waitUseList == null || waitUseList.isEmpty()) {
                // nothing is listed yet, so this answer is page 1: show it as the first load does
                onResult(result, waitUseRequestKey);
            } else if (result != null) {
                WaitUseBean moreWaitUseList = (WaitUseBean) result;
                if (moreWaitUseList.size() > 0) {
                    // Only the last ids are compared. Shown rows ending with id 40 and a reply
                    // ending with 40 mean the same page came back, so a toast appears and nothing
                    // is added; a reply ending with 60 is appended and page goes from 2 to 3.
                    WaitUseBean.Bean newLastItem = moreWaitUseList.get(moreWaitUseList.size() - 1);
                    WaitUseBean.Bean lastItem = waitUseList.get(waitUseList.size() - 1);

                    if (newLastItem.getId().equals(lastItem.getId())) {
                        AppUtils.showToast("没有更多数据了");
                    } else {
                        waitUseList.addAll(moreWaitUseList);
                        // The adapter shares the list that just grew, so a full rebind shows the
                        // new rows.
                        adapter.notifyDataSetChanged();
                        page++;
                    }

                }

            }else{
                // A null reply to a load-more, with rows already shown, only gets a toast before
                // the footer is released.
                AppUtils.showToast("暂无更多数据");
            }
            hideLoading();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onFailure(String caller) {
        if (moreWaitUseRequestKey.equals(caller) || waitUseRequestKey.equals(caller)) {
            hideLoading();
            AppUtils.showToast("errorCode:400 服务器异常");
            // As after a reply, so refresh and load-more can fire again.
            if (waitUseRequestKey.equals(caller)) {
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
            }
        }
    }

    //内部类：List 适配器
    class WaitUseAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((WaitUseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public WaitUseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(WaitUseActivity.this, R.layout.wait_use_list_item, null);
            return new WaitUseViewHolder(itemView);
        }

        public void bindItemView(WaitUseViewHolder holder, int position) {
            final WaitUseBean.Bean item = waitUseList.get(position);
            // The URL is the server base, then "/static/", then the image name; for example,
            // "a.png" gives <server>/static/a.png.
            holder.iconView.setImageURI(Uri.parse(AppConfig.server() + "/static/" + item.getImage()));
            // Each text field is cleared when its value is missing, so a reused row does not keep
            // text from an earlier row.
            if(!TextUtils.isEmpty(item.getTitle())){
                holder.titleView.setText(item.getTitle());
            }else{
                holder.titleView.setText("");
            }
            if(!TextUtils.isEmpty(item.getExpire_time())){
                try{
                    // expire_time is taken as seconds, so "1000" becomes 1000000 milliseconds
                    // before slash-style formatting. Non-numeric text triggers the toast, and the
                    // time text keeps whatever it held.
                    String time = AppUtils.formatDateSlash(Long.parseLong(item.getExpire_time())*1000);
                    holder.timeView.setText("有效期："+ time);
                }catch (Exception e){
                    AppUtils.showToast("时间格式异常");
                }
            }else{
                holder.timeView.setText("");
            }
            if(!TextUtils.isEmpty(item.getPrice())){
                holder.priceView.setText("总价："+ item.getPrice());
            }else{
                holder.priceView.setText("");
            }
            holder.stateView.setText("");
            if(!TextUtils.isEmpty(item.getConsume())){
                // The state text is set only when consume is "N"; other rows show none.
                if(item.getConsume().equals("N")){
                    holder.stateView.setText("待使用");
                }
            }
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The coupon id goes in the "id" extra, which is the extra
                    // WaitUseDetailActivity reads.
                    Intent intent = new Intent(WaitUseActivity.this, WaitUseDetailActivity.class);
                    intent.putExtra("id", item.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The adapter is created only after waitUseList is assigned, so this count has a list
            // to read.
            return waitUseList.size();
        }
    }

    //内部类：Item ViewHolder
    class WaitUseViewHolder extends RecyclerView.ViewHolder{
        /**
         * These views are looked up once per inflated row and reused on each bind.
         */
        private SimpleDraweeView iconView;
        private TextView titleView;
        private TextView timeView;
        private TextView priceView;
        private TextView stateView;
        private Button actionButton;

        public WaitUseViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_order_title);
            iconView = itemView.findViewById(R.id.order_icon);
            priceView = itemView.findViewById(R.id.tv_order_price);
            stateView = itemView.findViewById(R.id.tv_order_state);
            actionButton = itemView.findViewById(R.id.btn_order_function);
            timeView = itemView.findViewById(R.id.tv_order_time);
        }
    }
}

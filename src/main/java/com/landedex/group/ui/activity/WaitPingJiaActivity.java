/*
 * Shows the signed-in user's coupons that still await a review in a pull-to-refresh list with
 * paging, and lets the user send a text review for one of them. initListeners fetches the first
 * page, onRefresh fetches it again, and onLoadMore asks for the next page; each request carries
 * its own key string. onResult and onFailure use that key to decide whether a reply replaces the
 * list, is appended to it, or answers a submitted review. The adapter reads pingJiaList directly,
 * so the list is always assigned before a new adapter is attached. A row's button opens a dialog,
 * and that dialog sends the review.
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
import com.landedex.group.entity.RegisterBean;
import com.landedex.group.entity.WaitPingJiaBean;
import com.landedex.group.util.AppUtils;

public class WaitPingJiaActivity extends BaseActivity implements XRecyclerView.LoadingListener {
    /**
     * Next page to request on load-more: it stays 1 until a first page with items arrives, is then
     * set to 2, and goes up by one for each page that is appended.
     */
    private int page = 1;
    private XRecyclerView recyclerView;
    private WaitPingJiaAdapter adapter;
    /**
     * Rows currently shown; bindItemView and getItemCount read it directly, so it must be non-null
     * whenever an adapter is attached.
     */
    private WaitPingJiaBean pingJiaList;

    //请求码
    private String waitListRequestKey = "wait_pingjia_reqid";
    /**
     * onResult and onFailure route a reply by comparing its caller string with these keys, so the
     * three values must differ.
     */
    private String moreWaitListRequestKey = "more_wait_pingjia_reqid";
    private String commentProductIdKey = "ping_lun_product_id";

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
        setTitleText("待评价");

        // The user id comes from shared preferences under "user_uid", or an empty string when it
        // is unset; the reply comes back under waitListRequestKey.
        dataManager.fetchWaitReviewCoupons(sharedPrefs.getString("user_uid", ""), page, waitListRequestKey, this);
        showLoading();
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 and using the first-page key makes the reply replace the list
        // instead of being appended.
        page = 1;
        dataManager.fetchWaitReviewCoupons(sharedPrefs.getString("user_uid", ""), page, waitListRequestKey, this);
    }

    @Override
    public void onLoadMore() {
        // The current page is sent unchanged; page only moves forward in onResult once new items
        // have been appended.
        dataManager.fetchWaitReviewCoupons(sharedPrefs.getString("user_uid", ""), page, moreWaitListRequestKey, this);
    }

    /**
     * productId is final so the confirm listener can capture it; name becomes the dialog title,
     * and a default heading is used when name is empty.
     */
    private void showCommentDialog(final String productId, String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(WaitPingJiaActivity.this);
        builder.setCancelable(true);
        View view = View.inflate(this, R.layout.ping_lun_dailog, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        final EditText edit_content = view.findViewById(R.id.edit_content);
        Button btn_confirm = view.findViewById(R.id.btn_confirm);

        if (!TextUtils.isEmpty(name)) {
            tv_title.setText(name);
        } else {
            tv_title.setText("评论");
        }

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The four zeros remove the spacing the dialog would otherwise put around the custom
        // layout.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
        // Blank or whitespace-only text is refused with a toast and the dialog stays open;
        // otherwise the review goes out under commentProductIdKey, loading is shown and the dialog
        // closes.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edit_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    AppUtils.showToast("评价内容不能为空");
                } else {
                    dataManager.submitReview(productId, sharedPrefs.getString("user_uid", ""), content, commentProductIdKey, WaitPingJiaActivity.this);
                    showLoading();
                    dialog.cancel();
                }
            }
        });
    }

    @Override
    public void onResult(Object result, String caller) {
        //商品列表
        if (waitListRequestKey.equals(caller)) {
            if (result != null) {
                // The list is replaced and a new adapter bound, so an empty page shows no rows.
                pingJiaList = (WaitPingJiaBean) result;
                adapter = new WaitPingJiaAdapter();
                recyclerView.setAdapter(adapter);
                // An empty first page leaves page at 1, so the next load-more asks for page 1
                // again.
                if (pingJiaList.size() > 0) {
                    page = 2;
                }
            } else {
                AppUtils.showToast("暂无更多数据");
            }

            // Both branches end the loading indicator and the refresh state, so another pull can
            // start.
            hideLoading();
            recyclerView.refreshComplete();
        }

        //更多产品
        if (moreWaitListRequestKey.equals(caller)) {
            // A list that was never loaded and one that loaded empty both count here; rerouting
            // through the first-page branch also calls refreshComplete.
            if (pingJiaList == null || pingJiaList.isEmpty()) {
                // nothing is listed yet, so this answer is page 1: show it as the first load does
                onResult(result, waitListRequestKey);
            } else if (result != null) {
                WaitPingJiaBean morePingJiaList = (WaitPingJiaBean) result;
                if (morePingJiaList.size() > 0) {
                    // The end is detected by comparing only the last ids. If the shown rows end
                    // with id 40 and the reply also ends with 40, the toast appears and nothing
                    // changes; if the reply ends with 60, it is appended and page goes from 2 to
                    // 3.
                    WaitPingJiaBean.Bean newLastItem = morePingJiaList.get(morePingJiaList.size() - 1);
                    WaitPingJiaBean.Bean lastItem = pingJiaList.get(pingJiaList.size() - 1);

                    if (newLastItem.getId().equals(lastItem.getId())) {
                        AppUtils.showToast("没有更多数据了");
                    } else {
                        pingJiaList.addAll(morePingJiaList);
                        // The adapter holds the same list object that just grew, so a full rebind
                        // shows the new rows.
                        adapter.notifyDataSetChanged();
                        page++;
                    }

                }

            }
            hideLoading();
            // Completing load-more lets the footer trigger another load.
            recyclerView.loadMoreComplete();
        }

        //评价商品
        if(commentProductIdKey.equals(caller)){
            if(result != null){
                // A review reply is a RegisterBean, and its dian field carries the server's
                // message, which is shown as a toast when it is non-empty.
                RegisterBean bean = (RegisterBean) result;

                if(!TextUtils.isEmpty(bean.dian)){
                    AppUtils.showToast(bean.dian);
                }
                if("点评成功".equals(bean.dian)){

                }
            }
            // Loading is hidden whatever the reply contains.
            hideLoading();
        }
    }

    @Override
    public void onFailure(String caller) {
        // Both list keys share one error toast; only the refresh or load-more state that matches
        // the key is completed. A failed review only hides loading.
        if (moreWaitListRequestKey.equals(caller) || waitListRequestKey.equals(caller)) {
            hideLoading();
            AppUtils.showToast("errorCode:400 服务器异常");
            if (waitListRequestKey.equals(caller)) {
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
            }
        }
        if (commentProductIdKey.equals(caller)) {
            hideLoading();
        }
    }

    //内部类：List 适配器
    class WaitPingJiaAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns WaitPingJiaViewHolder.
            bindItemView((WaitPingJiaViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * The viewType parameter is not read.
         */
        public WaitPingJiaViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // With a null root, the layout's own root layout parameters are not applied from a
            // parent.
            View itemView = View.inflate(WaitPingJiaActivity.this, R.layout.wait_ping_jia_list_item, null);
            return new WaitPingJiaViewHolder(itemView);
        }

        public void bindItemView(WaitPingJiaViewHolder holder, int position) {
            final WaitPingJiaBean.Bean item = pingJiaList.get(position);
            // The URL is the server base, then "/static/", then the image name; for example,
            // "a.png" becomes <server>/static/a.png.
            holder.iconView.setImageURI(Uri.parse(AppConfig.server() + "/static/" + item.getImage()));
            if(!TextUtils.isEmpty(item.getTitle())){
                holder.titleView.setText(item.getTitle());
            }
            if(!TextUtils.isEmpty(item.getCreate_time())){
                try{
                    // create_time is taken as seconds and multiplied to get milliseconds, so
                    // "1000" becomes 1000000. Non-numeric text throws, the catch shows a toast,
                    // and the time text is not set.
                    String time = AppUtils.formatDateTime(Long.parseLong(item.getCreate_time())*1000);
                    holder.timeView.setText("订单时间："+ time);
                }catch (Exception e){
                    AppUtils.showToast("时间格式异常");
                }
            }
            if(!TextUtils.isEmpty(item.getOrigin())){
                holder.priceView.setText("总价："+ item.getOrigin());
            }
            // Every row on this screen awaits a review, so the state and button text are fixed.
            holder.stateView.setText("已付款");
            holder.actionButton.setText("评价");
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured item supplies the id sent with the review and the dialog title.
                    showCommentDialog(item.getId(), item.getTitle());
                }
            });
        }

        @Override
        public int getItemCount() {
            return pingJiaList.size();
        }
    }

    //内部类：Item ViewHolder
    class WaitPingJiaViewHolder extends RecyclerView.ViewHolder{
        /**
         * These views are looked up once per inflated row and reused on each bind.
         */
        private SimpleDraweeView iconView;
        private TextView titleView;
        private TextView timeView;
        private TextView priceView;
        private TextView stateView;
        private Button actionButton;

        public WaitPingJiaViewHolder(View itemView) {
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

/*
 * Shows a points shop as a two-column paged grid, with pull-to-refresh and load-more. As with the
 * coupon list, page holds the next page to fetch. A reqId result replaces products and the
 * adapter, and a moreReqId result is appended unless its last id repeats. Tapping an item opens a
 * confirm dialog. Confirming sends an exchange request tagged "duihuan" with the stored uid,
 * nickname and phone, and the server's jieguo text is shown as a toast. Every request shows the
 * loader, and onResult or onFailure hides it.
 */
package com.landedex.group.ui.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;
import com.landedex.group.entity.RegisterBean;
import com.landedex.group.entity.pay.IntegralListBean;
import com.landedex.group.util.AppUtils;
import com.landedex.group.widget.GridSpacingItemDecoration;

public class IntegralActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    /**
     * This is 1 for the first page. It becomes 2 after a non-empty first page and goes up by one
     * for each appended page.
     */
    private int page = 1;
    private String reqId = "integral_list_reqid";
    private String moreReqId = "more_integral_list_reqid";

    /**
     * Shared with IntegralAdapter; it stays null until the first page arrives and is extended in
     * place by load-more.
     */
    private IntegralListBean products;

    private XRecyclerView recyclerView;

    private IntegralAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_integral;
    }

    @Override
    public void initViews() {

        recyclerView = findViewById(R.id.integral_recycler);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, 10, true));
        // Two items are placed per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    @Override
    public void initListeners() {
        recyclerView.setLoadingListener(this);
    }

    @Override
    public void initData() {
        setTitleText("积分商城");

        dataManager.fetchCreditShop(page, reqId, this);
        showLoading();
    }

    @Override
    public void onRefresh() {

        page = 1;
        dataManager.fetchCreditShop(page, reqId, this);

        // Unlike the coupon list, refresh also shows the loader; onResult or onFailure hides it.
        showLoading();
    }

    @Override
    public void onLoadMore() {

        // Asks for the current value of page, which is 2 right after a non-empty first page.
        dataManager.fetchCreditShop(page, moreReqId, this);

        showLoading();
    }

    /**
     * id and score are final because the button listener uses them. The product name and score
     * appear only in the message text. The negative button has no listener, so it just closes the
     * dialog.
     */
    private void showExchangeDialog(final String id, String productName, final String score) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示!")
                .setMessage("商品：" + productName + "；所需积分：" + score)
                .setNegativeButton("取消", null)
                .setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String uid = sharedPrefs.getString("user_uid", "");
                        String nickName = sharedPrefs.getString("user_nickname", "");
                        String phone = sharedPrefs.getString("user_phone", "");

                        /**
                         * 去兑换
                         */
                        dataManager.exchangeCredit(id, uid, nickName, phone, "duihuan", IntegralActivity.this);
                        showLoading();

                        builder.create();
                    }
                }).show();
    }

    @Override
    public void onResult(Object result, String tag) {

        if (reqId.equals(tag)) {
            if (result != null) {
                products = (IntegralListBean) result;
                adapter = new IntegralAdapter();
                recyclerView.setAdapter(adapter);
                // An empty first page still gets an adapter with no rows, plus a toast, and page
                // stays at 1.
                if (products.size() > 0) {
                    page = 2;
                } else {
                    AppUtils.showToast("暂时没有数据");
                }
            } else {
                AppUtils.showToast("暂时没有数据");
            }
            recyclerView.refreshComplete();
            hideLoading();
        }

        if (moreReqId.equals(tag)) {
            if (products == null || products.isEmpty()) {
                // nothing is listed yet, so this answer is page 1: show it as the first load does
                onResult(result, reqId);
            } else if (result != null) {
                IntegralListBean moreProducts = (IntegralListBean) result;
                if (moreProducts.size() > 0) {
                    // When the new page ends with the same id as the current list, it is treated
                    // as a repeat: a toast is shown and nothing is appended.
                    if (moreProducts.get(moreProducts.size() - 1).id
                            .equals(products.get(products.size() - 1).id)) {
                        AppUtils.showToast("没有更多数据了");
                    } else {
                        products.addAll(moreProducts);
                        adapter.notifyDataSetChanged();
                        page++;
                    }
                }
            }
            recyclerView.loadMoreComplete();
            hideLoading();
        }

        // The toast shows the server's jieguo text. A null result only hides the loader.
        if ("duihuan".equals(tag)) {
            if (result != null) {
                RegisterBean bean = (RegisterBean) result;
                AppUtils.showToast(bean.jieguo);
            }
            hideLoading();
        }
    }

    @Override
    public void onFailure(String tag) {
        // A failed request ends the loading, refresh or load-more that it started.
        if (reqId.equals(tag)) {
            recyclerView.refreshComplete();
        }
        if (moreReqId.equals(tag)) {
            recyclerView.loadMoreComplete();
        }
        // This runs for every tag, including "duihuan", so a failed exchange just closes the
        // loader with no message.
        hideLoading();
    }

    class IntegralAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((IntegralHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public IntegralHolder createHolder(ViewGroup parent, int viewType) {

            View view = View.inflate(IntegralActivity.this, R.layout.integral_list_item, null);

            return new IntegralHolder(view);
        }

        public void bindHolder(final IntegralHolder holder, int position) {

            final IntegralListBean.Bean item = products.get(position);

            // The image URL is the server address, then "/static/", then the item's image name; an
            // image of "a.png" loads from that server's "/static/a.png".
            dataManager.loadImage(IntegralActivity.this, AppConfig.server() + "/static/" + item.image, holder.iconView);
            holder.exchangedView.setText("已兑：" + item.consume);
            holder.stockView.setText("库存：" + item.number);
            holder.nameView.setText(item.title);
            // The score is followed by the unit, so a score of "120" shows as "120 积分".
            holder.scoreView.setText(item.score + " 积分");
            // The listener is set again on every bind, so a recycled row always opens the dialog
            // for the item it now shows.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExchangeDialog(item.id, item.title, item.score);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The adapter is only created after products has been assigned, so this size call has
            // a list to read.
            return products.size();
        }
    }

    /**
     * Looks up the clickable root, the image and the four text views once per row, for bindHolder
     * to fill.
     */
    class IntegralHolder extends RecyclerView.ViewHolder {

        private LinearLayout rootLayout;

        private ImageView iconView;
        private TextView exchangedView;
        private TextView stockView;
        private TextView nameView;
        private TextView scoreView;

        public IntegralHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.item_root);

            iconView = itemView.findViewById(R.id.integral_item_icon);
            exchangedView = itemView.findViewById(R.id.integral_item_number1);
            stockView = itemView.findViewById(R.id.integral_item_number2);
            nameView = itemView.findViewById(R.id.integral_item_name);
            scoreView = itemView.findViewById(R.id.integral_item_num);

        }
    }
}

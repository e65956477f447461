/*
 * Shows the signed-in user's reviews as a paged list with pull-to-refresh and load-more. The first
 * load and each refresh request page 1 under requestTag and replace the whole list; load-more
 * requests the page in pageIndex under moreRequestTag and appends it. comments is the single list
 * that both the reply handler and CommentAdapter read, so it must be updated before the adapter is
 * set or notified. The user id for every request comes from shared preferences, with an empty
 * string if it is absent.
 */
package com.landedex.group.ui.activity;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;
import com.landedex.group.util.AppUtils;
import com.landedex.group.entity.MyPingjiaBean;

public class CommentActivity extends BaseActivity implements XRecyclerView.LoadingListener {
    private XRecyclerView recyclerView;
    private CommentAdapter adapter;
    /**
     * Null until the first successful reply; the adapter is created only after this is set,
     * because getItemCount reads it.
     */
    private MyPingjiaBean comments;
    /**
     * The next page to request: 1 at start and after a refresh, 2 once a non-empty first page
     * arrives, and one more after each appended page.
     */
    private int pageIndex = 1;
    /**
     * The two request ids tell onResult and onFailure whether a reply replaces the list or extends
     * it.
     */
    private String requestTag = "Comment_reqid";
    private String moreRequestTag = "more_Comment_reqid";

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.rv_comment);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        recyclerView.setLoadingListener(this);

    }

    @Override
    public void initListeners() {
        setTitleText("我的评论");
        dataManager.fetchMyReviews(sharedPrefs.getString("user_uid", ""), pageIndex, requestTag, this);
        showLoading();
    }

    @Override
    public void onRefresh() {
        // Resets paging and reuses the first-load id, so the reply replaces the list rather than
        // extending it.
        pageIndex = 1;
        dataManager.fetchMyReviews(sharedPrefs.getString("user_uid", ""), pageIndex, requestTag, this);
    }

    @Override
    public void onLoadMore() {
        // Requests whatever page pageIndex points to; the index moves only when the reply actually
        // adds rows.
        dataManager.fetchMyReviews(sharedPrefs.getString("user_uid", ""), pageIndex, moreRequestTag, this);
    }

    @Override
    public void onResult(Object result, String reqID) {
        if (requestTag.equals(reqID)) {
            if (result != null) {
                comments = (MyPingjiaBean) result;
                // The adapter is set for any answer, so an empty page shows no rows.
                adapter = new CommentAdapter();
                recyclerView.setAdapter(adapter);
                // pageIndex moves to 2 only when the page has rows; an empty reply leaves it
                // unchanged.
                if (comments.size() > 0) {
                    pageIndex = 2;
                }
            } else {
                // A null reply keeps the current list and adapter and only shows a toast.
                AppUtils.showToast("暂无更多数据了");
            }
            hideLoading();
            recyclerView.refreshComplete();
        }
        if (moreRequestTag.equals(reqID)) {
            if (comments == null || comments.isEmpty()) {
                // nothing is listed yet, so this answer is page 1: show it as the first load does
                onResult(result, requestTag);
            } else if (result != null) {
                // Example: the list ends with id "40" and the new page also ends with "40", so it
                // is treated as a repeat, nothing is added and pageIndex stays the same.
                MyPingjiaBean bean = (MyPingjiaBean) result;
                if (bean.size() > 0) {
                    //最后一条相同说明没有新数据
                    if (bean.get(bean.size() - 1).getId().equals(comments.get(comments.size() - 1).getId())) {
                        AppUtils.showToast("没有更多数据了");
                    } else {
                        // Appends into the same list object the adapter reads, then notifies it
                        // and advances to the next page.
                        comments.addAll(bean);
                        adapter.notifyDataSetChanged();
                        pageIndex++;
                    }
                }
            }
            hideLoading();
            recyclerView.loadMoreComplete();
        }
    }

    /**
     * Failures show no message; they only end the loading indicator and the list's refresh or
     * load-more state.
     */
    @Override
    public void onFailure(String reqID) {
        if (requestTag.equals(reqID)) {
            hideLoading();
            recyclerView.refreshComplete();
        }
        if (moreRequestTag.equals(reqID)) {
            hideLoading();
            recyclerView.loadMoreComplete();
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iconView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        private TextView titleView;
        private TextView descView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_pj_name);
            timeView = itemView.findViewById(R.id.tv_pj_time);
            contentView = itemView.findViewById(R.id.tv_pj_content);
            iconView = itemView.findViewById(R.id.iv_commemt_icon);
            titleView = itemView.findViewById(R.id.tv_pj_title);
            descView = itemView.findViewById(R.id.tv_pj_des);
        }
    }

    private class CommentAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindComment((CommentViewHolder)holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCommentHolder(parent,viewType);
        }

        public CommentViewHolder createCommentHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(CommentActivity.this, R.layout.comment_item, null);
            return new CommentViewHolder(view);
        }

        /**
         * Each text field is set only when its value is non-empty; an empty value leaves that
         * view's current text as it is.
         */
        public void bindComment(CommentViewHolder holder, int position) {
            MyPingjiaBean.Bean bean = comments.get(position);
            // Avatar URLs are the configured server address, then "/static/", then the image path
            // from the item.
            holder.iconView.setImageURI(Uri.parse(AppConfig.server() + "/static/" + bean.getImage()));
            if (!TextUtils.isEmpty(bean.getRealname()))
                holder.nameView.setText(bean.getRealname());
            if (!TextUtils.isEmpty(bean.getComment_time())) {
                try {
                    // comment_time is read as seconds and turned into milliseconds, e.g.
                    // "1500000000" becomes 1500000000000; text that does not parse leaves the time
                    // view unchanged.
                    long millis = Long.parseLong(bean.getComment_time()) * 1000L;
                    String timeStr = AppUtils.formatDateTime(millis);
                    holder.timeView.setText(timeStr);
                } catch (Exception e) {

                }
            }
            if (!TextUtils.isEmpty(bean.getComment_content()))
                holder.contentView.setText(bean.getComment_content());
            if (!TextUtils.isEmpty(bean.getTitle()))
                holder.titleView.setText(bean.getTitle());
            if (!TextUtils.isEmpty(bean.getSummary()))
                holder.descView.setText(bean.getSummary());
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }
}

/*
 * A message center that fetches one news list under newsMessageTag and shows it in a RecyclerView
 * without paging. onResult keeps the list in messageBean, which the adapter reads directly, and
 * saves the first item's begin_time in shared prefs under last_message_time. Tapping a row opens
 * MessageDetailActivity with that row's id.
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

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.NewsMessageBean;
import com.landedex.group.util.AppUtils;
import com.landedex.group.util.SharedPrefs;

/**
 * 名称: 消息中心界面
 */
public class MessageActivity extends BaseActivity {

    /**
     * 页面控件
     */
    private RecyclerView recyclerView;

    /**
     * 其它字段
     */
    private NewsMessageBean messageBean;
    private String newsMessageTag = "news_message";

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public void initViews() {

        recyclerView = findViewById(R.id.rv_mine_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(MessageActivity.this));

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

        setTitleText("消息");
        // There is only this one request. A failure shows a server-busy toast and hides loading.
        dataManager.fetchNews(newsMessageTag, MessageActivity.this);
        showLoading();

    }

    @Override
    public void onResult(Object result, String tag) {

        if (newsMessageTag.equals(tag)) {

            if (result != null) {

                messageBean = (NewsMessageBean) result;
                // An empty list sets no adapter and leaves last_message_time unchanged. Only a
                // null result shows the no-data toast.
                if (messageBean.size() > 0) {

                    MessageAdapter messageAdapter = new MessageAdapter();
                    recyclerView.setAdapter(messageAdapter);

                    // This local SharedPrefs shadows the inherited sharedPrefs field. Item 0's
                    // begin_time is stored as the raw seconds string.
                    SharedPrefs sharedPrefs = new SharedPrefs(MessageActivity.this);
                    sharedPrefs.saveString("last_message_time", messageBean.get(0).begin_time);

                }

            } else {

                AppUtils.showToast("暂无更多数据");

            }

            hideLoading();

        }

    }

    @Override
    public void onFailure(String tag) {

        if (newsMessageTag.equals(tag)) {

            AppUtils.showToast("服务器繁忙");
            hideLoading();

        }

    }

    /**
     * 名称: 消息Adapter
     */
    private class MessageAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindHolder((MessageItemHolder) holder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createHolder(parent, viewType);

        }

        public MessageItemHolder createHolder(ViewGroup parent, int viewType) {

            View itemView = View.inflate(MessageActivity.this, R.layout.message_item, null);
            return new MessageItemHolder(itemView);

        }

        public void bindHolder(MessageItemHolder holder, final int position) {

            // Title and description are set on every bind, with empty values shown as empty text,
            // so a recycled holder does not keep an earlier row's text.
            final NewsMessageBean.NewsBean news = messageBean.get(position);
            if (!TextUtils.isEmpty(news.title)) {
                holder.titleText.setText(news.title);
            } else {
                holder.titleText.setText("");
            }

            if (!TextUtils.isEmpty(news.jianjie)) {
                holder.descText.setText(news.jianjie);
            } else {
                holder.descText.setText("");
            }

            if (!TextUtils.isEmpty(news.begin_time)) {
                try {
                    // begin_time is in seconds, so 1600000000 becomes 1600000000000 ms for
                    // formatDateTime. A non-numeric value is swallowed and the time text is left
                    // as it was.
                    long originTime = Long.parseLong(news.begin_time);
                    String date = AppUtils.formatDateTime(originTime * 1000);
                    holder.timeText.setText(date);
                } catch (Exception e) {

                }

            } else {
                holder.timeText.setText("");
            }

            // A new listener is set on each bind and captures this row's news, so a recycled
            // holder opens the message it currently shows.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
                    // messageid is the extra key MessageDetailActivity reads.
                    intent.putExtra("messageid", news.id);
                    startActivity(intent);

                }

            });

        }

        @Override
        public int getItemCount() {

            // This is the size of the list kept from the answer; the adapter is set only after
            // that list is non-empty.
            return messageBean.size();

        }

    }

    /**
     * 名称:  消息项Holder
     */
    class MessageItemHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        private TextView timeText;
        private TextView titleText;
        private TextView descText;

        public MessageItemHolder(View itemView) {

            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_mine_message);
            titleText = itemView.findViewById(R.id.message_title);
            timeText = itemView.findViewById(R.id.message_data);
            descText = itemView.findViewById(R.id.message_des);

        }

    }

}

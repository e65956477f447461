/*
 * Fetches one message by the messageid extra that MessageActivity passes, then shows its title,
 * time and HTML detail. The answer arrives in onResult under messageDetailsIdTag. onFailure takes
 * no action.
 */
package com.landedex.group.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.MessageDetailBean;
import com.landedex.group.util.AppUtils;

/**
 * 名称: 消息详情界面
 */
public class MessageDetailActivity extends BaseActivity {

    /**
     * 页面控件
     */
    private TextView titleText;
    private TextView timeText;
    private WebView detailWebView;

    /**
     * 其它字段
     */
    private String messageDetailsIdTag = "message_details_id";

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    public void initViews() {

        titleText = findViewById(R.id.message_detail_title);
        timeText = findViewById(R.id.message_detail_time);
        detailWebView = findViewById(R.id.message_detail_web);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

        setTitleText("消息详情");

        Intent intent = getIntent();
        // A missing extra gives null, which is passed to the request as it is.
        String messageId = intent.getStringExtra("messageid");

        dataManager.fetchMessageDetail(messageId, messageDetailsIdTag, MessageDetailActivity.this);
        showLoading();

    }

    @Override
    public void onResult(Object result, String tag) {

        if (messageDetailsIdTag.equals(tag)) {

            if (result != null) {

                MessageDetailBean bean = (MessageDetailBean) result;
                // Each part is filled only when non-empty, so otherwise the view keeps its initial
                // content.
                if (!TextUtils.isEmpty(bean.title)) {
                    titleText.setText(bean.title);
                }

                if (!TextUtils.isEmpty(bean.begin_time)) {
                    try {
                        // begin_time is in seconds and is scaled to milliseconds. A non-numeric
                        // value is swallowed, leaving the time text unchanged.
                        long seconds = Long.parseLong(bean.begin_time);
                        String date = AppUtils.formatDateTime(seconds * 1000);
                        timeText.setText(date);
                    } catch (Exception e) {

                    }
                }

                if (!TextUtils.isEmpty(bean.detail)) {
                    AppUtils.loadHtmlContent(detailWebView, bean.detail);
                }

            }

            // Loading is hidden even when the answer is null.
            hideLoading();

        }

    }

    @Override
    public void onFailure(String tag) {

    }

}

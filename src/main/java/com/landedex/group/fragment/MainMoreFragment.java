/*
 * Lists five fixed entries and opens the matching screen when one is tapped, with no login check
 * and no result expected. Click wiring happens in initData. onClick finds the tapped view's index
 * in entryIds and starts the page at that same index in entryPages.
 */
package com.landedex.group.fragment;

import android.content.Intent;
import android.view.View;

import com.landedex.group.R;
import com.landedex.group.base.BaseFragment;
import com.landedex.group.ui.activity.AboutActivity;
import com.landedex.group.ui.activity.CheckVersionActivity;
import com.landedex.group.ui.activity.FeedbackActivity;
import com.landedex.group.ui.activity.MessageActivity;
import com.libs.zxing.CaptureActivity;

/**
 * 更多：消息、意见反馈、版本更新、关于我们、扫一扫
 */
public class MainMoreFragment extends BaseFragment implements View.OnClickListener {

    // 入口View的id与其打开的页面一一对应
    private int[] entryIds = new int[]{R.id.tv_more_message, R.id.tv_more_feedback, R.id.tv_more_version,
            R.id.tv_more_about, R.id.tv_more_scan};
    /**
     * Matched to entryIds by index. The scan entry opens CaptureActivity from the com.libs.zxing
     * package. Both arrays must change together, or a tap opens the wrong screen.
     */
    private Class<?>[] entryPages = new Class<?>[]{MessageActivity.class, FeedbackActivity.class,
            CheckVersionActivity.class, AboutActivity.class, CaptureActivity.class};

    @Override
    public int getLayoutId() {
        return R.layout.main_more_fragment;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        for (int id : entryIds) {
            findRootViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < entryIds.length; i++) {
            if (v.getId() == entryIds[i]) {
                startActivity(new Intent(activity, entryPages[i]));
            }
        }
    }

    @Override
    public void onResult(Object result, String tag) {

    }

    @Override
    public void onFailure(String tag) {

    }
}

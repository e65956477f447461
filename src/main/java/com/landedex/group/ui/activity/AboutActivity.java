/*
 * Shows the about screen: it supplies its layout and, in initData, the title text, and has no
 * views, listeners or network results to handle.
 */
package com.landedex.group.ui.activity;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        setTitleText("关于我们");
    }

    @Override
    public void onResult(Object result, String apiId) {

    }

    @Override
    public void onFailure(String apiId) {

    }
}

/*
 * Shows the user's name and masked phone, and routes taps on the profile row and the ten entries
 * to their screens. Every tap checks the login state first. Without a login, any tap opens the
 * login screen with the shared request code, so the header is refreshed on return. With a login,
 * the profile row reopens with that same code, and the other entries open plainly with no result
 * expected.
 */
package com.landedex.group.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.landedex.group.R;
import com.landedex.group.base.BaseFragment;
import com.landedex.group.ui.LoginActivity;
import com.landedex.group.ui.activity.CommentActivity;
import com.landedex.group.ui.activity.ConvertActivity;
import com.landedex.group.ui.activity.FenXiaoActivity;
import com.landedex.group.ui.activity.GroupJuanActivity;
import com.landedex.group.ui.activity.IntegrationActivity;
import com.landedex.group.ui.activity.MyOrderActivity;
import com.landedex.group.ui.activity.TuiKuanActivity;
import com.landedex.group.ui.activity.UserInfoActivity;
import com.landedex.group.ui.activity.WaitPayActivity;
import com.landedex.group.ui.activity.WaitPingJiaActivity;
import com.landedex.group.ui.activity.WaitUseActivity;
import com.landedex.group.util.AppUtils;
import com.landedex.group.util.LoginUtils;
import com.landedex.group.util.SharedPrefs;

/**
 * 我的：用户信息与个人中心入口。登录页与个人信息页由MainActivity以startActivityForResult启动，
 * 返回354时MainActivity调用initListeners()刷新本页
 */
public class MainMineFragment extends BaseFragment implements View.OnClickListener {

    private final int userRequestCode = 354;

    private TextView userNameText;
    private TextView userPhoneText;

    // 入口View的id与其打开的页面一一对应
    private int[] entryIds = new int[]{R.id.tv_mine_order, R.id.tv_mine_wait_pay, R.id.tv_mine_wait_use,
            R.id.tv_mine_wait_pingjia, R.id.tv_mine_tuikuan, R.id.tv_mine_group_juan, R.id.tv_mine_integration,
            R.id.tv_mine_convert, R.id.tv_mine_comment, R.id.tv_mine_fenxiao};
    /**
     * Index i here is the screen for entryIds[i]. Adding an entry needs both arrays changed in
     * step; otherwise the loop in onClick opens the wrong screen or indexes past the end.
     */
    private Class<?>[] entryPages = new Class<?>[]{MyOrderActivity.class, WaitPayActivity.class, WaitUseActivity.class,
            WaitPingJiaActivity.class, TuiKuanActivity.class, GroupJuanActivity.class, IntegrationActivity.class,
            ConvertActivity.class, CommentActivity.class, FenXiaoActivity.class};

    @Override
    public int getLayoutId() {
        return R.layout.main_mine_fragment;
    }

    @Override
    public void initViews() {
        userNameText = (TextView) findRootViewById(R.id.tv_mine_name);
        userPhoneText = (TextView) findRootViewById(R.id.tv_mine_phone);
    }

    @Override
    public void initData() {
        // All taps funnel into onClick, which tells them apart by view id.
        findRootViewById(R.id.rela_mine_user).setOnClickListener(this);
        for (int id : entryIds) {
            findRootViewById(id).setOnClickListener(this);
        }
    }

    /**
     * 刷新显示的用户信息
     */
    @Override
    public void initListeners() {
        // The host may call this before initViews has found the text views. Returning here avoids
        // writing into views that have not been looked up yet.
        if (userNameText == null) {
            return;
        }
        if (LoginUtils.isLoggedIn(activity)) {
            SharedPrefs preference = new SharedPrefs(activity);
            userNameText.setText(preference.getString("user_name", ""));
            // The stored phone passes through AppUtils.maskPhone before display. An empty stored
            // value is handed to it as it is.
            userPhoneText.setText(AppUtils.maskPhone(preference.getString("user_phone", "")));
        } else {
            userNameText.setText("登录/注册");
            userPhoneText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // 未登录时每个入口都先进入登录页
        if (!LoginUtils.isLoggedIn(activity)) {
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), userRequestCode);
            return;
        }
        if (v.getId() == R.id.rela_mine_user) {
            activity.startActivityForResult(new Intent(activity, UserInfoActivity.class), userRequestCode);
            return;
        }
        // At most one index can match because the ids are distinct, so the loop simply runs on
        // without a break.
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

/*
 * Changes the signed-in user's password. onClick checks the old, new and repeated password, then
 * sends a change request keyed by the "user_uid" value that LoginActivity stores. The reply
 * arrives in onResult or onFailure under requestTag. Either way the loading indicator is hidden
 * and the server text or a fallback message is shown, and the screen closes only on the exact
 * success text.
 */
package com.landedex.group.ui;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.RegisterBean;
import com.landedex.group.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class FixPwdActivity extends BaseActivity {


    @Bind(R.id.ed_old_pwd)
    EditText edOldPwd;
    @Bind(R.id.ed_new_pwd)
    EditText edNewPwd;
    @Bind(R.id.ed_again_pwd)
    EditText edAgainPwd;
    @Bind(R.id.btn_confirm)
    Button btnConfirm;
    private String requestTag="fix_login_pwd";
    @Override
    public int getLayoutId() {
        return R.layout.activity_fix_pwd;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

        setTitleText("修改密码");
    }

    @OnClick(R.id.btn_confirm)
    public void onClick() {
        String oldPwd=edOldPwd.getText().toString().trim();
        String newPwd=edNewPwd.getText().toString().trim();
        String againPwd=edAgainPwd.getText().toString().trim();
        // Checks stop at the first failure; all three entries must pass isValidPassword, and the
        // new and repeated entries must match.
        if(!AppUtils.isValidPassword(oldPwd)){
            AppUtils.showToast("原密码输入有误");
        }else if(!AppUtils.isValidPassword(newPwd)){
            AppUtils.showToast("新密码输入有误");
        }else if(!AppUtils.isValidPassword(againPwd)){
            AppUtils.showToast("再次输入密码有误");
        }else if(!newPwd.equals(againPwd)){
            AppUtils.showToast("两次密码不一致");
        }else {
            Map<String, String> params = new HashMap<>();
            params.put("oldpassword", oldPwd);
            params.put("password",newPwd);
            // password2 gets newPwd, which at this point equals againPwd.
            params.put("password2",newPwd);
            // With no stored uid, the empty string is sent as the user id.
            dataManager.changePassword(sharedPrefs.getString("user_uid",""),requestTag,params,this);
            showLoading();
        }

    }

    @Override
    public void onResult(Object result, String tag) {
        if (requestTag.equals(tag)) {
            if (result != null) {
                RegisterBean registerBean = (RegisterBean) result;
                if (!TextUtils.isEmpty(registerBean.xiu)) {
                    AppUtils.showToast(registerBean.xiu);
                    if ("修改密码成功".equals(registerBean.xiu)) {
                        finish();
                    }
                }
            } else {
                AppUtils.showToast("修改失败");
            }
            hideLoading();
        }
    }

    @Override
    public void onFailure(String tag) {
        if (requestTag.equals(tag)) {
            AppUtils.showToast("errorCode:400 服务器异常");
            hideLoading();
        }
    }
}

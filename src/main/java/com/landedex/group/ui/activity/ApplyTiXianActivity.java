/*
 * Collects a withdrawal amount, method and account and checks that none of them is empty. It then
 * sends them with the stored user uid and shows the server's reply message as a toast.
 */
package com.landedex.group.ui.activity;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.util.AppUtils;
import com.landedex.group.entity.RegisterBean;

public class ApplyTiXianActivity extends BaseActivity {

    @Bind(R.id.ed_number) EditText edNumber;
    @Bind(R.id.ed_type) EditText edType;
    @Bind(R.id.ed_zhang_hao) EditText edZhangHao;
    @Bind(R.id.btn_confirm) Button btnConfirm;
    @Override public int getLayoutId() {
        return R.layout.activity_apply_ti_xian;
    }

    @Override public void initViews() {

    }

    @Override public void initData() {

    }

    @Override public void initListeners() {
        setTitleText("申请提现");
    }

    @OnClick(R.id.btn_confirm)
    public void onClick() {
        // Inputs are trimmed first, so an entry of only spaces counts as empty.
        String number = edNumber.getText().toString().trim();
        String type = edType.getText().toString().trim();
        String zhangHao = edZhangHao.getText().toString().trim();
        // The checks run in field order and stop at the first empty field, so one click shows at
        // most one toast and sends nothing.
        if(TextUtils.isEmpty(number)) {
            AppUtils.showToast("提现金额不能为空");
            return;
        }
        if(TextUtils.isEmpty(type)) {
            AppUtils.showToast("提现方式不能为空");
            return;
        }
        if(TextUtils.isEmpty(zhangHao)) {
            AppUtils.showToast("提现账号不能为空");
            return;
        }
        // The reply comes back tagged "tixian". Both onResult and onFailure hide the loading
        // shown here.
        dataManager.withdraw(sharedPrefs.getString("user_uid", ""), number, type, zhangHao, "tixian", this);
        showLoading();
    }

    @Override public void onResult(Object result, String id) {
        if("tixian".equals(id)) {
            // A null result or an empty jie message shows no toast, but the loading is still
            // hidden.
            if(null != result) {
                RegisterBean bean = (RegisterBean) result;
                if(!TextUtils.isEmpty(bean.jie)) {
                    AppUtils.showToast(bean.jie);
                }
            }
            hideLoading();
        }
    }

    @Override public void onFailure(String id) {
        if("tixian".equals(id)) {
            // Any failure under this tag shows the same fixed busy message.
            AppUtils.showToast("服务器繁忙");
            hideLoading();
        }
    }
}

/*
 * Signs a user in with phone number and password, and links to password recovery and registration.
 * login checks the fields and sends the request under requestTag. onResult shows any server text.
 * When the reply carries both an id and a username, it saves name, phone and uid to sharedPrefs,
 * sets result code 354 and finishes. Registration is started for a result, and a returned result
 * code of 135 refills the phone field from the stored "user_phone".
 */
package com.landedex.group.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.UserBean;
import com.landedex.group.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {


    @Bind(R.id.ed_phone_number)
    EditText edPhoneNumber;
    @Bind(R.id.ed_passward)
    EditText edPassword;
    @Bind(R.id.btn_login)
    Button btnLogin;
    @Bind(R.id.tv_find_pwd)
    TextView tvFindPwd;
    @Bind(R.id.tv_register_account)
    TextView tvRegisterAccount;

    private String requestTag="user_login";
    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        setTitleText("登录");
    }


    @OnClick({R.id.btn_login, R.id.tv_find_pwd, R.id.tv_register_account})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login: {
                login();
            }
            break;
            case R.id.tv_find_pwd: {
                startActivity(new Intent(this, FindPasswordActivity.class));
            }
            break;
            case R.id.tv_register_account: {
                // 135 is used as the request code here, but onActivityResult tests only the result
                // code.
                startActivityForResult(new Intent(this, RegisterActivity.class), 135);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stored phone is written into the field and the cursor is placed after its last
        // character.
        if (resultCode == 135) {
            edPhoneNumber.setText(this.sharedPrefs.getString("user_phone", ""));
            edPhoneNumber.setSelection(this.sharedPrefs.getString("user_phone", "").length());
        }
    }

    private void login() {
        String phone_number = edPhoneNumber.getText().toString().trim();
        String password = edPassword.getText().toString().trim();
        if (!AppUtils.isPhoneNumber(phone_number)) {
            AppUtils.showToast("手机号码输入有误");
        } else if (!AppUtils.isValidPassword(password)) {
            AppUtils.showToast("密码输入有误");
        } else  {
            Map<String, String> params = new HashMap<>();
            // The phone number is sent under the "email" key.
            params.put("email", phone_number);
            params.put("password", password);
            dataManager.login(requestTag, params, this);
            showLoading();
        }
    }


    @Override
    public void onResult(Object result, String tag) {
        if (requestTag.equals(tag)) {
            if (result != null) {
                UserBean userBean = (UserBean) result;
                // Any jieguo text is shown whether or not the login succeeded.
                if (!TextUtils.isEmpty(userBean.jieguo)) {
                    AppUtils.showToast(userBean.jieguo);
                }
                // Success is judged by a non-empty id and username, not by the message; the
                // user_uid stored here is what FixPwdActivity sends with password changes.
                if (!TextUtils.isEmpty(userBean.getId())&&!TextUtils.isEmpty(userBean.getUsername())) {
                    this.sharedPrefs.saveString("user_name",userBean.getUsername());
                    this.sharedPrefs.saveString("user_phone",userBean.getMobile());
                    this.sharedPrefs.saveString("user_uid",userBean.getId());
                    AppUtils.showToast("登录成功");
                    // Result code 354 with no data tells the caller the login went through.
                    setResult(354,null);
                    this.finish();
                }
            }
            hideLoading();
        }
    }

    @Override
    public void onFailure(String tag) {
        if (requestTag.equals(tag)) {
            // A failure of this request shows a fixed message and clears the loading indicator.
            AppUtils.showToast("登录错误，请稍后再试");
            hideLoading();
        }
    }
}

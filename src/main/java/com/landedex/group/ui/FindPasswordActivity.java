/*
 * Lets a user reset a forgotten password by phone. The code button checks the number, asks
 * dataManager to send an SMS code and starts a 60-second countdown on the button. The confirm
 * button checks the phone, code and both password entries before sending the reset request.
 * Replies come back through onResult and onFailure and are matched by tag: "smsCode" for the code
 * request and requestTag for the reset. A Handler field drives the countdown and is cleared in
 * onDestroy.
 */
package com.landedex.group.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.RegisterBean;
import com.landedex.group.util.AppUtils;

public class FindPasswordActivity extends BaseActivity {

    @Bind(R.id.ed_phone_number)
    EditText edPhoneNumber;
    @Bind(R.id.ed_sms_code)
    EditText edCode;
    @Bind(R.id.register_get_code)
    TextView registerGetCode;
    @Bind(R.id.ed_new_pwd)
    EditText edNewPwd;
    @Bind(R.id.ed_again_pwd)
    EditText edAgainPwd;
    @Bind(R.id.btn_confirm)
    Button btnConfirm;
    /**
     * Seconds left before the code button is enabled again; set to 60 when a code is requested and
     * counted down by countdownHandler.
     */
    private int countdownSeconds;

    private Handler countdownHandler;

    /**
     * Tag of the reset request; onResult and onFailure use it to tell the reset reply apart from
     * the SMS reply.
     */
    private String requestTag = "find_pwd_reqid";

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        setTitleText("找回密码");
    }


    @OnClick({R.id.btn_confirm, R.id.register_get_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_get_code: {
                String phone_number = edPhoneNumber.getText().toString().trim();
                // The number is checked before requestSmsCode, which reads the field again; an
                // invalid number sends nothing and starts no countdown.
                if (!AppUtils.isPhoneNumber(phone_number)) {
                    AppUtils.showToast("手机号码有误");
                    return;
                }
                requestSmsCode();
            }
            break;
            case R.id.btn_confirm: {
                resetPassword();
            }
            break;
        }
    }

    private void requestSmsCode() {
        String user_phone = edPhoneNumber.getText().toString().trim();
        // The "smsCode" tag here must match the one checked in onResult, or the server message is
        // never shown.
        dataManager.sendSms(user_phone, "smsCode", this);
        // Each request builds a new Handler; message 1 updates the button once per second until
        // countdownSeconds reaches 0.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        // Removing any pending message 1 first keeps a single tick chain running.
                        removeMessages(1);
                        if (countdownSeconds > 0) {
                            registerGetCode.setText(countdownSeconds + "秒");
                            countdownSeconds--;
                            // Trace: starting at 60, the first tick at 100 ms shows 60 and leaves
                            // 59, and each later tick comes a second after the last. So 1 is shown
                            // near 59.1 s and the button returns near 60.1 s.
                            sendEmptyMessageDelayed(1, 1000);
                        } else {
                            registerGetCode.setClickable(true);
                            registerGetCode.setEnabled(true);
                            registerGetCode.setText("重新获取");
                            countdownSeconds = 0;
                        }
                    }
                    break;
                }
                super.handleMessage(msg);
            }
        };
        // The button is disabled before the countdown starts, so it cannot send a second request
        // while the timer runs.
        registerGetCode.setClickable(false);
        registerGetCode.setEnabled(false);
        countdownSeconds = 60;
        countdownHandler.sendEmptyMessageDelayed(1, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownHandler != null) {
            // Dropping pending ticks stops the handler from touching the button after the screen
            // is gone.
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }


    private void resetPassword() {
        String user_phone = edPhoneNumber.getText().toString().trim();
        String verifyCode = edCode.getText().toString().trim();
        String newPwd = edNewPwd.getText().toString().trim();
        String againPwd = edAgainPwd.getText().toString().trim();
        // Checks run in order and stop at the first failure with its own toast. The code is only
        // checked for being non-empty, and both passwords must pass isValidPassword and be equal.
        if (!AppUtils.isPhoneNumber(user_phone)) {
            AppUtils.showToast("手机号码有误");
        } else if (TextUtils.isEmpty(verifyCode)) {
            AppUtils.showToast("验证码错误");
        } else if (!AppUtils.isValidPassword(newPwd)) {
            AppUtils.showToast("密码输入有误");
        } else if (!AppUtils.isValidPassword(againPwd)) {
            AppUtils.showToast("再次输入密码有误");
        } else if (!newPwd.equals(againPwd)) {
            AppUtils.showToast("两次密码不一致");
        } else {
            dataManager.resetPassword(user_phone, verifyCode, newPwd, requestTag, this);
            // The loading indicator shown here is hidden in onResult or onFailure for requestTag.
            showLoading();
        }
    }


    @Override
    public void onResult(Object result, String tag) {
        // SMS replies only show the server message and never touch the loading indicator, which
        // belongs to the reset request.
        if ("smsCode".equals(tag)) {
            if (result != null) {
                RegisterBean registerBean = (RegisterBean) result;
                if (!TextUtils.isEmpty(registerBean.message)) {
                    AppUtils.showToast(registerBean.message);
                }
            }
        }
        if (requestTag.equals(tag)) {
            if (result != null) {
                RegisterBean registerBean = (RegisterBean) result;
                if (!TextUtils.isEmpty(registerBean.xiu)) {
                    AppUtils.showToast(registerBean.xiu);
                    // The screen closes only when the reply text equals this exact success
                    // message; any other text is shown and the user stays on the screen.
                    if ("重设密码成功".equals(registerBean.xiu)) {
                        finish();
                    }
                }
            }
            hideLoading();
        }

    }

    @Override
    public void onFailure(String tag) {
        // A failed SMS request has no handling here; only the reset request clears the loading
        // indicator.
        if (requestTag.equals(tag)) {
            hideLoading();
        }
    }
}

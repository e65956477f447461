/*
 * Runs the sign-up form. The get-code button checks the phone number, asks the server for an SMS
 * code, and disables itself for a 60-second countdown driven by a Handler. Submit validates the
 * fields in order and sends the registration. Both replies come back through onResult by tag, and
 * a success returns a result code to the caller and closes the screen. onDestroy and a successful
 * registration cancel any pending countdown ticks.
 */
package com.landedex.group.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.RegisterBean;
import com.landedex.group.util.AppUtils;

/**
 * @Description 注册界面
 */

public class RegisterActivity extends BaseActivity {
    @Bind(R.id.ed_user_name)
    EditText edName;
    @Bind(R.id.ed_phone_number)
    EditText edPhoneNumber;
    @Bind(R.id.register_code)
    EditText edRegisterCode;
    @Bind(R.id.ed_new_pwd)
    EditText edNewPwd;
    @Bind(R.id.ed_again_pwd)
    EditText edAgainPwd;
    @Bind(R.id.ed_tui_jian)
    EditText edTuiJian;

    @Bind(R.id.register_get_code)
    TextView getCode;

    /**
     * Tag sent with the register request; onResult and onFailure compare against it to tell that
     * reply apart from the SMS reply.
     */
    private String requestTag = "user_register_id";


    //计时器
    private Handler countdownHandler;
    /**
     * Seconds left before the code can be requested again; 0 means the button is usable.
     */
    private int countdownSeconds;//计时器计时

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        setTitleText("注册");
    }

    @OnClick({R.id.btn_login, R.id.register_get_code,})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.register_get_code:
                String phoneNumber = edPhoneNumber.getText().toString().trim();

                // The number is validated before any request is sent; an invalid number only shows
                // a toast.
                if (AppUtils.isPhoneNumber(phoneNumber)) {
                    sendSmsCode();
                } else {
                    AppUtils.showToast("手机号码输入有误");
                }

                break;

            case R.id.btn_login:
                register();

                break;

        }
    }

    /**
     * 请求短信验证码并开始倒计时
     */
    private void sendSmsCode() {
        String phoneNumber = edPhoneNumber.getText().toString().trim();
        dataManager.sendSms(phoneNumber, "smsCode", this);
        // A new Handler is built per request; the button is disabled until the countdown ends, so
        // only one countdown runs at a time.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Clears any other pending tick so only one is ever queued.
                        removeMessages(1);
                        // Trace: it starts at 60, and the first tick after 100 ms shows "60秒" and
                        // moves to 59. After "1秒" is shown the count hits 0, and the next tick
                        // re-enables the button, about 60 seconds in all.
                        if (countdownSeconds <= 0) {
                            getCode.setClickable(true);
                            getCode.setEnabled(true);
                            getCode.setText("重新获取");
                            countdownSeconds = 0;
                        } else {
                            getCode.setText(countdownSeconds + "秒");
                            countdownSeconds--;
                            sendEmptyMessageDelayed(1, 1000);
                        }
                        break;
                }

                super.handleMessage(msg);
            }
        };

        getCode.setClickable(false);
        getCode.setEnabled(false);
        countdownSeconds = 60;
        countdownHandler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * 校验输入后提交注册
     */
    private void register() {
        String name = edName.getText().toString().trim();
        String phone = edPhoneNumber.getText().toString().trim();
        String code = edRegisterCode.getText().toString().trim();
        String pwd = edNewPwd.getText().toString().trim();
        String confirmPwd = edAgainPwd.getText().toString().trim();
        String tuiJian = edTuiJian.getText().toString().trim();


        // The checks run in order and only the first failure is reported; the request is sent only
        // when all pass.
        if (TextUtils.isEmpty(name)) {
            AppUtils.showToast("用户名不能为空");
        } else if (!AppUtils.isPhoneNumber(phone)) {
            AppUtils.showToast("手机号码输入有误");
        } else if (TextUtils.isEmpty(code)) {
            AppUtils.showToast("验证码错误");
        } else if (!AppUtils.isValidPassword(pwd)) {
            AppUtils.showToast("密码输入有误");
        } else if (!AppUtils.isValidPassword(confirmPwd)) {
            AppUtils.showToast("再次输入密码有误");
        } else if (!pwd.equals(confirmPwd)) {
            AppUtils.showToast("两次密码不一致");
        } else {
            dataManager.register(name, phone, code, pwd, tuiJian, requestTag, RegisterActivity.this);
            // The loading state set here is cleared in onResult or onFailure for requestTag.
            showLoading();
        }


    }


    @Override
    public void onResult(Object result, String tag) {

        if (requestTag.equals(tag)) {
            if (result != null) {
                RegisterBean registerBean = (RegisterBean) result;
                if (!TextUtils.isEmpty(registerBean.jg)) {
                    AppUtils.showToast(registerBean.jg);
                }

                // Success is detected only by an exact match of the server's jg text; any other
                // text is shown as a toast and the screen stays open.
                if ("注册成功".equals(registerBean.jg)) {
                    // 注册成功之后，保存一份手机号
                    sharedPrefs.saveString("user_phone", edPhoneNumber.getText().toString().trim());
                    if (countdownHandler != null) {
                        countdownHandler.removeCallbacksAndMessages(null);
                        countdownHandler = null;
                    }

                    // 返回注册成功的结果
                    setResult(135, null);
                    finish();
                }
            }
            // Runs for every register reply, even a null one, so the loading state never sticks.
            hideLoading();
        }
        if ("smsCode".equals(tag)) {
            // The SMS reply only shows its message; no loading state was started for it.
            if (result != null) {
                RegisterBean registerBean = (RegisterBean) result;
                if (!TextUtils.isEmpty(registerBean.message)) {
                    AppUtils.showToast(registerBean.message);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownHandler != null) {
            // Removes pending ticks so the countdown never touches the views of a destroyed
            // activity.
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }

    @Override
    public void onFailure(String tag) {
        // Both request kinds share one failure toast; hideLoading is also called for the SMS
        // failure, where no loading was shown.
        if (requestTag.equals(tag) || "smsCode".equals(tag)) {
            AppUtils.showToast("服务器繁忙，稍后再试");
            hideLoading();
        }
    }
}

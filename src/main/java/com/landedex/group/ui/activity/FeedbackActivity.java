/*
 * Lets the user type feedback, shows a running character count against 60, and sends the text to
 * the server with the stored user name and phone. The text watcher keeps inputContent current on
 * every edit, and the submit click reads it, so an empty or untouched box is refused with a toast.
 * The reply to the "feedback" request shows the server's message and ends the loading indicator; a
 * failed request only ends the indicator.
 */
package com.landedex.group.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.util.AppUtils;
import com.landedex.group.entity.RegisterBean;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText feedbackEdit;
    private TextView numberText;
    private Button submitButton;
    /**
     * Holds the latest text from the watcher; it is null until the first edit.
     */
    private CharSequence inputContent;
    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initViews() {
        feedbackEdit = findViewById(R.id.edit_feedback);
        numberText = findViewById(R.id.tv_feedback_number);
        submitButton = findViewById(R.id.btn_feedback);

    }

    @Override
    public void initData() {
        submitButton.setOnClickListener(this);
        feedbackEdit.addTextChangedListener(new FeedbackTextWatcher());
    }

    @Override
    public void initListeners() {
        setTitleText("意见反馈");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback:
                // Sends nothing while the text is null or empty, which also covers a box that was
                // never typed in.
                if (!TextUtils.isEmpty(inputContent)) {
                    Map<String, String> map = new HashMap<>();
                    // The stored user name goes out as the title and the stored phone as the
                    // contact, each an empty string if absent.
                    map.put("title", sharedPrefs.getString("user_name", ""));
                    map.put("contact", sharedPrefs.getString("user_phone", ""));
                    map.put("content", inputContent.toString());
                    dataManager.submitFeedback(map, "feedback", this);
                    showLoading();
                } else {
                    AppUtils.showToast("请输入内容");
                }
                break;
        }
    }

    @Override
    public void onResult(Object result, String reqID) {
        if ("feedback".equals(reqID)) {
            if (result != null) {
                RegisterBean bean = (RegisterBean) result;
                // Shows the server's jg message as a toast; a null reply skips it but still hides
                // the loading indicator.
                AppUtils.showToast(bean.jg);
            }
            hideLoading();
        }
    }

    @Override
    public void onFailure(String reqID) {
        if ("feedback".equals(reqID)) {
            hideLoading();
        }
    }

    /**
     * Every edit reaches onTextChanged before afterTextChanged, so the counter below always reads
     * the text just set.
     */
    class FeedbackTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            inputContent = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (inputContent != null) {
                // Shows the length against a limit of 60, e.g. 12 characters shows "12/60";
                // nothing here stops input past 60.
                numberText.setText(inputContent.length() + "/60");
            }
        }
    }
}

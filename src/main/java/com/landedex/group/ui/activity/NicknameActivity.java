/*
 * Lets the user edit the nickname kept in shared preferences under "user_nickname". The saved
 * value is shown when the screen is set up, a watcher updates a character counter on each edit,
 * and the confirm button saves the trimmed text and closes the screen. initViews must run before
 * initData and initListeners, since both use the views it looks up.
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

/**
 * 更改昵称
 */
public class NicknameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nicknameInput;
    private TextView numberCounter;
    private Button confirmButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_nickname;
    }

    @Override
    public void initViews() {
        nicknameInput = findViewById(R.id.edit_nickname);
        numberCounter = findViewById(R.id.tv_nickname_number);
        confirmButton = findViewById(R.id.btn_nickname);
    }

    @Override
    public void initData() {
        confirmButton.setOnClickListener(this);
        // The watcher keeps the counter in step with every edit. If it is attached before
        // initListeners fills in the saved name, that fill also updates the counter.
        nicknameInput.addTextChangedListener(new NicknameTextWatcher());
    }

    @Override
    public void initListeners() {
        setTitleText("昵称");
        // Only a non-empty saved value is filled in. A missing key falls back to "", which leaves
        // the field as the layout set it.
        if (!TextUtils.isEmpty(sharedPrefs.getString("user_nickname",""))){
            nicknameInput.setText(sharedPrefs.getString("user_nickname",""));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_nickname:
                // Trimming makes input of only spaces count as empty, so spaces around the name
                // are never saved.
                String nickname = nicknameInput.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    AppUtils.showToast("昵称不能为空");
                } else {
                    // Saving overwrites any earlier nickname, and the screen closes only on this
                    // branch.
                    sharedPrefs.saveString("user_nickname",nickname);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onResult(Object result, String tag) {

    }

    @Override
    public void onFailure(String tag) {

    }

    /**
     * onTextChanged keeps the current text and afterTextChanged writes its length against 20. For
     * example, "abc" shows "3/20".
     */
    class NicknameTextWatcher implements TextWatcher {
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // lastText is null until the first onTextChanged call, so the counter is not touched
            // before that.
            if (lastText != null) numberCounter.setText(lastText.length() + "/20");
        }
    }
}

/*
 * Connects RegisterActivity's views for Butter Knife. bind finds each required view in source by
 * id, casts it into the matching field on target, and routes clicks on the get-code and submit
 * buttons to target.onClick through debouncing listeners. unbind clears the fields again. The ids
 * and field names must match the @Bind and @OnClick annotations in RegisterActivity.
 */
package com.landedex.group.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.landedex.group.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and the description string names the field and
    // method in that failure.
    view = finder.findRequiredView(source, R.id.register_get_code, "field 'getCode' and method 'onClick'");
    target.getCode = finder.castView(view, R.id.register_get_code, "field 'getCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ed_user_name, "field 'edName'");
    target.edName = finder.castView(view, R.id.ed_user_name, "field 'edName'");
    view = finder.findRequiredView(source, R.id.ed_phone_number, "field 'edPhoneNumber'");
    target.edPhoneNumber = finder.castView(view, R.id.ed_phone_number, "field 'edPhoneNumber'");
    view = finder.findRequiredView(source, R.id.register_code, "field 'edRegisterCode'");
    target.edRegisterCode = finder.castView(view, R.id.register_code, "field 'edRegisterCode'");
    view = finder.findRequiredView(source, R.id.ed_new_pwd, "field 'edNewPwd'");
    target.edNewPwd = finder.castView(view, R.id.ed_new_pwd, "field 'edNewPwd'");
    view = finder.findRequiredView(source, R.id.ed_again_pwd, "field 'edAgainPwd'");
    target.edAgainPwd = finder.castView(view, R.id.ed_again_pwd, "field 'edAgainPwd'");
    view = finder.findRequiredView(source, R.id.ed_tui_jian, "field 'edTuiJian'");
    target.edTuiJian = finder.castView(view, R.id.ed_tui_jian, "field 'edTuiJian'");
    // btn_login is bound only for its click handler, with no field, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.btn_login, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Listeners set in bind stay on the views; only the target's field references are cleared.
   */
  @Override public void unbind(T target) {
    target.getCode = null;
    target.edName = null;
    target.edPhoneNumber = null;
    target.edRegisterCode = null;
    target.edNewPwd = null;
    target.edAgainPwd = null;
    target.edTuiJian = null;
  }
}

/*
 * Wires the password-recovery screen. Each required view is found by id and cast into the matching
 * field of FindPasswordActivity. The code-request and confirm buttons get click listeners that
 * forward to the activity's onClick(View), which dispatches on the view id. unbind clears the view
 * fields but leaves the listeners attached.
 */
package com.landedex.group.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.landedex.group.R;

public class FindPasswordActivity$$ViewBinder<T extends com.landedex.group.ui.FindPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when the layout has no view with
    // this id.
    view = finder.findRequiredView(source, R.id.ed_phone_number, "field 'edPhoneNumber'");
    target.edPhoneNumber = finder.castView(view, R.id.ed_phone_number, "field 'edPhoneNumber'");
    view = finder.findRequiredView(source, R.id.ed_sms_code, "field 'edCode'");
    target.edCode = finder.castView(view, R.id.ed_sms_code, "field 'edCode'");
    view = finder.findRequiredView(source, R.id.register_get_code, "field 'registerGetCode' and method 'onClick'");
    target.registerGetCode = finder.castView(view, R.id.register_get_code, "field 'registerGetCode'");
    // The debouncing listener suppresses rapid repeat taps before forwarding the click to the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ed_new_pwd, "field 'edNewPwd'");
    target.edNewPwd = finder.castView(view, R.id.ed_new_pwd, "field 'edNewPwd'");
    view = finder.findRequiredView(source, R.id.ed_again_pwd, "field 'edAgainPwd'");
    target.edAgainPwd = finder.castView(view, R.id.ed_again_pwd, "field 'edAgainPwd'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
    target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nulling the fields drops the activity's references to the views; the click listeners set in
   * bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.edPhoneNumber = null;
    target.edCode = null;
    target.registerGetCode = null;
    target.edNewPwd = null;
    target.edAgainPwd = null;
    target.btnConfirm = null;
  }
}

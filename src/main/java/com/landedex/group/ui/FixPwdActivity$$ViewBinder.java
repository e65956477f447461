/*
 * Wires the change-password screen. The old, new and repeat password fields and the confirm button
 * are found by id and cast into FixPwdActivity's fields, and the button gets a debounced click
 * listener. unbind nulls those fields again.
 */
package com.landedex.group.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.landedex.group.R;

public class FixPwdActivity$$ViewBinder<T extends com.landedex.group.ui.FixPwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ed_old_pwd, "field 'edOldPwd'");
    target.edOldPwd = finder.castView(view, R.id.ed_old_pwd, "field 'edOldPwd'");
    view = finder.findRequiredView(source, R.id.ed_new_pwd, "field 'edNewPwd'");
    target.edNewPwd = finder.castView(view, R.id.ed_new_pwd, "field 'edNewPwd'");
    view = finder.findRequiredView(source, R.id.ed_again_pwd, "field 'edAgainPwd'");
    target.edAgainPwd = finder.castView(view, R.id.ed_again_pwd, "field 'edAgainPwd'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
    target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
    // The tap forwards to the no-argument onClick, because the activity has a single clickable
    // button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the listener set in bind stays on the button.
   */
  @Override public void unbind(T target) {
    target.edOldPwd = null;
    target.edNewPwd = null;
    target.edAgainPwd = null;
    target.btnConfirm = null;
  }
}

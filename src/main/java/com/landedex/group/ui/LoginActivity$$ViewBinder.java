/*
 * Wires the login screen. The phone and password fields, the login button and the find-password
 * and register links are found by id and cast into LoginActivity's fields. The three clickable
 * views get debounced listeners that all forward to onClick(View), which dispatches on the view
 * id. unbind nulls the fields again.
 */
package com.landedex.group.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.landedex.group.R;

public class LoginActivity$$ViewBinder<T extends com.landedex.group.ui.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ed_phone_number, "field 'edPhoneNumber'");
    target.edPhoneNumber = finder.castView(view, R.id.ed_phone_number, "field 'edPhoneNumber'");
    // The layout id is spelled ed_passward while the field is edPassword; both spellings must stay
    // as they are to match.
    view = finder.findRequiredView(source, R.id.ed_passward, "field 'edPassword'");
    target.edPassword = finder.castView(view, R.id.ed_passward, "field 'edPassword'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = finder.castView(view, R.id.btn_login, "field 'btnLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    // Find-password and register share the login handler; each listener passes its own view so
    // onClick can branch by id.
    view = finder.findRequiredView(source, R.id.tv_find_pwd, "field 'tvFindPwd' and method 'onClick'");
    target.tvFindPwd = finder.castView(view, R.id.tv_find_pwd, "field 'tvFindPwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_register_account, "field 'tvRegisterAccount' and method 'onClick'");
    target.tvRegisterAccount = finder.castView(view, R.id.tv_register_account, "field 'tvRegisterAccount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.edPhoneNumber = null;
    target.edPassword = null;
    target.btnLogin = null;
    target.tvFindPwd = null;
    target.tvRegisterAccount = null;
  }
}

/*
 * ButterKnife binder for ApplyTiXianActivity. bind looks up the three input fields and the confirm
 * button by id and casts them into the target's fields. It wires the button to target.onClick
 * through a debouncing listener, and unbind clears those fields again.
 */
package com.landedex.group.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.landedex.group.R;

public class ApplyTiXianActivity$$ViewBinder<T extends ApplyTiXianActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when an id is missing from the layout, so
    // the layout must contain all four views.
    view = finder.findRequiredView(source, R.id.ed_number, "field 'edNumber'");
    target.edNumber = finder.castView(view, R.id.ed_number, "field 'edNumber'");
    view = finder.findRequiredView(source, R.id.ed_type, "field 'edType'");
    target.edType = finder.castView(view, R.id.ed_type, "field 'edType'");
    view = finder.findRequiredView(source, R.id.ed_zhang_hao, "field 'edZhangHao'");
    target.edZhangHao = finder.castView(view, R.id.ed_zhang_hao, "field 'edZhangHao'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
    target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
    // The debouncing listener ignores rapid repeat taps, so a quick double tap sends one
    // withdrawal request rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields releases the target's references to these views.
    target.edNumber = null;
    target.edType = null;
    target.edZhangHao = null;
    target.btnConfirm = null;
  }
}

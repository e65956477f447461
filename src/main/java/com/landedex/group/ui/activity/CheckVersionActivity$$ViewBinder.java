/*
 * Binds CheckVersionActivity's version name and description text views and its update button from
 * the layout, and sends clicks on the button to the activity's onClick. bind must run before the
 * activity uses these fields; unbind sets all three back to null.
 */
package com.landedex.group.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.landedex.group.R;

public class CheckVersionActivity$$ViewBinder<T extends CheckVersionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.version_name, "field 'versionName'");
    target.versionName = finder.castView(view, R.id.version_name, "field 'versionName'");
    view = finder.findRequiredView(source, R.id.version_des, "field 'versionDes'");
    target.versionDes = finder.castView(view, R.id.version_des, "field 'versionDes'");
    view = finder.findRequiredView(source, R.id.btn_updata, "field 'btnUpdate' and method 'onClick'");
    target.btnUpdate = finder.castView(view, R.id.btn_updata, "field 'btnUpdate'");
    // DebouncingOnClickListener ignores taps that come in quick succession, so a burst of taps
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.versionName = null;
    target.versionDes = null;
    target.btnUpdate = null;
  }
}

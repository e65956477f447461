/*
 * Connects UserInfoActivity's views to an activity instance. bind looks up each required view in
 * source through the finder, casts six of them into the target's TextView fields, and gives six
 * clickable views a DebouncingOnClickListener that passes the tapped View to target.onClick, which
 * tells them apart by id. unbind sets the six fields back to null and leaves the click listeners
 * on their views. Each description string names the field or method an id serves, and the finder
 * uses it in the error it throws for a view it cannot find or cast.
 */
package com.landedex.group.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.landedex.group.R;

public class UserInfoActivity$$ViewBinder<T extends UserInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The one local view is reused for every lookup. A missing id throws at that line, so fields
    // further down stay unset.
    view = finder.findRequiredView(source, R.id.tv_user_nickname, "field 'tvUserNickname'");
    target.tvUserNickname = finder.castView(view, R.id.tv_user_nickname, "field 'tvUserNickname'");
    view = finder.findRequiredView(source, R.id.tv_user_sex, "field 'tvUserSex'");
    target.tvUserSex = finder.castView(view, R.id.tv_user_sex, "field 'tvUserSex'");
    view = finder.findRequiredView(source, R.id.tv_user_birthday, "field 'tvUserBirthday'");
    target.tvUserBirthday = finder.castView(view, R.id.tv_user_birthday, "field 'tvUserBirthday'");
    view = finder.findRequiredView(source, R.id.tv_user_area, "field 'tvUserArea'");
    target.tvUserArea = finder.castView(view, R.id.tv_user_area, "field 'tvUserArea'");
    view = finder.findRequiredView(source, R.id.tv_user_phone, "field 'tvUserPhone'");
    target.tvUserPhone = finder.castView(view, R.id.tv_user_phone, "field 'tvUserPhone'");
    // The id tv_user_share goes into the field shareNumber, and the description names the field
    // rather than the id.
    view = finder.findRequiredView(source, R.id.tv_user_share, "field 'shareNumber'");
    target.shareNumber = finder.castView(view, R.id.tv_user_share, "field 'shareNumber'");
    view = finder.findRequiredView(source, R.id.user_info_nickname, "method 'onClick'");
    // Each click view gets its own listener, but all six call the same target.onClick with the
    // tapped view. DebouncingOnClickListener ignores clicks that arrive before it re-enables
    // itself on the main thread after the previous click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.user_info_sex, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.user_info_birthday, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.user_info_area, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.user_info_login_pwd, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_exit_login, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Only the six field references are cleared, so the target must not read them after this.
   */
  @Override public void unbind(T target) {
    target.tvUserNickname = null;
    target.tvUserSex = null;
    target.tvUserBirthday = null;
    target.tvUserArea = null;
    target.tvUserPhone = null;
    target.shareNumber = null;
  }
}

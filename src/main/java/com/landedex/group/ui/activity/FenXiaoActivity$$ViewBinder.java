/*
 * Binds seven text views of a FenXiaoActivity and releases them again. bind finds each required
 * view by id in the given source and casts it into the matching package-private field of the
 * target. unbind sets the same seven fields back to null, so the activity no longer holds those
 * views.
 */
package com.landedex.group.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.landedex.group.R;

public class FenXiaoActivity$$ViewBinder<T extends com.landedex.group.ui.activity.FenXiaoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field, so a missing view can be reported as that field.
    // Each pair of lines looks up the id first and then casts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.tv_leiji, "field 'tvLeiji'");
    target.tvLeiji = finder.castView(view, R.id.tv_leiji, "field 'tvLeiji'");
    view = finder.findRequiredView(source, R.id.tv_yiji, "field 'tvYiji'");
    target.tvYiji = finder.castView(view, R.id.tv_yiji, "field 'tvYiji'");
    view = finder.findRequiredView(source, R.id.tv_erji, "field 'tvErji'");
    target.tvErji = finder.castView(view, R.id.tv_erji, "field 'tvErji'");
    view = finder.findRequiredView(source, R.id.tv_sanji, "field 'tvSanji'");
    target.tvSanji = finder.castView(view, R.id.tv_sanji, "field 'tvSanji'");
    view = finder.findRequiredView(source, R.id.tv_number1, "field 'tvNumber1'");
    target.tvNumber1 = finder.castView(view, R.id.tv_number1, "field 'tvNumber1'");
    view = finder.findRequiredView(source, R.id.tv_number2, "field 'tvNumber2'");
    target.tvNumber2 = finder.castView(view, R.id.tv_number2, "field 'tvNumber2'");
    view = finder.findRequiredView(source, R.id.tv_number3, "field 'tvNumber3'");
    target.tvNumber3 = finder.castView(view, R.id.tv_number3, "field 'tvNumber3'");
  }

  /**
   * Clears exactly the seven fields that bind assigned, in the same order.
   */
  @Override public void unbind(T target) {
    target.tvLeiji = null;
    target.tvYiji = null;
    target.tvErji = null;
    target.tvSanji = null;
    target.tvNumber1 = null;
    target.tvNumber2 = null;
    target.tvNumber3 = null;
  }
}

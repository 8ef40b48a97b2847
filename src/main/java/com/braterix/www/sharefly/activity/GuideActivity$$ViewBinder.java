/*
 * Wires the guide screen's views onto its fields. bind looks up the pager and the agree button in
 * the source, casts and stores them, and sends debounced clicks on the button to onBtnAgree.
 * unbind nulls both fields so the activity stops holding the views.
 */
package com.braterix.www.sharefly.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.shandao.www.sharefly.activity.R;

public class GuideActivity$$ViewBinder<T extends GuideActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_guide, "field 'vpGuide'");
    target.vpGuide = finder.castView(view, R.id.vp_guide, "field 'vpGuide'");
    view = finder.findRequiredView(source, R.id.btn_agree, "field 'btnAgree' and method 'onBtnAgree'");
    target.btnAgree = finder.castView(view, R.id.btn_agree, "field 'btnAgree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnAgree(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.vpGuide = null;
    target.btnAgree = null;
  }
}

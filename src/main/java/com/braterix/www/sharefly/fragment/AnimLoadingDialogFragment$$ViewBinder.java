/*
 * Connects AnimLoadingDialogFragment's ivAnim field to the required iv_anim view when ButterKnife
 * binds the fragment, and sets the field back to null on unbind so the fragment keeps no view
 * after teardown.
 */
package com.braterix.www.sharefly.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.shandao.www.sharefly.activity.R;

public class AnimLoadingDialogFragment$$ViewBinder<T extends AnimLoadingDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_anim, "field 'ivAnim'");
    target.ivAnim = finder.castView(view, R.id.iv_anim, "field 'ivAnim'");
  }

  @Override public void unbind(T target) {
    target.ivAnim = null;
  }
}

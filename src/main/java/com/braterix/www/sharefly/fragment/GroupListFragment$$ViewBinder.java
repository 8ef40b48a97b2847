/*
 * Binds GroupListFragment's grouplist field to the required grouplist RecyclerView of the bound
 * layout, which fails if the view is absent, and sets the field back to null on unbind.
 */
package com.braterix.www.sharefly.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.shandao.www.sharefly.activity.R;

public class GroupListFragment$$ViewBinder<T extends GroupListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grouplist, "field 'grouplist'");
    target.grouplist = finder.castView(view, R.id.grouplist, "field 'grouplist'");
  }

  @Override public void unbind(T target) {
    target.grouplist = null;
  }
}

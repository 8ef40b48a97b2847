/*
 * Binds GroupMemberListFragment to its layout: the grouplist RecyclerView goes into the field, and
 * three required views get click handlers. iv_close_hotspot calls click_closeGroup, iv_chat calls
 * click_invite, and tv_click_area calls click_container. Each listener is a
 * DebouncingOnClickListener, which ignores clicks that follow too quickly after one just handled.
 * Unbind clears only the field.
 */
package com.braterix.www.sharefly.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.shandao.www.sharefly.activity.R;

public class GroupMemberListFragment$$ViewBinder<T extends GroupMemberListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grouplist, "field 'grouplist'");
    target.grouplist = finder.castView(view, R.id.grouplist, "field 'grouplist'");
    view = finder.findRequiredView(source, R.id.iv_close_hotspot, "method 'click_closeGroup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_closeGroup();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_chat, "method 'click_invite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_invite();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_click_area, "method 'click_container'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_container();
      }
    });
  }

  @Override public void unbind(T target) {
    target.grouplist = null;
  }
}

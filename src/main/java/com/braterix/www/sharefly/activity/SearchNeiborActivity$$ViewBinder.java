/*
 * Binds ten views of the neighbor-search screen onto fields of the target activity. bind finds
 * each required view by id, casts it to the field's type and stores it. Two of these views also
 * get debounced click listeners that call createGroup and click_nextSetp. unbind clears every
 * field so the activity drops its view references.
 */
package com.braterix.www.sharefly.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.shandao.www.sharefly.activity.R;

public class SearchNeiborActivity$$ViewBinder<T extends SearchNeiborActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView fails when an id is absent from the layout, so the layout must contain every
   * id below. The quoted text only names the field or method in that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rtv_neibor, "field 'rtvNeibor'");
    target.rtvNeibor = finder.castView(view, R.id.rtv_neibor, "field 'rtvNeibor'");
    view = finder.findRequiredView(source, R.id.rl_search_plate, "field 'rlSearchPlate'");
    target.rlSearchPlate = finder.castView(view, R.id.rl_search_plate, "field 'rlSearchPlate'");
    view = finder.findRequiredView(source, R.id.tpv_progress, "field 'tpvProgress'");
    target.tpvProgress = finder.castView(view, R.id.tpv_progress, "field 'tpvProgress'");
    view = finder.findRequiredView(source, R.id.civ_icon, "field 'civIcon'");
    target.civIcon = finder.castView(view, R.id.civ_icon, "field 'civIcon'");
    view = finder.findRequiredView(source, R.id.tv_create_state, "field 'tvCreateState'");
    target.tvCreateState = finder.castView(view, R.id.tv_create_state, "field 'tvCreateState'");
    view = finder.findRequiredView(source, R.id.dialog, "field 'dialog'");
    target.dialog = finder.castView(view, R.id.dialog, "field 'dialog'");
    view = finder.findRequiredView(source, R.id.btn_create_group, "field 'btnCreateGroup' and method 'createGroup'");
    target.btnCreateGroup = finder.castView(view, R.id.btn_create_group, "field 'btnCreateGroup'");
    // The listener goes on the view found just above. The tapped view is not passed on, because
    // createGroup takes no argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.createGroup();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_invite_friends, "field 'btnInviteFriends'");
    target.btnInviteFriends = finder.castView(view, R.id.btn_invite_friends, "field 'btnInviteFriends'");
    view = finder.findRequiredView(source, R.id.nextstep, "field 'nextstep' and method 'click_nextSetp'");
    target.nextstep = finder.castView(view, R.id.nextstep, "field 'nextstep'");
    // Same pattern for the next-step view, which calls click_nextSetp.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click_nextSetp();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tip_title, "field 'tvTipTitle'");
    target.tvTipTitle = finder.castView(view, R.id.tv_tip_title, "field 'tvTipTitle'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.rtvNeibor = null;
    target.rlSearchPlate = null;
    target.tpvProgress = null;
    target.civIcon = null;
    target.tvCreateState = null;
    target.dialog = null;
    target.btnCreateGroup = null;
    target.btnInviteFriends = null;
    target.nextstep = null;
    target.tvTipTitle = null;
  }
}

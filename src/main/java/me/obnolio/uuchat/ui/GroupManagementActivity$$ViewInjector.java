/*
 * Binds GroupManagementActivity's member grid field to the view with id member_grid, and clears
 * that field again on reset.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import me.obnolio.uuchat.R;

// Generated code from Butter Knife. Do not modify!
public class GroupManagementActivity$$ViewInjector {
  /**
   * findRequiredView requires the view to exist in source and names the field in its description.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.GroupManagementActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.member_grid, "field 'mMemberGrid'");
    target.mMemberGrid = (GridViewWithHeaderAndFooter) view;
  }

  public static void reset(me.obnolio.uuchat.ui.GroupManagementActivity target) {
    target.mMemberGrid = null;
  }
}

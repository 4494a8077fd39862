/*
 * Binds the member grid from the layout into the activity's mMemberGridView field for Butter
 * Knife, failing if R.id.member_grid is missing, and clears that field on reset.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import me.obnolio.uuchat.R;

public class GroupMemberActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GroupMemberActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.member_grid, "field 'mMemberGridView'");
    target.mMemberGridView = (GridViewWithHeaderAndFooter) view;
  }

  public static void reset(GroupMemberActivity target) {
    target.mMemberGridView = null;
  }
}

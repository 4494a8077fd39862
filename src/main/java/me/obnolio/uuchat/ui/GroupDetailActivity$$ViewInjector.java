/*
 * Binds the member_grid view into GroupDetailActivity.mMemberGridView and clears that field on
 * reset. The field name is passed so findRequiredView can name it when the view is absent.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

public class GroupDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.GroupDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, me.obnolio.uuchat.R.id.member_grid, "field 'mMemberGridView'");
    target.mMemberGridView = (in.srain.cube.views.GridViewWithHeaderAndFooter) view;
  }

  public static void reset(me.obnolio.uuchat.ui.GroupDetailActivity target) {
    target.mMemberGridView = null;
  }
}

/*
 * Finds the section title text view by ID and stores it in a FriendsAdapter.TitleHolder's name
 * field, and reset sets that field back to null.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

public class FriendsAdapter$TitleHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.adapter.FriendsAdapter.TitleHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, me.obnolio.uuchat.R.id.row_title, "field 'name'");
    target.name = (android.widget.TextView) view;
  }

  public static void reset(me.obnolio.uuchat.ui.adapter.FriendsAdapter.TitleHolder target) {
    target.name = null;
  }
}

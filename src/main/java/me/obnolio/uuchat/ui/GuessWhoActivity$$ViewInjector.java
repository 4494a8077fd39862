/*
 * Binds GuessWhoActivity's three view fields by looking each id up in the given source through
 * ButterKnife's Finder, and clears them again in reset. findRequiredView is used, so a layout
 * lacking any of these ids fails at inject time, naming the field.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.HorizontalListView;

public class GuessWhoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GuessWhoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = (TextView) view;
    view = finder.findRequiredView(source, R.id.picked_list, "field 'mPickedListView'");
    target.mPickedListView = (HorizontalListView) view;
    view = finder.findRequiredView(source, R.id.friend_list, "field 'mFriendListView'");
    target.mFriendListView = (ListView) view;
  }

  /**
   * Nulls the bound fields so the activity no longer holds the views after unbinding.
   */
  public static void reset(GuessWhoActivity target) {
    target.mEmptyView = null;
    target.mPickedListView = null;
    target.mFriendListView = null;
  }
}

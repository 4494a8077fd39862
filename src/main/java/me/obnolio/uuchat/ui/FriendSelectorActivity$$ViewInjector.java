/*
 * Binds FriendSelectorActivity's two list fields by looking up required views by id in the source
 * and casting them. reset nulls both fields again.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.HorizontalListView;

public class FriendSelectorActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FriendSelectorActivity target, Object source) {
    View view;
    // The description string is reported if the id is missing; the cast requires that the view
    // really is a HorizontalListView.
    view = finder.findRequiredView(source, R.id.selected_list, "field 'mSelectedList'");
    target.mSelectedList = (HorizontalListView) view;
    view = finder.findRequiredView(source, R.id.friend_list, "field 'mFriendList'");
    target.mFriendList = (ListView) view;
  }

  public static void reset(FriendSelectorActivity target) {
    target.mSelectedList = null;
    target.mFriendList = null;
  }
}

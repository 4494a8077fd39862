/*
 * Binds FriendSelectorActivity1's two list views by id through ButterKnife.Finder, which requires
 * each view to exist and uses the string to name the missing field. reset nulls both fields.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.HorizontalListView;

public class FriendSelectorActivity1$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FriendSelectorActivity1 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.selected_list_view, "field 'mSelectedListView'");
    target.mSelectedListView = (HorizontalListView) view;
    view = finder.findRequiredView(source, R.id.friend_list_view, "field 'mFriendListView'");
    target.mFriendListView = (ListView) view;
  }

  public static void reset(FriendSelectorActivity1 target) {
    target.mSelectedListView = null;
    target.mFriendListView = null;
  }
}

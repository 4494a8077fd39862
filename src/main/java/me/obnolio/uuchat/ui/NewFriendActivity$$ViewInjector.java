/*
 * Finds the required friend_list view in the source, assigns it to NewFriendActivity.mFriendList,
 * and reset clears that field again.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class NewFriendActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NewFriendActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friend_list, "field 'mFriendList'");
    target.mFriendList = (ListView) view;
  }

  public static void reset(NewFriendActivity target) {
    target.mFriendList = null;
  }
}

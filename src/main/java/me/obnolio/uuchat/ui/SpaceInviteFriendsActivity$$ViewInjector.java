/*
 * Binds the list strip, friend list and text view of SpaceInviteFriendsActivity by resource id
 * into its fields through findRequiredView, whose message names the field when a view is missing.
 */
package me.obnolio.uuchat.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class SpaceInviteFriendsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.SpaceInviteFriendsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.selected_list_view, "field 'mSelectedListView'");
    target.mSelectedListView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.friend_list, "field 'mFriendList'");
    target.mFriendList = (ListView) view;
    view = finder.findRequiredView(source, R.id.to_user_txt, "field 'mToUserTv'");
    target.mToUserTv = (TextView) view;
  }

  /**
   * Nulls the same three fields so the activity holds no view references afterwards.
   */
  public static void reset(me.obnolio.uuchat.ui.SpaceInviteFriendsActivity target) {
    target.mSelectedListView = null;
    target.mFriendList = null;
    target.mToUserTv = null;
  }
}

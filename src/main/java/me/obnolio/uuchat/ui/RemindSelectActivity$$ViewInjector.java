/*
 * Binds the three views named by RemindSelectActivity's annotated fields. inject looks up each id
 * in source through the finder and casts the view to the field's type. reset sets the same fields
 * back to null.
 */
package me.obnolio.uuchat.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

@SuppressWarnings("unchecked")
public class RemindSelectActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final RemindSelectActivity target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is missing from source.
    view = finder.findRequiredView(source, R.id.selected_list_view, "field 'mSelectedListView'");
    target.mSelectedListView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.friend_list, "field 'mFriendList'");
    target.mFriendList = (ListView) view;
    view = finder.findRequiredView(source, R.id.to_user_txt, "field 'mToUserTv'");
    target.mToUserTv = (TextView) view;
  }

  public static void reset(RemindSelectActivity target) {
    target.mSelectedListView = null;
    target.mFriendList = null;
    target.mToUserTv = null;
  }
}

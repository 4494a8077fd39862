/*
 * Binds the picker activity's three view fields to their layout views by id, and clears them again
 * on reset.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.HorizontalListView;

/**
 * Class that handles field-view binding for {@link FriendPickerActivity}
 */
public class FriendPickerActivity$$ViewInjector {

  /**
   * Each lookup uses findRequiredView, so a missing id fails with the field name in the message
   * before the cast runs.
   */
  public static void inject(ButterKnife.Finder finder, final FriendPickerActivity target,
      Object source) {
    View view;

    view = finder.findRequiredView(source, R.id.empty_view,
        "field 'mEmptyView'");
    target.mEmptyView = (TextView) view;

    view = finder.findRequiredView(source, R.id.picked_list,
        "field 'mPickedListView'");
    target.mPickedListView = (HorizontalListView) view;

    view = finder.findRequiredView(source, R.id.friend_list,
        "field 'mFriendListView'");
    target.mFriendListView = (ListView) view;
  }

  /**
   * Nulls every bound field so the views are no longer referenced from the activity.
   */
  public static void reset(FriendPickerActivity target) {
    target.mEmptyView = null;
    target.mPickedListView = null;
    target.mFriendListView = null;
  }
}

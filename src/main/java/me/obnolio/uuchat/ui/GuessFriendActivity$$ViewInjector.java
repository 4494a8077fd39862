/*
 * Binds GuessFriendActivity's avatar and list fields to their layout views, and clears them again.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class GuessFriendActivity$$ViewInjector {
  /**
   * Both views are required; a missing id fails with the quoted field name.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.GuessFriendActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_img, "field 'mAvatarImage'");
    target.mAvatarImage = (CircularImageView) view;
    view = finder.findRequiredView(source, R.id.friend_list, "field 'mFriendList'");
    target.mFriendList = (ListView) view;
  }

  /**
   * Nulls both references.
   */
  public static void reset(me.obnolio.uuchat.ui.GuessFriendActivity target) {
    target.mAvatarImage = null;
    target.mFriendList = null;
  }
}

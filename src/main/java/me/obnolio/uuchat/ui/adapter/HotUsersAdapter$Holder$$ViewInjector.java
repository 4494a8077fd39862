/*
 * Binds and clears the four view fields of HotUsersAdapter.Holder. inject looks each id up in the
 * source through the ButterKnife finder and casts the view to the field's type; the field
 * description is used in the error raised when an id is missing. reset nulls every field so the
 * holder stops referencing the views.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class HotUsersAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.adapter.HotUsersAdapter.Holder target, Object source) {
    View view;
    // findRequiredView fails with that description instead of returning null, so the layout must
    // contain all four ids.
    view = finder.findRequiredView(source, R.id.friend_item, "field 'friendItem'");
    target.friendItem = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'avatarImage'");
    target.avatarImage = (CircularImageView) view;
    view = finder.findRequiredView(source, R.id.name_txt, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.hot_user_txt, "field 'newFriendTxt'");
    target.newFriendTxt = (TextView) view;
  }

  /**
   * Clears the same four fields inject sets.
   */
  public static void reset(me.obnolio.uuchat.ui.adapter.HotUsersAdapter.Holder target) {
    target.friendItem = null;
    target.avatarImage = null;
    target.name = null;
    target.newFriendTxt = null;
  }
}

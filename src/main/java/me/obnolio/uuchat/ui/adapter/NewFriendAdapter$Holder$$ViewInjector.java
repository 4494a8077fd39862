/*
 * Binds the four view fields of a NewFriendAdapter.Holder. inject finds each required id under
 * source and casts it to the field's type, and reset clears the fields to null. Every id must
 * exist in the row layout, and the quoted field name labels the lookup that fails.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class NewFriendAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NewFriendAdapter.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friend_item, "field 'friendItem'");
    target.friendItem = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'avatarImage'");
    target.avatarImage = (CircularImageView) view;
    view = finder.findRequiredView(source, R.id.name_txt, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.new_friend_txt, "field 'newFriendTxt'");
    target.newFriendTxt = (TextView) view;
  }

  public static void reset(NewFriendAdapter.Holder target) {
    target.friendItem = null;
    target.avatarImage = null;
    target.name = null;
    target.newFriendTxt = null;
  }
}

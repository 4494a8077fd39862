/*
 * Binds the five view fields of an InviterAdapter.Holder. inject finds each required view by id
 * under the given source and casts it to the field's type, and reset sets every field back to
 * null. inject must run before the holder's fields are read. A missing id fails the lookup, and
 * the quoted field name labels that failure.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class InviterAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviterAdapter.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_item, "field 'friendItem'");
    target.friendItem = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'avatarImage'");
    target.avatarImage = (CircularImageView) view;
    view = finder.findRequiredView(source, R.id.name_txt, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.from_txt, "field 'from'");
    target.from = (TextView) view;
    view = finder.findRequiredView(source, R.id.new_friend_txt, "field 'newFriendTxt'");
    target.newFriendTxt = (TextView) view;
  }

  public static void reset(InviterAdapter.Holder target) {
    target.friendItem = null;
    target.avatarImage = null;
    target.name = null;
    target.from = null;
    target.newFriendTxt = null;
  }
}

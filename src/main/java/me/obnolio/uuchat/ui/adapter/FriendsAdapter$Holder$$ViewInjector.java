/*
 * Connects a FriendsAdapter.Holder to its row view: inject finds the avatar and name views by ID
 * and casts them into the holder's two fields, and reset sets both back to null.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

public class FriendsAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.adapter.FriendsAdapter.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, me.obnolio.uuchat.R.id.space_img, "field 'avatarImage'");
    target.avatarImage = (me.obnolio.uuchat.ui.widget.CircularImageView) view;
    view = finder.findRequiredView(source, me.obnolio.uuchat.R.id.name_txt, "field 'name'");
    target.name = (android.widget.TextView) view;
  }

  public static void reset(me.obnolio.uuchat.ui.adapter.FriendsAdapter.Holder target) {
    target.avatarImage = null;
    target.name = null;
  }
}

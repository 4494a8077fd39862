/*
 * Binds a PhoneAddressAdapter row holder's four fields to the contact_item views, and can clear
 * them again. inject casts each required view found in the source to its field type, failing with
 * the quoted field name when an id is missing. reset nulls every field.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class PhoneAddressAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PhoneAddressAdapter.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_item, "field 'friendItem'");
    target.friendItem = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'avatarImage'");
    target.avatarImage = (CircularImageView) view;
    view = finder.findRequiredView(source, R.id.name_txt, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.req_friend_txt, "field 'reqFriendTxt'");
    target.reqFriendTxt = (TextView) view;
  }

  public static void reset(PhoneAddressAdapter.Holder target) {
    target.friendItem = null;
    target.avatarImage = null;
    target.name = null;
    target.reqFriendTxt = null;
  }
}

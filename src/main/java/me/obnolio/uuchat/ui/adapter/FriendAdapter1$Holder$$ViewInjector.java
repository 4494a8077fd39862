/*
 * Binds each view of a FriendAdapter1.Holder from a source view and clears those bindings again:
 * inject looks up seven views by resource ID through the finder and casts each one to the widget
 * type of its field, and reset sets the same seven fields back to null.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

public class FriendAdapter1$Holder$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView with the field name as a label. A cast fails if the
   * layout holds a different widget type under that ID.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.adapter.FriendAdapter1.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, me.obnolio.uuchat.R.id.friend_item, "field 'friendItem'");
    target.friendItem = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, me.obnolio.uuchat.R.id.friend_chk, "field 'friendChk'");
    target.friendChk = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, me.obnolio.uuchat.R.id.space_img, "field 'avatarImage'");
    target.avatarImage = (me.obnolio.uuchat.ui.widget.CircularImageView) view;
    view = finder.findRequiredView(source, me.obnolio.uuchat.R.id.name_txt, "field 'name'");
    target.name = (android.widget.TextView) view;
    view = finder.findRequiredView(source, me.obnolio.uuchat.R.id.contact_head, "field 'roundImage'");
    target.roundImage = (me.obnolio.uuchat.ui.widget.RoundProgressBar) view;
    view = finder.findRequiredView(source, me.obnolio.uuchat.R.id.contact_layout, "field 'roundLayout'");
    target.roundLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, me.obnolio.uuchat.R.id.contact_head_tv, "field 'headName'");
    target.headName = (android.widget.TextView) view;
  }

  /**
   * Clears every field that inject sets, so the holder stops referring to the row's views.
   */
  public static void reset(me.obnolio.uuchat.ui.adapter.FriendAdapter1.Holder target) {
    target.friendItem = null;
    target.friendChk = null;
    target.avatarImage = null;
    target.name = null;
    target.roundImage = null;
    target.roundLayout = null;
    target.headName = null;
  }
}

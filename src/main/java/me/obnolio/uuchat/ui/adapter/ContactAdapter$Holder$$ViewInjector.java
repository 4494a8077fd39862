/*
 * Connects each view of a contact row to a field of ContactAdapter.Holder, and clears those fields
 * again. inject looks up each view by resource id through the finder, passes the quoted field name
 * for the finder's error if that view is missing, and casts the view to the field's type. reset
 * sets every field back to null.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.ui.widget.RoundProgressBar;

public class ContactAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ContactAdapter.Holder target, Object source) {
    View view;
    // Each lookup is required, and the lookups run in order, so a layout that lacks one id stops
    // injection at that view and leaves the later fields unset.
    view = finder.findRequiredView(source, R.id.contact_item, "field 'friendItem'");
    target.friendItem = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'avatarImage'");
    target.avatarImage = (CircularImageView) view;
    view = finder.findRequiredView(source, R.id.contact_head, "field 'roundImage'");
    target.roundImage = (RoundProgressBar) view;
    view = finder.findRequiredView(source, R.id.contact_layout, "field 'roundLayout'");
    target.roundLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.contact_head_tv, "field 'headName'");
    target.headName = (TextView) view;
    view = finder.findRequiredView(source, R.id.name_txt, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.from_txt, "field 'from'");
    target.from = (TextView) view;
  }

  public static void reset(ContactAdapter.Holder target) {
    target.friendItem = null;
    target.avatarImage = null;
    target.roundImage = null;
    target.roundLayout = null;
    target.headName = null;
    target.name = null;
    target.from = null;
  }
}

/*
 * Puts the view with id inviter_list from the source into InviterActivity's list field, which
 * findRequiredView requires to exist, and empties that field again in reset.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class InviterActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviterActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.inviter_list, "field 'mInviterList'");
    target.mInviterList = (ListView) view;
  }

  public static void reset(InviterActivity target) {
    target.mInviterList = null;
  }
}

/*
 * Binds the fragment's list view from its layout by the status_list id, and clears that reference
 * again on reset.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.maxwin.view.XListView;

public class TreeHoleFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.fragment.TreeHoleFragment target, Object source) {
    View view;
    // findRequiredView fails if the id is missing; the text names the field in that failure
    // message.
    view = finder.findRequiredView(source, R.id.status_list, "field 'mStatusList'");
    target.mStatusList = (XListView) view;
  }

  public static void reset(me.obnolio.uuchat.ui.fragment.TreeHoleFragment target) {
    target.mStatusList = null;
  }
}

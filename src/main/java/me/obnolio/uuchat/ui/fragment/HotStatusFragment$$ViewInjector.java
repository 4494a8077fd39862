/*
 * Binds the view with id status_list into the fragment's mStatusList field as an XListView,
 * failing if it is missing, and reset sets that field back to null.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class HotStatusFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.fragment.HotStatusFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_list, "field 'mStatusList'");
    target.mStatusList = (me.maxwin.view.XListView) view;
  }

  public static void reset(me.obnolio.uuchat.ui.fragment.HotStatusFragment target) {
    target.mStatusList = null;
  }
}

/*
 * Binds the fragment's status list: inject finds the required view with id status_list in the
 * source and casts it to XListView into mStatusList, and reset sets that field back to null.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.maxwin.view.XListView;

public class FavoratesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.fragment.FavoratesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_list, "field 'mStatusList'");
    target.mStatusList = (XListView) view;
  }

  public static void reset(me.obnolio.uuchat.ui.fragment.FavoratesFragment target) {
    target.mStatusList = null;
  }
}

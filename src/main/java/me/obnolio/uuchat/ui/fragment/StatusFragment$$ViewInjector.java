/*
 * inject finds the view with id status_list in the source, casts it to XListView and stores it in
 * the fragment's mStatusList; reset clears that field.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class StatusFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.fragment.StatusFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_list, "field 'mStatusList'");
    target.mStatusList = (me.maxwin.view.XListView) view;
  }

  public static void reset(me.obnolio.uuchat.ui.fragment.StatusFragment target) {
    target.mStatusList = null;
  }
}

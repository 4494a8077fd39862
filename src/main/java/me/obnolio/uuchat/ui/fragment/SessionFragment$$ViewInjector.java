/*
 * Binds the required session_grid view to SessionFragment.mSessionGrid as a GridView and
 * empty_layout to mEmptyView as a LinearLayout, and reset sets both fields back to null.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class SessionFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SessionFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.session_grid, "field 'mSessionGrid'");
    target.mSessionGrid = (GridView) view;
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mEmptyView = (LinearLayout) view;
  }

  public static void reset(SessionFragment target) {
    target.mSessionGrid = null;
    target.mEmptyView = null;
  }
}

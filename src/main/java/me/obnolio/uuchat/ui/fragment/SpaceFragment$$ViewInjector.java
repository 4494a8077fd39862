/*
 * Binds SpaceFragment's grid view. inject finds the required pull_refresh_grid view in the source
 * through the ButterKnife finder and stores it in mSpaceList; reset sets that field back to null.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.pullTorefresh.PullToRefreshGridView;

public class SpaceFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SpaceFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pull_refresh_grid, "field 'mSpaceList'");
    target.mSpaceList = (PullToRefreshGridView) view;
  }

  public static void reset(SpaceFragment target) {
    target.mSpaceList = null;
  }
}

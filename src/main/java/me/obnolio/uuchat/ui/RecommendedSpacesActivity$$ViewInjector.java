/*
 * Binds the grid view of RecommendedSpacesActivity into mSpacelist by id, failing if it is
 * missing; reset clears that reference.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class RecommendedSpacesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, RecommendedSpacesActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_space_list, "field 'mSpacelist'");
    target.mSpacelist = (GridView) view;
  }
  public static void reset(RecommendedSpacesActivity target) {
    target.mSpacelist = null;
  }
}

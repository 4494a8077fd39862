/*
 * Binds mSpacelist to the XListView with id search_space_list in source, failing through
 * findRequiredView if it is absent; reset clears the field.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.maxwin.view.XListView;

@SuppressWarnings("unchecked")
public class SearchSpacesActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final SearchSpacesActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_space_list, "field 'mSpacelist'");
    target.mSpacelist = (XListView) view;
  }

  public static void reset(SearchSpacesActivity target) {
    target.mSpacelist = null;
  }
}

/*
 * Binds mUserList to the XListView with id user_list in source, failing through findRequiredView
 * if it is absent; reset clears the field.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.maxwin.view.XListView;

@SuppressWarnings("unchecked")
public class SearchResultsActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final SearchResultsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_list, "field 'mUserList'");
    target.mUserList = (XListView) view;
  }

  public static void reset(SearchResultsActivity target) {
    target.mUserList = null;
  }
}

/*
 * Binds HomeFragment's two views: inject looks up each id in source through the finder, which
 * requires the view to be present, and casts it into its field; reset sets both fields back to
 * null.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class HomeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HomeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_list, "field 'mCardList'");
    target.mCardList = (ListView) view;
    view = finder.findRequiredView(source, R.id.empty_tv, "field 'mEmptyTv'");
    target.mEmptyTv = (TextView) view;
  }

  public static void reset(HomeFragment target) {
    target.mCardList = null;
    target.mEmptyTv = null;
  }
}

/*
 * Binds the layout's list view into TagSelectActivity.mTagsList by id; reset sets it back to null.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class TagSelectActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TagSelectActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mTagsList'");
    target.mTagsList = (ListView) view;
  }
  public static void reset(TagSelectActivity target) {
    target.mTagsList = null;
  }
}

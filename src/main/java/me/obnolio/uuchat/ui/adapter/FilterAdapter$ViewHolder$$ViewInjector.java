/*
 * Binds the three FilterAdapter ViewHolder fields to the filter item's image, name and focus-mark
 * views by id; reset clears all three to null.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class FilterAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup throws if its id is missing from source, and the image view must be a
   * RoundedImageView or the cast fails.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.adapter.FilterAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filter_iv, "field 'image'");
    target.image = (me.obnolio.uuchat.ui.widget.RoundedImageView) view;
    view = finder.findRequiredView(source, R.id.filter_name_tv, "field 'mTv'");
    target.mTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.focused_mark, "field 'mFocuse'");
    target.mFocuse = (android.widget.TextView) view;
  }

  public static void reset(me.obnolio.uuchat.ui.adapter.FilterAdapter.ViewHolder target) {
    target.image = null;
    target.mTv = null;
    target.mFocuse = null;
  }
}

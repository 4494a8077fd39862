/*
 * Binds the photos_lv view to mPhotosLv on inject and clears that field on reset.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.maxwin.view.XListView;

public class GroupSpacePhotosActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GroupSpacePhotosActivity target, Object source) {
    View view;
    // Fails with the given field name if the layout has no photos_lv.
    view = finder.findRequiredView(source, R.id.photos_lv, "field 'mPhotosLv'");
    target.mPhotosLv = (XListView) view;
  }

  public static void reset(GroupSpacePhotosActivity target) {
    target.mPhotosLv = null;
  }
}

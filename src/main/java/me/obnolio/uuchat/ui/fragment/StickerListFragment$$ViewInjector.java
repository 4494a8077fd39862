/*
 * Binds StickerListFragment's grid. inject finds the required sticker_grid view in the source
 * through the ButterKnife finder and assigns it to mGridView; reset sets that field to null.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class StickerListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StickerListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sticker_grid, "field 'mGridView'");
    target.mGridView = (GridView) view;
  }

  public static void reset(StickerListFragment target) {
    target.mGridView = null;
  }
}

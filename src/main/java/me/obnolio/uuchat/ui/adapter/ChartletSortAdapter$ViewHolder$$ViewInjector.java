/*
 * Binds a ChartletSortAdapter.ViewHolder to its item layout. inject looks up the image, focus-mark
 * and name views by id through the given finder and casts each onto the holder's fields. reset
 * nulls the same three fields so the holder drops its view references.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.DynamicImageView;

public class ChartletSortAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChartletSortAdapter.ViewHolder target, Object source) {
    View view;
    // The string names the target field, so the finder's message can say which field's id was not
    // found in source.
    view = finder.findRequiredView(source, R.id.dynamic_iv, "field 'stickerImage'");
    target.stickerImage = (DynamicImageView) view;
    view = finder.findRequiredView(source, R.id.focused_mark, "field 'focusedMark'");
    target.focusedMark = (TextView) view;
    view = finder.findRequiredView(source, R.id.sticker_name_tv, "field 'stickerName'");
    target.stickerName = (TextView) view;
  }

  public static void reset(ChartletSortAdapter.ViewHolder target) {
    target.stickerImage = null;
    target.focusedMark = null;
    target.stickerName = null;
  }
}

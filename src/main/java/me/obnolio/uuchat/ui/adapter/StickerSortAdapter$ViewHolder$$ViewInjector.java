/*
 * Copies the three sticker row views, found by id in the source, into the matching fields of a
 * StickerSortAdapter.ViewHolder, and reset sets them back to null.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.DynamicImageView;

public class StickerSortAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StickerSortAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails with this field description when the id is not in the source, so a
    // layout lacking any of the three ids stops binding here.
    view = finder.findRequiredView(source, R.id.dynamic_iv, "field 'stickerImage'");
    target.stickerImage = (DynamicImageView) view;
    view = finder.findRequiredView(source, R.id.focused_mark, "field 'focusedMark'");
    target.focusedMark = (TextView) view;
    view = finder.findRequiredView(source, R.id.sticker_name_tv, "field 'stickerName'");
    target.stickerName = (TextView) view;
  }

  public static void reset(StickerSortAdapter.ViewHolder target) {
    target.stickerImage = null;
    target.focusedMark = null;
    target.stickerName = null;
  }
}

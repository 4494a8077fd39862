/*
 * Binds StatusRemindActivity's four views by id. inject looks up each required view through the
 * Finder and casts it into the matching field. reset sets those same fields back to null.
 */
package me.obnolio.uuchat.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class StatusRemindActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StatusRemindActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.selected_list_view, "field 'mSelectedListView'");
    target.mSelectedListView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.sticker_layout, "field 'mLayout'");
    target.mLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.remind_layout, "field 'mRemindLayout'");
    target.mRemindLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.status_img, "field 'mImageView'");
    target.mImageView = (ImageView) view;
  }

  /**
   * Clears the references inject set, so the activity no longer holds these views.
   */
  public static void reset(StatusRemindActivity target) {
    target.mSelectedListView = null;
    target.mLayout = null;
    target.mRemindLayout = null;
    target.mImageView = null;
  }
}

/*
 * Binds the photo_view and save_iv views of a PhotoViewerActivity to its fields and routes clicks
 * on save_iv to target.onClick. findRequiredView throws if either view is missing. The debouncing
 * listener ignores further clicks until the handled one is reset on the main thread, so a quick
 * double tap saves once. reset nulls both fields.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.PhotoViewerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo_view, "field 'mPhotoView'");
    target.mPhotoView = (PhotoView) view;
    view = finder.findRequiredView(source, R.id.save_iv, "field 'mSaveIv' and method 'onClick'");
    target.mSaveIv = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(me.obnolio.uuchat.ui.PhotoViewerActivity target) {
    target.mPhotoView = null;
    target.mSaveIv = null;
  }
}

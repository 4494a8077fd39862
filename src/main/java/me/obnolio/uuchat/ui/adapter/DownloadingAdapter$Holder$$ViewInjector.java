/*
 * Binds the views of one DownloadingAdapter download row to the Holder's fields by resource id,
 * and clears them again. inject looks up each view in source through the ButterKnife finder and
 * casts it to the field's widget type. reset sets the same eleven fields back to null.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class DownloadingAdapter$Holder$$ViewInjector {
  /**
   * findRequiredView throws if an id is absent from source, so the row layout must contain all
   * eleven ids. A view of the wrong widget type fails at its cast with ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.adapter.DownloadingAdapter.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.download_pic, "field 'bgPic'");
    target.bgPic = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.download_name, "field 'name'");
    target.name = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.download_ep, "field 'ep'");
    target.ep = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.download_size, "field 'size'");
    target.size = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.downloader_list_progressbar, "field 'progressBar'");
    target.progressBar = (android.widget.ProgressBar) view;
    view = finder.findRequiredView(source, R.id.download_progress_tv, "field 'progress'");
    target.progress = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.continue_bt, "field 'continueBt'");
    target.continueBt = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.puase_bt, "field 'puase'");
    target.puase = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.error_bt, "field 'error'");
    target.error = (android.widget.Button) view;
    // The open_bt view is stored in the field named delete, which the adapter shows once a
    // download reaches status 4.
    view = finder.findRequiredView(source, R.id.open_bt, "field 'delete'");
    target.delete = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.waiting_bt, "field 'wait'");
    target.wait = (android.widget.Button) view;
  }

  /**
   * After reset the holder no longer references the row's views, and reading any of these fields
   * yields null.
   */
  public static void reset(me.obnolio.uuchat.ui.adapter.DownloadingAdapter.Holder target) {
    target.bgPic = null;
    target.name = null;
    target.ep = null;
    target.size = null;
    target.progressBar = null;
    target.progress = null;
    target.continueBt = null;
    target.puase = null;
    target.error = null;
    target.delete = null;
    target.wait = null;
  }
}

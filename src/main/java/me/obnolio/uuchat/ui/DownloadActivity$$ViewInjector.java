/*
 * Looks up DownloadActivity's three buttons by id through the ButterKnife Finder and stores them
 * in its fields; reset sets them back to null. No listeners are added here, because initView sets
 * the activity as click listener and needs these fields already set.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class DownloadActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, DownloadActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.up_btn, "field 'mUpBtn'");
    target.mUpBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.down_btn, "field 'mDownBtn'");
    target.mDownBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'mCancelBtn'");
    target.mCancelBtn = (Button) view;
  }

  public static void reset(DownloadActivity target) {
    target.mUpBtn = null;
    target.mDownBtn = null;
    target.mCancelBtn = null;
  }
}

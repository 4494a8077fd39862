/*
 * Binds SpacePrivacyActivity's two check-mark image views and sends clicks on the public and
 * private rows to its onViewClick, through butterknife's debouncing listener. reset clears only
 * the two image fields, and the click listeners stay attached to their row views.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class SpacePrivacyActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SpacePrivacyActivity target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so a layout
    // without these views stops injection here.
    view = finder.findRequiredView(source, R.id.private_chk, "field 'mPrivateChk'");
    target.mPrivateChk = (ImageView) view;
    view = finder.findRequiredView(source, R.id.public_chk, "field 'mPublicChk'");
    target.mPublicChk = (ImageView) view;
    view = finder.findRequiredView(source, R.id.public_layout, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClick(p0);
        }
      });
    // Both rows share one handler, which tells them apart by the clicked view's id.
    view = finder.findRequiredView(source, R.id.private_layout, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClick(p0);
        }
      });
  }

  public static void reset(SpacePrivacyActivity target) {
    target.mPrivateChk = null;
    target.mPublicChk = null;
  }
}

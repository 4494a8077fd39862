/*
 * Binds the two check images of UpdateSpacePrivacyActivity by id and routes clicks on both the
 * public and private rows to onViewClick, passing the clicked view so the activity can switch on
 * its id. Clicks go through debouncing listeners, which ignore rapid repeat taps. The rows are not
 * stored as fields, so reset clears only the two images.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class UpdateSpacePrivacyActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UpdateSpacePrivacyActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.private_chk, "field 'mPrivateChk'");
    target.mPrivateChk = (ImageView) view;
    view = finder.findRequiredView(source, R.id.public_chk, "field 'mPublicChk'");
    target.mPublicChk = (ImageView) view;
    view = finder.findRequiredView(source, R.id.public_layout, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.private_layout, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClick(p0);
        }
      });
  }
  public static void reset(UpdateSpacePrivacyActivity target) {
    target.mPrivateChk = null;
    target.mPublicChk = null;
  }
}

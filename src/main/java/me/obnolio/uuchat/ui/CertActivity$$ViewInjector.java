/*
 * Binds CertActivity's cert and cancel text views by id into its fields; findRequiredView fails
 * with the given description when a view is missing, and reset sets both fields back to null. No
 * listeners are attached here, because CertActivity sets its own click handlers.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class CertActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CertActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cert_tv, "field 'mCertTv'");
    target.mCertTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.cancel_tv, "field 'mCancelTv'");
    target.mCancelTv = (TextView) view;
  }

  public static void reset(CertActivity target) {
    target.mCertTv = null;
    target.mCancelTv = null;
  }
}

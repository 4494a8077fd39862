/*
 * On inject, binds AboutActivity's version text view from the layout, failing if the view is
 * absent; reset sets that field back to null.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class AboutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AboutActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.version_txt, "field 'mVersionTxt'");
    target.mVersionTxt = (TextView) view;
  }

  public static void reset(AboutActivity target) {
    target.mVersionTxt = null;
  }
}

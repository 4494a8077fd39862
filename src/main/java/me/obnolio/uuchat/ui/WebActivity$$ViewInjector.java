/*
 * Binds the WebLayout of the web layout to WebActivity.mWebLayout, failing if it is absent; reset
 * clears it.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.WebLayout;

public class WebActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WebActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_layout, "field 'mWebLayout'");
    target.mWebLayout = (WebLayout) view;
  }

  public static void reset(WebActivity target) {
    target.mWebLayout = null;
  }
}

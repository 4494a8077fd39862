/*
 * Binds NewsFragment's WebLayout field to the required web_layout view in source and clears it
 * again in reset; if the view is missing, findRequiredView fails and reports the field's
 * description.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.WebLayout;

public class NewsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.fragment.NewsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_layout, "field 'mWebLayout'");
    target.mWebLayout = (WebLayout) view;
  }
  public static void reset(me.obnolio.uuchat.ui.fragment.NewsFragment target) {
    target.mWebLayout = null;
  }
}

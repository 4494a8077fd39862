/*
 * Binds the activity's XListView field from its id; reset sets that field back to null.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.maxwin.view.XListView;

public class MyDownloadActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MyDownloadActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_download_list, "field 'listView'");
    target.listView = (XListView) view;
  }

  public static void reset(MyDownloadActivity target) {
    target.listView = null;
  }
}

/*
 * Binds the notification ListView from the layout by id into the activity's field; reset sets that
 * field back to null.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class NotificationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.NotificationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notification_list, "field 'mNotificatioList'");
    target.mNotificatioList = (ListView) view;
  }

  public static void reset(me.obnolio.uuchat.ui.NotificationActivity target) {
    target.mNotificatioList = null;
  }
}

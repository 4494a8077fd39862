/*
 * Binds the notification list of SpaceNotificationActivity by resource id into its field, failing
 * through findRequiredView with the field name, and reset nulls that field.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class SpaceNotificationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.SpaceNotificationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notification_list, "field 'mNotificatioList'");
    target.mNotificatioList = (ListView) view;
  }

  public static void reset(me.obnolio.uuchat.ui.SpaceNotificationActivity target) {
    target.mNotificatioList = null;
  }
}

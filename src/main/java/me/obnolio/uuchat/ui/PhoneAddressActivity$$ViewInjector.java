package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class PhoneAddressActivity$$ViewInjector {
  /**
   * Looks up friend_list in source and assigns it to mContactList; findRequiredView throws if the
   * view is absent.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.PhoneAddressActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friend_list, "field 'mContactList'");
    target.mContactList = (ListView) view;
  }

  public static void reset(me.obnolio.uuchat.ui.PhoneAddressActivity target) {
    // Drops the list reference so it no longer points at an old view.
    target.mContactList = null;
  }
}

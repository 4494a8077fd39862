/*
 * Binds the required party_list view to PartyFragment.mPartyList as an XListView, and reset sets
 * that field back to null.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.maxwin.view.XListView;

public class PartyFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PartyFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.party_list, "field 'mPartyList'");
    target.mPartyList = (XListView) view;
  }

  public static void reset(PartyFragment target) {
    target.mPartyList = null;
  }
}

/*
 * Looks up the row_title view in a section row, casts it to TextView and stores it in
 * ContactAdapter.TitleHolder.name; reset clears that field again.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class ContactAdapter$TitleHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ContactAdapter.TitleHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.row_title, "field 'name'");
    target.name = (TextView) view;
  }

  public static void reset(ContactAdapter.TitleHolder target) {
    target.name = null;
  }
}

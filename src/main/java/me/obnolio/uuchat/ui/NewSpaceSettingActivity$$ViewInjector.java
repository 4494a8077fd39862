/*
 * Binds NewSpaceSettingActivity's two check boxes by id into its fields; findRequiredView fails
 * with the named field if either is absent from the layout, and reset sets both fields back to
 * null.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class NewSpaceSettingActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final me.obnolio.uuchat.ui.NewSpaceSettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchable_check, "field 'mSearchableCheck'");
    target.mSearchableCheck = (android.widget.CheckBox) view;
    view = finder.findRequiredView(source, R.id.need_audit_check, "field 'mAuditCheck'");
    target.mAuditCheck = (android.widget.CheckBox) view;
  }

  public static void reset(me.obnolio.uuchat.ui.NewSpaceSettingActivity target) {
    target.mSearchableCheck = null;
    target.mAuditCheck = null;
  }
}

/*
 * Connects SettingActivity to its layout. inject looks up each required view by id inside source
 * through the finder, stores the two TextView fields on the activity, and gives each button a
 * debouncing click listener that calls one of the activity's handler methods. reset clears only
 * the two stored view fields and leaves the listeners on their views. The text passed with each
 * lookup names the field or method that the view serves.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class SettingActivity$$ViewInjector {
  /**
   * target is final because every anonymous listener below captures it; source is the object the
   * finder searches for views, for example the activity itself.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.SettingActivity target, Object source) {
    // One local is reused for every lookup, and each lookup overwrites it before it is used.
    View view;
    view = finder.findRequiredView(source, R.id.version_txt, "field 'mVersionTxt'");
    // The cast assumes version_txt is a TextView in the layout; any other widget type throws
    // ClassCastException at this point.
    target. mVersionTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.matchsex_txt, "field 'matchsexTxt'");
    target. matchsexTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.reset_password_btn, "method 'resetPassword'");
    // DebouncingOnClickListener ignores repeat taps in quick succession, so a double tap does not
    // run the handler twice, for example opening two screens or sending two version checks.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          final android.view.View view) {
          target.resetPassword();
        }
      });
    view = finder.findRequiredView(source, R.id.clear_data_btn, "method 'showClearDataDialog'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          final android.view.View view) {
          target.showClearDataDialog();
        }
      });
    view = finder.findRequiredView(source, R.id.feedback_btn, "method 'feedback'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          final android.view.View view) {
          target.feedback();
        }
      });
    view = finder.findRequiredView(source, R.id.about_btn, "method 'about'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          final android.view.View view) {
          target.about();
        }
      });
    view = finder.findRequiredView(source, R.id.help_btn, "method 'rule'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          final android.view.View view) {
          target.rule();
        }
      });
    view = finder.findRequiredView(source, R.id.matchsex_bar, "method 'matchSex'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          final android.view.View view) {
          target.matchSex();
        }
      });
    view = finder.findRequiredView(source, R.id.version_btn, "method 'checkVersion'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          final android.view.View view) {
          target.checkVersion();
        }
      });
    view = finder.findRequiredView(source, R.id.logout_btn, "method 'showLogoutDialog'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          final android.view.View view) {
          target.showLogoutDialog();
        }
      });
  }

  /**
   * Only the fields get nulled; views found in inject keep their listeners, which still hold the
   * activity.
   */
  public static void reset(me.obnolio.uuchat.ui.SettingActivity target) {
    target. mVersionTxt = null;
    target. matchsexTxt = null;
  }
}

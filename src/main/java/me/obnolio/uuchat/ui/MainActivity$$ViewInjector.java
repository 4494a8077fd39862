/*
 * Binds MainActivity's popup menu view and its four create entries: inject looks up each required
 * view in source, stores pop_menu in mPopMenu, and sends clicks on all five views through a
 * debouncing listener to onMenuItemClick. reset clears the field.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.PopupLayout;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    // findRequiredView throws if the id is missing, with this description in its message, so a
    // layout lacking any of these ids fails at inject time.
    view = finder.findRequiredView(source, R.id.pop_menu, "field 'mPopMenu' and method 'onMenuItemClick'");
    target.mPopMenu = (PopupLayout) view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not call
    // onMenuItemClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onMenuItemClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.new_status_express, "method 'onMenuItemClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onMenuItemClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.new_tree_hole, "method 'onMenuItemClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onMenuItemClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.new_part, "method 'onMenuItemClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onMenuItemClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.new_space_express, "method 'onMenuItemClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onMenuItemClick(view);
        }
      });
  }

  /**
   * Only mPopMenu is cleared; the click listeners stay on the views.
   */
  public static void reset(MainActivity target) {
    target.mPopMenu = null;
  }
}

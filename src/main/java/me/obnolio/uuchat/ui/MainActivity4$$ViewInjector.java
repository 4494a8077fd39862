/*
 * Connects MainActivity4 to its layout. inject looks up each required view in source through the
 * finder, stores the pop menu and status tab in the activity's fields, and attaches listeners that
 * forward to the activity. All four tab radio buttons share one checked-change handler, and all
 * four menu items share one click handler, so the activity tells them apart by view id. reset
 * clears the two stored fields.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.PopupLayout;

public class MainActivity4$$ViewInjector {
  /**
   * Each required lookup fails with its description string when the id is absent from source, so
   * every listed id must exist in the layout. The local view variable is reused for each lookup.
   */
  public static void inject(ButterKnife.Finder finder, final MainActivity4 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pop_menu, "field 'mPopMenu'");
    target.mPopMenu = (PopupLayout) view;
    view = finder.findRequiredView(source, R.id.status_tab, "field 'mStatusListTab' and method 'onCheckedChanged'");
    // The status tab is both kept as a field and wired to the checked handler; the other three
    // tabs are only wired.
    target.mStatusListTab = (RadioButton) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          // The button is cast to RadioButton to match the activity's signature, so a tab that is
          // some other CompoundButton would throw ClassCastException here. Both check and uncheck
          // events are forwarded.
          target.onCheckedChanged((RadioButton) p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.session_tab, "method 'onCheckedChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckedChanged((RadioButton) p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.contact_tab, "method 'onCheckedChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckedChanged((RadioButton) p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.me_tab, "method 'onCheckedChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckedChanged((RadioButton) p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.menu_express, "method 'onMenuItemClick'");
    // The debouncing listener drops clicks that arrive before it re-enables, so a rapid double tap
    // reaches onMenuItemClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMenuItemClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.menu_coquetry, "method 'onMenuItemClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMenuItemClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.menu_certificate, "method 'onMenuItemClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMenuItemClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.menu_gossip, "method 'onMenuItemClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMenuItemClick(p0);
        }
      });
  }

  /**
   * Only the two fields are cleared; the listeners stay attached to the views.
   */
  public static void reset(MainActivity4 target) {
    target.mPopMenu = null;
    target.mStatusListTab = null;
  }
}

/*
 * Binds ComplaintActivity's views. inject looks up the six check-mark TextViews and the six
 * complaint rows in source through the ButterKnife finder. It stores the check marks in the
 * activity's package-visible fields and wires each row's click to onButtonClick. reset clears the
 * stored fields again.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class ComplaintActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ComplaintActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field or method
    // in that failure. The cast assumes the found view is a TextView.
    view = finder.findRequiredView(source, R.id.checkbox1, "field 'checkBox1'");
    target.checkBox1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkbox2, "field 'checkBox2'");
    target.checkBox2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkbox3, "field 'checkBox3'");
    target.checkBox3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkbox4, "field 'checkBox4'");
    target.checkBox4 = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkbox5, "field 'checkBox5'");
    target.checkBox5 = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkbox6, "field 'checkBox6'");
    target.checkBox6 = (TextView) view;
    view = finder.findRequiredView(source, R.id.complaint1, "method 'onButtonClick'");
    // The debouncing listener drops rapid repeat clicks and passes the clicked view on, so
    // onButtonClick can switch on its id. The same wiring repeats for rows two to six.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.complaint2, "method 'onButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.complaint3, "method 'onButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.complaint4, "method 'onButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.complaint5, "method 'onButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.complaint6, "method 'onButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onButtonClick(p0);
        }
      });
  }

  /**
   * Only the fields are nulled; the click listeners set in inject stay on the views and still
   * reference the target.
   */
  public static void reset(ComplaintActivity target) {
    target.checkBox1 = null;
    target.checkBox2 = null;
    target.checkBox3 = null;
    target.checkBox4 = null;
    target.checkBox5 = null;
    target.checkBox6 = null;
  }
}

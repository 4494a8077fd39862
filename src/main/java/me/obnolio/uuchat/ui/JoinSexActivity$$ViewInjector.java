/*
 * Binds JoinSexActivity's views and handlers. inject looks up each required view in source, stores
 * it in the matching field and attaches a listener that calls the named method; reset clears the
 * fields. findRequiredView fails with the given description when a view id is absent, so the
 * layout must contain all four ids.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class JoinSexActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final JoinSexActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sex_boy_cb, "field 'mBoyCb' and method 'checkSexBoy'");
    target.mBoyCb = (android.widget.CheckBox) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        // The checked flag is ignored; the activity's handler re-reads all three boxes itself.
        @Override public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          target.checkSexBoy();
        }
      });
    // Girl box: wired to checkSex, which also unticks the other two boxes.
    view = finder.findRequiredView(source, R.id.sex_girl_cb, "field 'mGirlCb' and method 'checkSex'");
    target.mGirlCb = (android.widget.CheckBox) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          target.checkSex();
        }
      });
    view = finder.findRequiredView(source, R.id.sex_m_cb, "field 'mMdCb' and method 'checkSexMd'");
    target.mMdCb = (android.widget.CheckBox) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          target.checkSexMd();
        }
      });
    view = finder.findRequiredView(source, R.id.submit_btn, "field 'mSubmitBtn' and method 'verifyInvitationCode'");
    target.mSubmitBtn = (android.widget.Button) view;
    // DebouncingOnClickListener collapses rapid repeated taps into one call, so a burst of taps
    // does not start several avatar screens.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.verifyInvitationCode();
        }
      });
  }

  /**
   * Only the field references are cleared; the listeners attached in inject stay on the views.
   */
  public static void reset(JoinSexActivity target) {
    target.mBoyCb = null;
    target.mGirlCb = null;
    target.mMdCb = null;
    target.mSubmitBtn = null;
  }
}

/*
 * Binds JoinSmsCodeActivity's views and handlers. inject finds each required view in source and
 * casts it into the matching field. It hooks text changes in the code field and clicks on the
 * timer and next buttons to the activity's methods, and reset clears the field references. A
 * missing id makes findRequiredView fail with the given description.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class JoinSmsCodeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final JoinSmsCodeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label_phone_num, "field 'mPhoneTv'");
    target.mPhoneTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.sms_have_send, "field 'mHaveSendTv'");
    target.mHaveSendTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.code_edt, "field 'mCodeEdt' and method 'onTextChanged'");
    target.mCodeEdt = (android.widget.EditText) view;
    ((android.widget.TextView) view).addTextChangedListener(
      new android.text.TextWatcher() {
        @Override public void onTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          target.onTextChanged();
        }

        @Override public void beforeTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }

        @Override public void afterTextChanged(
          android.text.Editable p0
        ) {
        }
      });
    view = finder.findRequiredView(source, R.id.timer_view, "field 'mTimerView' and method 'getCode'");
    target.mTimerView = (me.obnolio.uuchat.ui.widget.TimerView) view;
    // DebouncingOnClickListener collapses rapid repeated taps into one getCode call, so a burst
    // does not send several SMS requests.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.getCode();
        }
      });
    view = finder.findRequiredView(source, R.id.next_btn, "field 'mNextBtn' and method 'next'");
    target.mNextBtn = (android.widget.Button) view;
    // Debounced the same way, so rapid taps on next produce one next call.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.next();
        }
      });
  }

  /**
   * Only the fields are cleared; the listeners attached in inject stay on the views.
   */
  public static void reset(JoinSmsCodeActivity target) {
    target.mPhoneTv = null;
    target.mHaveSendTv = null;
    target.mCodeEdt = null;
    target.mTimerView = null;
    target.mNextBtn = null;
  }
}

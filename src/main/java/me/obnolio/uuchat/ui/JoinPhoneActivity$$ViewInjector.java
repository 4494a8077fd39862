/*
 * Binds JoinPhoneActivity's phone field and next button to their views in source, sending edits to
 * onTextChanged and taps to next. reset clears only the two field references.
 */
package me.obnolio.uuchat.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.ClearEditText;

public class JoinPhoneActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final JoinPhoneActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.phone_edt, "field 'mPhoneEdt' and method 'onTextChanged'");
    target.mPhoneEdt = (ClearEditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged();
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.next_btn, "field 'mNextBtn' and method 'next'");
    target.mNextBtn = (Button) view;
    // Debounced, so a quick double tap triggers one invitation-code check instead of two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.next();
        }
      });
  }

  public static void reset(JoinPhoneActivity target) {
    target.mPhoneEdt = null;
    target.mNextBtn = null;
  }
}

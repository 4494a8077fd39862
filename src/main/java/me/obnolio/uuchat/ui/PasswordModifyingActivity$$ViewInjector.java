/*
 * Binds the views of a PasswordModifyingActivity to its fields through ButterKnife and wires the
 * get-code and submit buttons to its getCode and submit methods; reset clears the bound fields
 * again.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class PasswordModifyingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PasswordModifyingActivity target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent from source, so each
    // of these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.phone_edt, "field 'mPhoneEdt'");
    target.mPhoneEdt = (EditText) view;
    view = finder.findRequiredView(source, R.id.code_edt, "field 'mCodeEdt'");
    target.mCodeEdt = (EditText) view;
    view = finder.findRequiredView(source, R.id.old_pwd_edt, "field 'mOldPwdEdt'");
    target.mOldPwdEdt = (EditText) view;
    view = finder.findRequiredView(source, R.id.new_pwd_edt, "field 'mNewPwdEdt'");
    target.mNewPwdEdt = (EditText) view;
    view = finder.findRequiredView(source, R.id.get_code_btn, "field 'mGetCodeBtn' and method 'getCode'");
    target.mGetCodeBtn = (Button) view;
    // The debouncing listener drops clicks that arrive before the current one has been handled, so
    // a double tap calls getCode once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.getCode();
        }
      });
    // The submit button is bound only to a method, not a field, so reset has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.submit_btn, "method 'submit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.submit();
        }
      });
  }

  /**
   * Nulls the five view fields but leaves the click listeners set on the views.
   */
  public static void reset(PasswordModifyingActivity target) {
    target.mPhoneEdt = null;
    target.mCodeEdt = null;
    target.mGetCodeBtn = null;
    target.mOldPwdEdt = null;
    target.mNewPwdEdt = null;
  }
}

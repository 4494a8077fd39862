package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.ClearEditText;

public class LoginActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.phone_edt, "field 'mPhoneEdt'");
    target.mPhoneEdt = (ClearEditText) view;
    view = finder.findRequiredView(source, R.id.pass_edt, "field 'mPwdEdt'");
    target.mPwdEdt = (ClearEditText) view;
    view = finder.findRequiredView(source, R.id.login_btn, "field 'mLoginBtn' and method 'login'");
    target.mLoginBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, R.id.forget_pwd_tv, "method 'forgetPassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.forgetPassword();
        }
      });
  }

  public static void reset(LoginActivity target) {
    target.mLoginBtn = null;
    target.mPhoneEdt = null;
    target.mPwdEdt = null;
  }
}

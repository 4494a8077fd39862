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

public class JoinInvitationCodeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final JoinInvitationCodeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.invitation_code_edt, "field 'mInvitationCodeEdt' and method 'onTextChanged'");
    target.mInvitationCodeEdt = (ClearEditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged();
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.submit_btn, "field 'mSubmitBtn' and method 'verifyInvitationCode'");
    target.mSubmitBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.verifyInvitationCode();
        }
      });
  }

  public static void reset(JoinInvitationCodeActivity target) {
    target.mInvitationCodeEdt = null;
    target.mSubmitBtn = null;
  }
}

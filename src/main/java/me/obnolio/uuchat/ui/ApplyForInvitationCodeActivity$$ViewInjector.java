/*
 * Binds ApplyForInvitationCodeActivity's views and listeners onto the activity. inject looks up
 * each view by id in the source through the finder, stores it in the activity's field and attaches
 * callbacks; reset clears those fields again. Each findRequiredView call gets a description naming
 * the field or method, which is reported when the view is missing.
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

public class ApplyForInvitationCodeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ApplyForInvitationCodeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mail_edt, "field 'mMailEdt' and method 'onTextChanged'");
    target.mMailEdt = (ClearEditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.apply_btn, "field 'mApplyBtn' and method 'applyInvitationCode'");
    target.mApplyBtn = (Button) view;
    // DebouncingOnClickListener drops clicks that follow too soon after a handled one, so a double
    // tap produces a single apply call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.applyInvitationCode();
        }
      });
    view = finder.findRequiredView(source, R.id.verify_invitation_code_btn, "method 'verifyInvitationCode'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.verifyInvitationCode();
        }
      });
  }

  /**
   * Clears only the two fields; the listeners attached to the views stay in place.
   */
  public static void reset(ApplyForInvitationCodeActivity target) {
    target.mMailEdt = null;
    target.mApplyBtn = null;
  }
}

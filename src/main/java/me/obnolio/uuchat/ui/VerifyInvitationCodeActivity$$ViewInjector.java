/*
 * Connects VerifyInvitationCodeActivity to its layout. It looks up the code field, the submit
 * button and the apply button by id in source. It stores the first two in the target's fields and
 * attaches listeners that forward to the target's handler methods. reset clears only the two
 * stored fields, because the apply button is never stored.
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

public class VerifyInvitationCodeActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final VerifyInvitationCodeActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.invitation_code_edt, "field 'mInvitationCodeEdt' and method 'onTextChanged'");
        target.mInvitationCodeEdt = (ClearEditText) view;
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        view = finder.findRequiredView(source, R.id.submit_btn, "field 'mSubmitBtn' and method 'verifyInvitationCode'");
        target.mSubmitBtn = (Button) view;
        // The debouncing listener ignores a rapid second tap, so one click starts one
        // verification.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.verifyInvitationCode();
            }
        });

        view = finder.findRequiredView(source, R.id.apply_for_invitation_code_btn, "method 'applyInvitationCode'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.applyInvitationCode();
            }
        });
    }

    public static void reset(VerifyInvitationCodeActivity target) {
        target.mInvitationCodeEdt = null;
        target.mSubmitBtn = null;
    }
}

/*
 * Attaches click listeners that route the three InvitationCodeActivity buttons to their handler
 * methods. DebouncingOnClickListener is used so rapid repeat taps are dropped and a handler does
 * not launch the same screen twice.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class InvitationCodeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.InvitationCodeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.verify_invitation_code_btn, "method 'verifyInvitationCode'");
    // The anonymous listener captures the final target, which is why the parameter is declared
    // final.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.verifyInvitationCode();
        }
      });
    view = finder.findRequiredView(source, R.id.apply_for_invitation_code_btn, "method 'applyForInvitationCode'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.applyForInvitationCode();
        }
      });
    view = finder.findRequiredView(source, R.id.login_txt, "method 'login'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.login();
        }
      });
  }

  /**
   * Empty because no view fields are stored; the listeners stay on the views themselves.
   */
  public static void reset(me.obnolio.uuchat.ui.InvitationCodeActivity target) {
  }
}

/*
 * Binds six views of SplashActivity, and attaches debounced click listeners that call join on the
 * join button and login on the login button. reset nulls all six fields.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class SplashActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SplashActivity target, Object source) {
    View view;
    // Each findRequiredView fails with its description if the id is missing from the layout, so
    // every one of these views must exist.
    view = finder.findRequiredView(source, R.id.channel_logo, "field 'mChannelLogo'");
    target.mChannelLogo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.logo_img, "field 'mLogoImage'");
    target.mLogoImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tips_tv, "field 'mTipsTv'");
    target.mTipsTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.button_bar, "field 'mButtonBar'");
    target.mButtonBar = (LinearLayout) view;
    // This view both fills mJoinBtn and gets the click listener, and the description names both
    // uses so a missing view reports them together.
    view = finder.findRequiredView(source, R.id.join_btn, "field 'mJoinBtn' and method 'join'");
    target.mJoinBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.join();
        }
      });
    view = finder.findRequiredView(source, R.id.login_btn, "field 'mLoginBtn' and method 'login'");
    target.mLoginBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.login();
        }
      });
  }

  /**
   * The listeners set in inject stay on the button views; only the activity's references are
   * cleared.
   */
  public static void reset(SplashActivity target) {
    target.mChannelLogo = null;
    target.mLogoImage = null;
    target.mTipsTv = null;
    target.mButtonBar = null;
    target.mJoinBtn = null;
    target.mLoginBtn = null;
  }
}

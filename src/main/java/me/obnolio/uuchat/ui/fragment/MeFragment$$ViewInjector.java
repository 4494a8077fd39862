/*
 * Binds MeFragment's annotated view fields and click handlers to views found in the given source.
 * inject looks up each id with findRequiredView, casts the view to the field's type and assigns
 * it. The description string names the field or method and is used in the error raised when a
 * required view is missing. Every clickable row gets a DebouncingOnClickListener that forwards to
 * the target. All rows except set_bar go to launchNotificationActivity, which gets the clicked
 * view so it can switch on its id.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class MeFragment$$ViewInjector {
  /**
   * target is final because the anonymous listeners below capture it and call it on every click.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.fragment.MeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_img, "field 'mAvatarImage'");
    target.mAvatarImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.blur_img, "field 'mBlurAvatarImage'");
    target.mBlurAvatarImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.nickname_txt1, "field 'mNicknameTxt1'");
    target.mNicknameTxt1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.like_num, "field 'mLikeTxt'");
    target.mLikeTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.reply_avatar_img, "field 'mImage'");
    target.mImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.unread_status_dot_tv, "field 'mUnreadDotTv'");
    target.mUnreadDotTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.unread_tv, "field 'mUnreadNoticeTv'");
    target.mUnreadNoticeTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.cert_iv, "field 'mCertIv'");
    target.mCertIv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.cert_tv, "field 'mCertTv'");
    target.mCertTv = (TextView) view;
    // setting() takes no arguments, so this listener ignores the clicked view.
    view = finder.findRequiredView(source, R.id.set_bar, "method 'setting'");
    // The debouncing listener drops a click that follows one it has just handled, so a quick
    // double tap runs the handler only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.setting();
        }
      });
    // The remaining rows all share one handler; the view passed as p0 is what lets
    // launchNotificationActivity tell the rows apart.
    view = finder.findRequiredView(source, R.id.notification_bar, "method 'launchNotificationActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.launchNotificationActivity(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.avatar_bar, "method 'launchNotificationActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.launchNotificationActivity(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.collect_bar, "method 'launchNotificationActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.launchNotificationActivity(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.display_btn, "method 'launchNotificationActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.launchNotificationActivity(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.share_bar, "method 'launchNotificationActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.launchNotificationActivity(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.friend_bar, "method 'launchNotificationActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.launchNotificationActivity(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.my_yoyo_bar, "method 'launchNotificationActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.launchNotificationActivity(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.downlaod_bar, "method 'launchNotificationActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.launchNotificationActivity(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.circle_bar, "method 'launchNotificationActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.launchNotificationActivity(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.cert_bar, "method 'launchNotificationActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.launchNotificationActivity(p0);
        }
      });
  }
  /**
   * Only the fields are cleared; the listeners set by inject stay on the views and still reference
   * target.
   */
  public static void reset(me.obnolio.uuchat.ui.fragment.MeFragment target) {
    target.mAvatarImage = null;
    target.mBlurAvatarImage = null;
    target.mNicknameTxt1 = null;
    target.mLikeTxt = null;
    target.mImage = null;
    target.mUnreadDotTv = null;
    target.mUnreadNoticeTv = null;
    target.mCertIv = null;
    target.mCertTv = null;
  }
}

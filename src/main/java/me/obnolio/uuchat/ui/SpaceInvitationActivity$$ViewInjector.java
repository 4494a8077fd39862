package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class SpaceInvitationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.SpaceInvitationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'mSpaceImage'");
    target.mSpaceImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.space_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.who_inviter_txt, "field 'mInviter'");
    target.mInviter = (TextView) view;
    view = finder.findRequiredView(source, R.id.join_btn, "field 'mJoinBt' and method 'joinBt'");
    target.mJoinBt = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.joinBt();
        }
      });
    view = finder.findRequiredView(source, R.id.privacy_img, "field 'mPrivacyImage'");
    target.mPrivacyImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.refuse_btn, "method 'refuseBt'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.refuseBt();
        }
      });
  }

  public static void reset(me.obnolio.uuchat.ui.SpaceInvitationActivity target) {
    target.mSpaceImage = null;
    target.mTitle = null;
    target.mInviter = null;
    target.mJoinBt = null;
    target.mPrivacyImage = null;
  }
}

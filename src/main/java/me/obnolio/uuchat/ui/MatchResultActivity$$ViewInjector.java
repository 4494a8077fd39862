/*
 * Binds MatchResultActivity's five view fields by looking up each id in the given source; the
 * description passed to findRequiredView names the field, so a missing required view can be
 * reported by that field's name.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class MatchResultActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MatchResultActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tips_tv, "field 'mTipsTv'");
    target.mTipsTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.avatar_layout, "field 'mAvatarLayout'");
    target.mAvatarLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.chat_tv, "field 'mChatTv'");
    target.mChatTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.meet_more_tv, "field 'mMeetMoreTv'");
    target.mMeetMoreTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.share_tv, "field 'mShareTv'");
    target.mShareTv = (TextView) view;
  }

  /**
   * Nulls the same five fields, so the activity no longer references its views after reset.
   */
  public static void reset(MatchResultActivity target) {
    target.mTipsTv = null;
    target.mAvatarLayout = null;
    target.mChatTv = null;
    target.mMeetMoreTv = null;
    target.mShareTv = null;
  }
}

/*
 * Binds the activity's seven annotated view fields by finding each id in source through the
 * ButterKnife finder, then clears them in reset. Each field is cast to the type its annotation
 * declares.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class GroupPartyDetailIntroActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.GroupPartyDetailIntroActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, naming the field from this description,
    // instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.topic_tv, "field 'mTopicTv'");
    target.mTopicTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_iv, "field 'mImageIv'");
    target.mImageIv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.location_tv, "field 'mLocationTv'");
    target.mLocationTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.time_tv, "field 'mTimeTv'");
    target.mTimeTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.state_tv, "field 'mStateTv'");
    target.mStateTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.joined_tv, "field 'mJoinedTv'");
    target.mJoinedTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.intro_tv, "field 'mIntroTv'");
    target.mIntroTv = (TextView) view;
  }

  /**
   * Drops every view reference so the activity no longer holds the views after unbinding.
   */
  public static void reset(me.obnolio.uuchat.ui.GroupPartyDetailIntroActivity target) {
    target.mTopicTv = null;
    target.mImageIv = null;
    target.mLocationTv = null;
    target.mTimeTv = null;
    target.mStateTv = null;
    target.mJoinedTv = null;
    target.mIntroTv = null;
  }
}

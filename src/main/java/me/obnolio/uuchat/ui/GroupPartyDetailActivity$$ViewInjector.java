/*
 * Connects the views of GroupPartyDetailActivity to its fields by resource ID and routes clicks on
 * the avatar, the join button and the user box to its onClick. inject must run after the layout is
 * set and before any field is used, and reset clears the fields again.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.maxwin.view.XListView;

public class GroupPartyDetailActivity$$ViewInjector {
  /**
   * Assigns each field directly, so the annotated fields in the activity cannot be private. The
   * description passed to findRequiredView names the field or method in the failure message when
   * the view is missing.
   */
  public static void inject(ButterKnife.Finder finder, final GroupPartyDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_iv, "field 'mAvatarIv' and method 'onClick'");
    target.mAvatarIv = (CircularImageView) view;
    // The debouncing listener drops rapid repeat taps, so a double tap on join sends only one
    // request.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    target.mNameTv = (TextView) finder.findRequiredView(source, R.id.name_tv, "field 'mNameTv'");
    view = finder.findRequiredView(source, R.id.created_at_tv, "field 'mCreatedAtTv'");
    target.mCreatedAtTv = (TextView) view;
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
    view = finder.findRequiredView(source, R.id.join_tv, "field 'mJoinTv' and method 'onClick'");
    target.mJoinTv = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    target.mListSizeTv = (TextView) finder.findRequiredView(source, R.id.list_size_tv, "field 'mListSizeTv'");
    view = finder.findRequiredView(source, R.id.participant_list, "field 'mListView'");
    target.mListView = (XListView) view;
    // The user box has no field; only its click is bound.
    view = finder.findRequiredView(source, R.id.user_box, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Drops every view reference so the views can be released; handlers that run afterwards must not
   * use these fields.
   */
  public static void reset(GroupPartyDetailActivity target) {
    target.mAvatarIv = null;
    target.mNameTv = null;
    target.mCreatedAtTv = null;
    target.mTopicTv = null;
    target.mImageIv = null;
    target.mLocationTv = null;
    target.mTimeTv = null;
    target.mStateTv = null;
    target.mJoinedTv = null;
    target.mJoinTv = null;
    target.mListSizeTv = null;
    target.mListView = null;
  }
}

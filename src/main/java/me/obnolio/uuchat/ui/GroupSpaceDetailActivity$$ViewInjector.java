/*
 * Connects GroupSpaceDetailActivity to its layout. It looks up each required view by id, stores it
 * in the activity's matching field, and wires click listeners that call silentSetting or onClick.
 * reset clears those fields again. inject must run before the activity touches any of its view
 * fields.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.HorizontalListView;

public class GroupSpaceDetailActivity$$ViewInjector {
  /**
   * finder.findRequiredView looks up each view in source, and the description string names the
   * field or method that needed it. Every view here is required; none is optional.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.GroupSpaceDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.member_tv, "field 'mMemberTv'");
    target.mMemberTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.member_lv, "field 'mMemberLv'");
    target.mMemberLv = (HorizontalListView) view;
    view = finder.findRequiredView(source, R.id.photo_tv, "field 'mPhotoTv'");
    target.mPhotoTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.photo_lv, "field 'mPhotoLv'");
    target.mPhotoLv = (HorizontalListView) view;
    view = finder.findRequiredView(source, R.id.party_tv, "field 'mPartyTv'");
    target.mPartyTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.party_item, "field 'mPartyItem'");
    target.mPartyItem = (LinearLayout) view;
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
    // The silent checkbox is both stored in a field and given a listener. That is why
    // silentSetting can read its already-toggled checked state.
    view = finder.findRequiredView(source, R.id.silent_cb, "field 'mSilentCb' and method 'silentSetting'");
    target.mSilentCb = (CheckBox) view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick, so one tap
    // sends one silent request.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.silentSetting();
        }
      });
    view = finder.findRequiredView(source, R.id.silent_box, "field 'mSilentLayout'");
    target.mSilentLayout = (LinearLayout) view;
    // The five boxes are not stored in fields. Each only gets a listener that passes the clicked
    // view to onClick, which dispatches on its id.
    view = finder.findRequiredView(source, R.id.setting_box, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.member_box, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.share_box, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.photo_box, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.party_box, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the field references are nulled. The click listeners set in inject stay attached to their
   * views.
   */
  public static void reset(me.obnolio.uuchat.ui.GroupSpaceDetailActivity target) {
    target.mMemberTv = null;
    target.mMemberLv = null;
    target.mPhotoTv = null;
    target.mPhotoLv = null;
    target.mPartyTv = null;
    target.mPartyItem = null;
    target.mTopicTv = null;
    target.mImageIv = null;
    target.mLocationTv = null;
    target.mTimeTv = null;
    target.mStateTv = null;
    target.mJoinedTv = null;
    target.mSilentCb = null;
    target.mSilentLayout = null;
  }
}

/*
 * Connects ProfileActivity2 to its layout. inject looks up each annotated field's view by id in
 * source, casts it to the field's declared type and assigns it, then routes clicks on like_layout
 * to likeClick. reset sets those fields back to null. inject must run before the activity touches
 * any of the fields.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class ProfileActivity2$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.ProfileActivity2 target, Object source) {
    View view;
    // Each lookup passes a description of the field or method it serves, which ButterKnife uses in
    // the error it raises when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.avatar_iv, "field 'mAvatarIv'");
    target.mAvatarIv = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.cert_iv, "field 'mCertIv'");
    target.mCertIv = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'mNameIv'");
    target.mNameIv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.age_tv, "field 'mAgeTv'");
    target.mAgeTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.school_tv, "field 'mSchoolTv'");
    target.mSchoolTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.distance_tv, "field 'mDistanceTv'");
    target.mDistanceTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.status_lv, "field 'mStatusLv'");
    target.mStatusLv = (me.obnolio.uuchat.ui.widget.HorizontalListView) view;
    view = finder.findRequiredView(source, R.id.constellation_tv, "field 'mConstellationTv'");
    target.mConstellationTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.birthday_tv, "field 'mBirthdayTv'");
    target.mBirthdayTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.city_tv, "field 'mCityTv'");
    target.mCityTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.sign_tv, "field 'mSignTv'");
    target.mSignTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.status_layout, "field 'mStatusLayout'");
    target.mStatusLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tags_layout, "field 'mTagsLayout'");
    target.mTagsLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.flow_view, "field 'mFlowView'");
    target.mFlowView = (me.obnolio.uuchat.ui.widget.FlowGroupLayout) view;
    // like_layout has no field of its own, so its view is only used to attach the click handler.
    view = finder.findRequiredView(source, R.id.like_layout, "method 'likeClick'");
    // Clicks go through ButterKnife's DebouncingOnClickListener, which calls doClick, which in
    // turn calls likeClick on the target.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.likeClick();
        }
      });
  }

  /**
   * Clears only the field references; the click listener set on like_layout during inject stays on
   * that view.
   */
  public static void reset(me.obnolio.uuchat.ui.ProfileActivity2 target) {
    target.mAvatarIv = null;
    target.mCertIv = null;
    target.mNameIv = null;
    target.mAgeTv = null;
    target.mSchoolTv = null;
    target.mDistanceTv = null;
    target.mStatusLv = null;
    target.mConstellationTv = null;
    target.mBirthdayTv = null;
    target.mCityTv = null;
    target.mSignTv = null;
    target.mStatusLayout = null;
    target.mTagsLayout = null;
    target.mFlowView = null;
  }
}

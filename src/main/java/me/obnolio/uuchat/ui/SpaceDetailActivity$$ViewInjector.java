/*
 * Binds SpaceDetailActivity's annotated view fields to views found in source and connects the join
 * and close buttons to their click methods. Each lookup goes through findRequiredView with a
 * description naming the field or method, which identifies the failing binding when a required id
 * is missing. inject has to run before the activity reads any of these fields, and reset clears
 * them again afterwards.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class SpaceDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SpaceDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'mSpaceImage'");
    target.mSpaceImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.space_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.num_txt, "field 'mSapceNum'");
    target.mSapceNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.join_btn, "field 'mJoinBt' and method 'joinBt'");
    target.mJoinBt = (Button) view;
    // The debouncing listener forwards a tap to joinBt and drops repeated taps that arrive in
    // quick succession, so one burst of taps does not send the join or apply request twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.joinBt();
        }
      });
    view = finder.findRequiredView(source, R.id.privacy_img, "field 'mPrivacyImage'");
    target.mPrivacyImage = (ImageView) view;
    // finish_img is bound only for its click, which calls finishActivity; it has no field.
    view = finder.findRequiredView(source, R.id.finish_img, "method 'finishActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.finishActivity();
        }
      });
  }

  /**
   * Nulls only the fields and leaves the click listeners on the views in place.
   */
  public static void reset(SpaceDetailActivity target) {
    target.mSpaceImage = null;
    target.mTitle = null;
    target.mSapceNum = null;
    target.mJoinBt = null;
    target.mPrivacyImage = null;
  }
}

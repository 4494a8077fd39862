/*
 * Binds GroupSpaceSettingActivity's annotated view fields and click handling from a view source.
 * Each findRequiredView call is given a description naming the field and method it serves. Every
 * clickable view is wrapped in a DebouncingOnClickListener that forwards to the activity's single
 * onClick(View), which switches on the view id. reset clears the bound fields again.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class GroupSpaceSettingActivity$$ViewInjector {
  /**
   * Each field is assigned before its listener is set, so the activity can use the view as soon as
   * a click arrives. All listeners share the same target.onClick.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.GroupSpaceSettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_iv, "field 'mImageIv' and method 'onClick'");
    target.mImageIv = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.name_box, "field 'mNameBox' and method 'onClick'");
    target.mNameBox = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.name_tv, "field 'mNameTv'");
    target.mNameTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.name_arrow_iv, "field 'mNameArrowIv'");
    target.mNameArrowIv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.search_box, "field 'mSearchBox'");
    target.mSearchBox = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.search_cb, "field 'mSearchCb' and method 'onClick'");
    target.mSearchCb = (CheckBox) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.verify_box, "field 'mVerifyBox'");
    target.mVerifyBox = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.verify_cb, "field 'mVerifyCb' and method 'onClick'");
    target.mVerifyCb = (CheckBox) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.complaint_box, "field 'mComplaintBox' and method 'onClick'");
    target.mComplaintBox = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.quit_btn, "field 'mQuitBtn' and method 'onClick'");
    target.mQuitBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // share_box has no field in the activity. It is only looked up to attach the click forwarder.
    view = finder.findRequiredView(source, R.id.share_box, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls every view field bound by inject. The share_box listener is left alone because no field
   * holds that view.
   */
  public static void reset(me.obnolio.uuchat.ui.GroupSpaceSettingActivity target) {
    target.mImageIv = null;
    target.mNameBox = null;
    target.mNameTv = null;
    target.mNameArrowIv = null;
    target.mSearchBox = null;
    target.mSearchCb = null;
    target.mVerifyBox = null;
    target.mVerifyCb = null;
    target.mComplaintBox = null;
    target.mQuitBtn = null;
  }
}

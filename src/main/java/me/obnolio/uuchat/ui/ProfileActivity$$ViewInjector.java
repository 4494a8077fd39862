/*
 * Binds ProfileActivity's annotated fields and click methods. inject looks up each view by id in
 * source through the Finder, casts it into the matching field, and for annotated methods attaches
 * a DebouncingOnClickListener that forwards the click to the activity. findRequiredView fails with
 * the given description when a view is missing, so every listed id must exist in the layout. reset
 * clears the same fields.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.FlowGroupLayout;
import me.obnolio.uuchat.ui.widget.HorizontalListView;

public class ProfileActivity$$ViewInjector {
  /**
   * Must run after the layout is in place, because it reads the views from source. A cast fails if
   * a layout view's type does not match its field.
   */
  public static void inject(ButterKnife.Finder finder, final ProfileActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'mAvatarImage' and method 'avatarImg'");
    target.mAvatarImage = (ImageView) view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so a double tap opens
    // the photo viewer once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.avatarImg();
        }
      });
    view = finder.findRequiredView(source, R.id.nickname_txt, "field 'mNicknameTxt'");
    target.mNicknameTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.birthday_txt, "field 'mBirthdayTxt'");
    target.mBirthdayTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.sex_txt, "field 'mSexTxt'");
    target.mSexTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.alias_txt, "field 'mAliasTxt'");
    target.mAliasTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.anon_chat_btn, "field 'mAnonBt' and method 'onChatButtonClick'");
    target.mAnonBt = (Button) view;
    // Both chat buttons share onChatButtonClick and pass the clicked view, which that method
    // switches on by id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onChatButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.real_chat_btn, "field 'mRealBt' and method 'onChatButtonClick'");
    target.mRealBt = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onChatButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.alias_bar, "field 'mAliasLayout' and method 'updateAlias'");
    target.mAliasLayout = (RelativeLayout) view;
    // A tap on the alias row opens the alias edit dialog.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.updateAlias();
        }
      });
    view = finder.findRequiredView(source, R.id.status_tv, "field 'mStatusTv'");
    target.mStatusTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.status_lv, "field 'mStatusLv'");
    target.mStatusLv = (HorizontalListView) view;
    view = finder.findRequiredView(source, R.id.desc_tv, "field 'mDescTv'");
    target.mDescTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.block_box, "field 'mBlockBox'");
    target.mBlockBox = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.block_tv, "field 'mBlockTv'");
    target.mBlockTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.block_cb, "field 'mBlockCb' and method 'updateBlock'");
    target.mBlockCb = (CheckBox) view;
    // A CheckBox toggles itself before its click listener runs, so updateBlock reads the new
    // checked state.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.updateBlock();
        }
      });
    view = finder.findRequiredView(source, R.id.tags_layout, "field 'mTagsLayout'");
    target.mTagsLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.flow_view, "field 'mFlowView'");
    target.mFlowView = (FlowGroupLayout) view;
    // status_box has no field; only its click is bound.
    view = finder.findRequiredView(source, R.id.status_box, "method 'onStatusBoxClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onStatusBoxClick();
        }
      });
  }

  /**
   * Nulls exactly the fields set in inject. The listeners stay attached to the views themselves.
   */
  public static void reset(ProfileActivity target) {
    target.mAvatarImage = null;
    target.mNicknameTxt = null;
    target.mBirthdayTxt = null;
    target.mSexTxt = null;
    target.mAliasTxt = null;
    target.mAnonBt = null;
    target.mRealBt = null;
    target.mAliasLayout = null;
    target.mStatusTv = null;
    target.mStatusLv = null;
    target.mDescTv = null;
    target.mBlockBox = null;
    target.mBlockTv = null;
    target.mBlockCb = null;
    target.mTagsLayout = null;
    target.mFlowView = null;
  }
}

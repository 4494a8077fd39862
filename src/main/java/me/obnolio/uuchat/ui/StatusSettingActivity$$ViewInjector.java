/*
 * Binds StatusSettingActivity's view fields and handlers to its layout. inject looks up each
 * required view by id through the given Finder and assigns it to the matching field. It attaches a
 * TextWatcher that calls onTextChanged, and attaches click listeners on the anonymous and buru
 * rows that call onButtonClick. reset sets every bound field back to null.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class StatusSettingActivity$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, whose description string names the field and method used in
   * the error raised when that id is not in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.StatusSettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.selected_list_view, "field 'mSelectedListView'");
    target.mSelectedListView = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, R.id.sticker_layout, "field 'mLayout'");
    target.mLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.content_tv, "field 'mContentTv' and method 'onTextChanged'");
    target.mContentTv = (android.widget.EditText) view;
    ((android.widget.TextView) view).addTextChangedListener(
      new android.text.TextWatcher() {
        // Every text change calls the activity's onTextChanged, which reads the text itself, so
        // the arguments are not passed on.
        @Override public void onTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          target.onTextChanged();
        }
        // The before and after callbacks are left empty because only onTextChanged is bound.
        @Override public void beforeTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }
        @Override public void afterTextChanged(
          android.text.Editable p0
        ) {
        }
      });
    view = finder.findRequiredView(source, R.id.content_len_tv, "field 'mContentLenTv'");
    target.mContentLenTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.remind_layout, "field 'mRemindLayout'");
    target.mRemindLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.status_img, "field 'mImageView'");
    target.mImageView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.anonymous_check, "field 'mAnonymousTv'");
    target.mAnonymousTv = (android.widget.CheckBox) view;
    view = finder.findRequiredView(source, R.id.buru_check, "field 'mBuruTv'");
    target.mBuruTv = (android.widget.CheckBox) view;
    view = finder.findRequiredView(source, R.id.anonymous_layout, "field 'mAnonymousLayout' and method 'onButtonClick'");
    target.mAnonymousLayout = (android.widget.RelativeLayout) view;
    // The debouncing listener forwards the clicked row to onButtonClick, which chooses the
    // checkbox to flip by the row's id.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buru_layout, "field 'mABurLayout' and method 'onButtonClick'");
    target.mABurLayout = (android.widget.RelativeLayout) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sync_layout, "field 'mSyncLayout'");
    target.mSyncLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.sync_check, "field 'mSyncCheck'");
    target.mSyncCheck = (android.widget.CheckBox) view;
  }
  /**
   * Clears every field set by inject, so the activity holds no view references after it is reset.
   */
  public static void reset(me.obnolio.uuchat.ui.StatusSettingActivity target) {
    target.mSelectedListView = null;
    target.mLayout = null;
    target.mContentTv = null;
    target.mContentLenTv = null;
    target.mRemindLayout = null;
    target.mImageView = null;
    target.mAnonymousTv = null;
    target.mBuruTv = null;
    target.mAnonymousLayout = null;
    target.mABurLayout = null;
    target.mSyncLayout = null;
    target.mSyncCheck = null;
  }
}

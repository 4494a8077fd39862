/*
 * Connects StatusVideoSettingActivity to its layout: inject looks up each id through the finder,
 * casts it into the matching field and attaches listeners that call back into the activity.
 * findRequiredView fails with the given description when an id is missing from the layout. reset
 * sets every field back to null but leaves the listeners in place.
 */
package me.obnolio.uuchat.ui;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class StatusVideoSettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StatusVideoSettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.selected_list_view, "field 'mSelectedListView'");
    target.mSelectedListView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.sticker_layout, "field 'mLayout'");
    target.mLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.content_tv, "field 'mContentTv' and method 'onTextChanged'");
    target.mContentTv = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() { 
      public void afterTextChanged(Editable s) {
      }
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.content_len_tv, "field 'mContentLenTv'");
    target.mContentLenTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.remind_layout, "field 'mRemindLayout'");
    target.mRemindLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.status_img, "field 'mImageView'");
    target.mImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.anonymous_check, "field 'mAnonymousTv'");
    target.mAnonymousTv = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.buru_check, "field 'mBuruTv'");
    target.mBuruTv = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.play_img, "field 'playIv' and method 'onButtonClick'");
    target.playIv = (ImageView) view;
    // The debouncing listener ignores rapid repeat clicks before passing the view on to
    // onButtonClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onButtonClick(p0);
        }
      });
    // The same id backs a field and a click binding, so one lookup serves both.
    view = finder.findRequiredView(source, R.id.anonymous_layout, "field 'mAnonymousLayout' and method 'onButtonClick'");
    target.mAnonymousLayout = (RelativeLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sync_layout, "field 'mSyncLayout'");
    target.mSyncLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.sync_check, "field 'mSyncCheck'");
    target.mSyncCheck = (CheckBox) view;
    // buru_layout has no field, only a click binding.
    view = finder.findRequiredView(source, R.id.buru_layout, "method 'onButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onButtonClick(p0);
        }
      });
  }
  /**
   * Only fields are cleared; the text watcher and click listeners stay on the views.
   */
  public static void reset(StatusVideoSettingActivity target) {
    target.mSelectedListView = null;
    target.mLayout = null;
    target.mContentTv = null;
    target.mContentLenTv = null;
    target.mRemindLayout = null;
    target.mImageView = null;
    target.mAnonymousTv = null;
    target.mBuruTv = null;
    target.playIv = null;
    target.mAnonymousLayout = null;
    target.mSyncLayout = null;
    target.mSyncCheck = null;
  }
}

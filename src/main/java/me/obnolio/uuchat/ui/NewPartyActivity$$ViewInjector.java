/*
 * Binds NewPartyActivity's views and listeners for the given source. Each field is looked up with
 * findRequiredView, cast to its declared type and written straight into the activity, which is why
 * those fields cannot be private. The title and start-time views each get a TextWatcher whose
 * onTextChanged calls onTitleTextChanged. The two time layouts get debounced click listeners that
 * call the picker methods. reset only nulls the fields and leaves the listeners attached.
 */
package me.obnolio.uuchat.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class NewPartyActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NewPartyActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.part_title_txt, "field 'mTitleEt' and method 'onTitleTextChanged'");
    target.mTitleEt = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTitleTextChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.part_location_txt, "field 'mLocationEt'");
    target.mLocationEt = (EditText) view;
    view = finder.findRequiredView(source, R.id.part_note_txt, "field 'mNoteEt'");
    target.mNoteEt = (EditText) view;
    view = finder.findRequiredView(source, R.id.part_start_time_txt, "field 'mStartTimeText' and method 'onTitleTextChanged'");
    target.mStartTimeText = (TextView) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTitleTextChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.part_end_time_txt, "field 'mEndTimeText'");
    target.mEndTimeText = (TextView) view;
    view = finder.findRequiredView(source, R.id.part_start_time_layout, "method 'onClieckStartTime'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap does not open two pickers.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClieckStartTime();
        }
      });
    view = finder.findRequiredView(source, R.id.part_end_time_layout, "method 'onClieckEndTime'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClieckEndTime();
        }
      });
  }

  public static void reset(NewPartyActivity target) {
    target.mTitleEt = null;
    target.mLocationEt = null;
    target.mNoteEt = null;
    target.mStartTimeText = null;
    target.mEndTimeText = null;
  }
}

/*
 * Binds MatchSexActivity's two check boxes, range bar and text view by id, and routes each box's
 * click to onMaleClick or onFeMaleClick through ButterKnife's DebouncingOnClickListener, which
 * drops rapid repeat clicks.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.RangeSeekBar;

public class MatchSexActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MatchSexActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.male_cb, "field 'mMaleCb' and method 'onMaleClick'");
    target.mMaleCb = (CheckBox) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onMaleClick();
        }
      });
    view = finder.findRequiredView(source, R.id.female_cb, "field 'mFemaleCb' and method 'onFeMaleClick'");
    target.mFemaleCb = (CheckBox) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onFeMaleClick();
        }
      });
    view = finder.findRequiredView(source, R.id.range_sb, "field 'mRangeSeekBar'");
    target.mRangeSeekBar = (RangeSeekBar) view;
    view = finder.findRequiredView(source, R.id.celect_tv, "field 'mTextView'");
    target.mTextView = (TextView) view;
  }

  /**
   * Nulls the four bound fields; the click listeners set in inject stay attached to the views.
   */
  public static void reset(MatchSexActivity target) {
    target.mMaleCb = null;
    target.mFemaleCb = null;
    target.mRangeSeekBar = null;
    target.mTextView = null;
  }
}

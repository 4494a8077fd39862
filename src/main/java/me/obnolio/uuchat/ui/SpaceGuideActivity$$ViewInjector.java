/*
 * Binds SpaceGuideActivity's pager, indicator and enter button fields to views found in source and
 * routes taps on the button to onClick. Each view is required, and the description passed with it
 * names the field or method when its id is missing. reset clears the fields but leaves the
 * button's listener in place.
 */
package me.obnolio.uuchat.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CirclePageIndicator;

public class SpaceGuideActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SpaceGuideActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = (CirclePageIndicator) view;
    view = finder.findRequiredView(source, R.id.enter_btn, "field 'mEnterButton' and method 'onClick'");
    target.mEnterButton = (Button) view;
    // The tapped view is passed through as p0, which lets onClick switch on its id; taps repeated
    // in quick succession are dropped.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(SpaceGuideActivity target) {
    target.mViewPager = null;
    target.mIndicator = null;
    target.mEnterButton = null;
  }
}

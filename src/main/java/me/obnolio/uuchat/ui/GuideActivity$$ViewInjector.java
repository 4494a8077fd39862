/*
 * Binds GuideActivity's pager, indicator and enter button from the source through ButterKnife's
 * Finder, and routes clicks on the button to GuideActivity.onClick. The listener is a
 * DebouncingOnClickListener, so quick repeat taps are dropped before they reach onClick, and a
 * layout lacking any of the ids fails at inject time.
 */
package me.obnolio.uuchat.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CirclePageIndicator;

public class GuideActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GuideActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = (CirclePageIndicator) view;
    view = finder.findRequiredView(source, R.id.enter_btn, "field 'mEnterButton' and method 'onClick'");
    target.mEnterButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clears the three fields; the click listener set on the button is not removed here.
   */
  public static void reset(GuideActivity target) {
    target.mViewPager = null;
    target.mIndicator = null;
    target.mEnterButton = null;
  }
}

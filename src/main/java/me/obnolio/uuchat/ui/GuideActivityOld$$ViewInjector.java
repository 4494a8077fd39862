/*
 * Assigns GuideActivityOld's pager and indicator fields from the source through ButterKnife's
 * Finder, failing at inject time if either id is missing; reset nulls them again.
 */
package me.obnolio.uuchat.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CirclePageIndicator;

public class GuideActivityOld$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GuideActivityOld target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = (CirclePageIndicator) view;
  }

  public static void reset(GuideActivityOld target) {
    target.mViewPager = null;
    target.mIndicator = null;
  }
}

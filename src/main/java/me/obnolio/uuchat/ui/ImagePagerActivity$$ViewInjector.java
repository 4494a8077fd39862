/*
 * Stores the ViewPager found at R.id.view_pager in ImagePagerActivity.mViewPager, and reset sets
 * that field back to null.
 */
package me.obnolio.uuchat.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class ImagePagerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImagePagerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    // The cast needs R.id.view_pager to be a ViewPager in the layout.
    target.mViewPager = (ViewPager) view;
  }

  public static void reset(ImagePagerActivity target) {
    target.mViewPager = null;
  }
}

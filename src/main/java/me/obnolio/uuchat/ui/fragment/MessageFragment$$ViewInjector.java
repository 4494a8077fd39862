/*
 * Binds MessageFragment's pager and tab strip: inject finds each required view by id in source,
 * casts it and assigns the field, failing with the given description if a view is missing; reset
 * sets both fields back to null.
 */
package me.obnolio.uuchat.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import me.obnolio.uuchat.R;

public class MessageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.fragment.MessageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.viewpagertab, "field 'mSmartTabLayout'");
    target.mSmartTabLayout = (SmartTabLayout) view;
  }
  public static void reset(me.obnolio.uuchat.ui.fragment.MessageFragment target) {
    target.mViewPager = null;
    target.mSmartTabLayout = null;
  }
}

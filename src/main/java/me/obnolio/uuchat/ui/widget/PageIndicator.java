/*
 * Declares a page indicator that follows a ViewPager's page changes, binds to a pager (optionally
 * at a starting page) and can be refreshed.
 */
package me.obnolio.uuchat.ui.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager viewPager);

    void setViewPager(ViewPager viewPager, int initialPosition);

    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}

/*
 * Binds a CirclePageIndicator to a three-page ViewPager twice, setting a page-change listener
 * between the two bindings. It then selects the last page and checks that the listener heard about
 * it exactly once. A duplicate entry would mean that rebinding the same pager delivers each page
 * change twice.
 */
package me.obnolio.uuchat.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CirclePageIndicatorTest {

    @Test
    public void pageChangesReachTheListenerOnceEvenWhenThePagerIsSetAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A minimal adapter of three blank views, each added to and removed from the container by
        // the adapter itself. The page view is also the key object that isViewFromObject compares.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        CirclePageIndicator indicator = new CirclePageIndicator(activity);
        final List<Integer> selected = new ArrayList<>();
        indicator.setViewPager(pager);
        // Set after the first binding and before the second, so this listener must still be the
        // one called once the pager is set again.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // The banners set it again after every reload.
        indicator.setViewPager(pager);

        // Passing false jumps straight to page 2 without a smooth scroll, so a single
        // onPageSelected(2) is expected.
        pager.setCurrentItem(2, false);

        assertEquals("[2]", selected.toString());
    }
}

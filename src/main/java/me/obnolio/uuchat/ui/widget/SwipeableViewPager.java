/*
 * A ViewPager whose swiping can be switched off. While it is off, the pager neither intercepts nor
 * handles touches, so its children still get them but dragging no longer changes pages.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可控SwipeEnabled属性的ViewPager
 */
public class SwipeableViewPager extends ViewPager {

    /**
     * Swiping is on by default, which matches a plain ViewPager.
     */
    private boolean isSwipeEnabled = true;

    public SwipeableViewPager(Context context) {
        this(context, null);
    }

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    /**
     * 设置是否可以滑动
     *
     * @param swipeEnabled
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        // Takes effect from the next touch event. setCurrentItem still changes pages while swiping
        // is off.
        isSwipeEnabled = swipeEnabled;
    }
}

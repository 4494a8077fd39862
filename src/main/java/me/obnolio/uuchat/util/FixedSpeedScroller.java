package me.obnolio.uuchat.util;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller that ignores the duration it is asked for and always scrolls in DURATION ms, so a
 * ViewPager given it turns its pages at one steady speed.
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DURATION = 800;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}

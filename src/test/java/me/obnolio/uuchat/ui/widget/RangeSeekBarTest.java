/*
 * Robolectric tests of what RangeSeekBar<Integer> reports to its change listener while its thumbs
 * are dragged by touch. setUp lays the bar out 400 px wide, records each report as "min-max" in
 * mHeard and selects 30..80; as each test's expected list shows, those setters add nothing to
 * mHeard. x turns a value on the 0..100 scale the tests assume into the touch x that onTouchEvent
 * receives.
 */
package me.obnolio.uuchat.ui.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {
    private static final int WIDTH = 400;

    private RangeSeekBar<Integer> mBar;
    private final List<String> mHeard = new ArrayList<>();
    private float mThumbRadius;

    @Before
    public void setUp() {
        mBar = new RangeSeekBar<>(RuntimeEnvironment.getApplication());
        mThumbRadius = 12 * mBar.getResources().getDisplayMetrics().density;
        mBar.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mBar.layout(0, 0, WIDTH, mBar.getMeasuredHeight());
        // As MatchSexActivity sets it up.
        mBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                mHeard.add(minValue + "-" + maxValue);
            }
        });
        mBar.setSelectedMinValue(30);
        mBar.setSelectedMaxValue(80);
    }

    /** The x of a value of 0..100 on the bar, whose ends are a thumb radius in from the edges. */
    private float x(double value) {
        // At density 1 the radius is 12, so x(30) = 12 + 0.3 * 376 = 124.8 and x(100) = 388.
        return (float) (mThumbRadius + value / 100 * (WIDTH - 2 * mThumbRadius));
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        mBar.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheMaxThumbReportsRoundedValuesOnEveryMoveWhenAsked() {
        mBar.setNotifyWhileDragging(true);
        touch(MotionEvent.ACTION_DOWN, x(80));
        touch(MotionEvent.ACTION_MOVE, x(90));
        // 66.6 is heard as 67, so reported values are rounded to the nearest whole number, not cut
        // down.
        touch(MotionEvent.ACTION_MOVE, x(66.6));
        touch(MotionEvent.ACTION_UP, x(66.6));

        assertEquals(Arrays.asList("30-90", "30-67", "30-67"), mHeard);
    }

    @Test
    public void withoutNotifyWhileDraggingOnlyTheReleaseIsReported() {
        touch(MotionEvent.ACTION_DOWN, x(30));
        touch(MotionEvent.ACTION_MOVE, x(10));
        // A point left of the bar's start clamps the min thumb at 0.
        touch(MotionEvent.ACTION_MOVE, x(-50));
        touch(MotionEvent.ACTION_UP, x(-50));

        assertEquals(Arrays.asList("0-80"), mHeard);
    }

    @Test
    public void theMinThumbStopsAtTheMaxThumb() {
        touch(MotionEvent.ACTION_DOWN, x(30));
        touch(MotionEvent.ACTION_MOVE, x(95));
        touch(MotionEvent.ACTION_UP, x(95));

        assertEquals(Arrays.asList("80-80"), mHeard);
    }

    @Test
    public void aPressBetweenTheThumbsMovesNothing() {
        // A press between the thumbs grabs neither thumb, so this drag and release add nothing.
        // The later press on the max thumb reports once on release, even without a move.
        touch(MotionEvent.ACTION_DOWN, x(55));
        touch(MotionEvent.ACTION_MOVE, x(60));
        touch(MotionEvent.ACTION_UP, x(60));
        touch(MotionEvent.ACTION_DOWN, x(80));
        touch(MotionEvent.ACTION_UP, x(80));

        assertEquals(Arrays.asList("30-80"), mHeard);
    }
}

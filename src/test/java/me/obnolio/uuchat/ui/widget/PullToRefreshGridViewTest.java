/*
 * Robolectric tests that drive a PullToRefreshGridView with hand-made touch streams and check
 * which refresh callbacks fire and where its scroll comes to rest. setUp gives each test a
 * laid-out 480x800 view over an empty grid, whose listener writes "down" or "up" to mCalls. pull
 * builds one gesture from touch calls, and touch keeps the down time so that all events of a
 * gesture share it.
 */
package me.obnolio.uuchat.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import me.obnolio.uuchat.ui.widget.pullTorefresh.PullToRefreshBase;
import me.obnolio.uuchat.ui.widget.pullTorefresh.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshGridViewTest {
    private PullToRefreshGridView mView;
    private final List<String> mCalls = new ArrayList<>();
    /**
     * 60 dp in pixels, where the tests expect an open header or footer to rest; at density 1.5 it
     * is 90.
     */
    private int mLoadingHeight;
    private long mDownTime;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new PullToRefreshGridView(activity);
        mView.getRefreshableView().setAdapter(
                new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        // As SpaceFragment listens.
        mView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                mCalls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                mCalls.add("up");
            }
        });
        mView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mView.layout(0, 0, 480, 800);
        mLoadingHeight = (int) (60 * activity.getResources().getDisplayMetrics().density);
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        MotionEvent event = MotionEvent.obtain(mDownTime, now, action, 240, y, 0);
        // Going through dispatchTouchEvent means the view's interception runs as well as its own
        // touch handling.
        mView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Pulls by distance px (down when positive), in steps, and lets go. */
    private void pull(int distance) {
        touch(MotionEvent.ACTION_DOWN, 400);
        // A distance of 180 gives moves at y 445, 490, 535 and 580, then a release at 580;
        // dividing by 4f keeps the fractions of odd distances.
        for (int step = 1; step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE, 400 + distance * step / 4f);
        }
        touch(MotionEvent.ACTION_UP, 400 + distance);
    }

    @Test
    public void pullDownPastTheHeaderRefreshesAndStaysOpenUntilComplete() {
        // The view follows at half speed, so the header shows whole after twice its height.
        pull(2 * mLoadingHeight + 60);
        // At density 1, 180 px of finger travel moves the view 90, which is past the 60 px header,
        // so the pull-down listener fires once.
        assertEquals("[down]", mCalls.toString());
        assertEquals(-mLoadingHeight, mView.getScrollY());

        // No second pull while refreshing.
        pull(2 * mLoadingHeight + 60);
        assertEquals("[down]", mCalls.toString());

        mView.onRefreshComplete();
        assertEquals(0, mView.getScrollY());
    }

    @Test
    public void aShortPullSpringsBackWithoutRefreshing() {
        // This pull moves the view only half a header height, which is short of what a refresh
        // needs.
        pull(mLoadingHeight);
        assertEquals("[]", mCalls.toString());
        assertEquals(0, mView.getScrollY());
    }

    @Test
    public void pullUpLoadsMoreOnlyWhenTheModeAllowsIt() {
        // With pulls allowed only from the start, an upward pull of the same size is ignored.
        mView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull(-(2 * mLoadingHeight + 60));
        assertEquals("[]", mCalls.toString());

        mView.setMode(PullToRefreshBase.Mode.BOTH);
        pull(-(2 * mLoadingHeight + 60));
        assertEquals("[up]", mCalls.toString());
        // The footer rests fully open below the grid, so the scroll is the positive header height.
        assertEquals(mLoadingHeight, mView.getScrollY());
    }
}

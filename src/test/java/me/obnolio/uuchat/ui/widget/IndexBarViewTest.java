/*
 * Gives an IndexBarView a list, its rows and the row position of each section header, then sends
 * touches straight to onTouchEvent and reads what the bar passed to filterList. The bar's height
 * is split into one equal slot per section. A touch reports y as a fraction of the height, the
 * section's row position and that row's text. It reports again only when the touch enters another
 * slot or a new press begins.
 */
package me.obnolio.uuchat.ui.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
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
public class IndexBarViewTest {

    /** Records what the index bar hands to its list. */
    static class RecordingList extends PinnedHeaderListView {
        /**
         * Each entry has the form percent|position|text.
         */
        final List<String> calls = new ArrayList<>();

        RecordingList(Context context) {
            super(context);
        }

        @Override
        public void filterList(float percent, int position, String text) {
            calls.add(percent + "|" + position + "|" + text);
        }
    }

    private RecordingList mList;
    private IndexBarView mBar;
    // Rows as ContactFragment.initListDate builds them: a header entry before each section.
    private final ArrayList<String> mItems = new ArrayList<>(
            Arrays.asList("常", "!a", "A", "alice", "amy", "B", "bob", "C", "cat"));
    /**
     * Row positions of the section headers in mItems: 0, 2, 5 and 7.
     */
    private final ArrayList<Integer> mSectionPos = new ArrayList<>(Arrays.asList(0, 2, 5, 7));

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mList = new RecordingList(context);
        mBar = new IndexBarView(context);
        mBar.setData(mList, mItems, mSectionPos);
        // Four sections in 400 px: a slot of 100 px each.
        mBar.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        mBar.layout(0, 0, 30, 400);
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        mBar.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void touchPicksTheSectionOfItsSlotOncePerSlot() {
        // 150 gives 150 / 400 = 0.375, in slot 1 (row 2, A). 180 stays in slot 1 and adds nothing.
        // 230 gives 0.575, in slot 2 (B). 399 gives 0.9975, in slot 3 (C). 900 lies past the bar,
        // and neither it nor the up event adds anything.
        touch(MotionEvent.ACTION_DOWN, 150);
        touch(MotionEvent.ACTION_MOVE, 180);
        touch(MotionEvent.ACTION_MOVE, 230);
        touch(MotionEvent.ACTION_MOVE, 399);
        touch(MotionEvent.ACTION_MOVE, 900);
        touch(MotionEvent.ACTION_UP, 900);

        assertEquals(Arrays.asList("0.375|2|A", "0.575|5|B", "0.9975|7|C"), mList.calls);
    }

    @Test
    public void touchAboveTheBarGivesTheFirstSectionAndANewPressRepeatsIt() {
        // -20 is above the bar and comes out as 0.0 in slot 0. The next press at 10 gives 0.025 in
        // the same slot, yet it is reported again because it starts a new press.
        touch(MotionEvent.ACTION_DOWN, -20);
        touch(MotionEvent.ACTION_UP, -20);
        touch(MotionEvent.ACTION_DOWN, 10);

        assertEquals(Arrays.asList("0.0|0|常", "0.025|0|常"), mList.calls);
    }

    @Test
    public void listsRefilledInPlaceAreReadAtTouchTime() {
        // ContactFragment clears and refills the same lists on every reload.
        mItems.clear();
        mItems.addAll(Arrays.asList("D", "dan", "E", "eve"));
        mSectionPos.clear();
        mSectionPos.addAll(Arrays.asList(0, 2));

        // There are two sections now, so each slot is 200 px and 250 falls in slot 1: row 2, E, at
        // 250 / 400 = 0.625. The slot size follows the refilled list, not the four sections
        // present at layout.
        touch(MotionEvent.ACTION_DOWN, 250);

        assertEquals(Arrays.asList("0.625|2|E"), mList.calls);
    }
}

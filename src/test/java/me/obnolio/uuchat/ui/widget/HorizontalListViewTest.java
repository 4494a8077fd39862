/*
 * Drives a HorizontalListView 350 px wide and 80 px tall over items 100 px wide, so three and a
 * half items fit. Each test measures and lays out the list itself through layout, and touches go
 * through dispatchTouchEvent with a shared down time. The tests check which positions become
 * children and where they sit after setSelection or a drag. They also check which item a tap
 * reports, and how a zero width or a changed item count is laid out.
 */
package me.obnolio.uuchat.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {
    private static final int ITEM = 100;

    /** Items 100 px wide; count can change. */
    static class ItemAdapter extends BaseAdapter {
        /**
         * Package-visible and mutable so a test can change it and then call notifyDataSetChanged.
         */
        int count;

        ItemAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled view when the list offers one; every view gets the fixed 100 px
            // width again.
            TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
            view.setLayoutParams(new ViewGroup.LayoutParams(ITEM, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setText("item " + position);
            return view;
        }
    }

    private HorizontalListView mList;
    private ItemAdapter mAdapter;
    /**
     * Down time of the current gesture. It is recorded on ACTION_DOWN and reused for every later
     * event of that gesture.
     */
    private long mDownTime;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new HorizontalListView(activity);
        mAdapter = new ItemAdapter(10);
        mList.setAdapter(mAdapter);
        // An initial measure and layout means every test starts with children in place.
        layout();
    }

    private void layout() {
        mList.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 350, 80);
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        MotionEvent event = MotionEvent.obtain(mDownTime, now, action, x, 40, 0);
        mList.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void onlyItemsInViewAreChildrenAndSelectingTheLastShowsTheEnd() {
        // At 350 px, items 0 to 3 are children, with item 3 cut off at 350.
        assertEquals(0, mList.getFirstVisiblePosition());
        assertEquals(3, mList.getLastVisiblePosition());
        assertEquals(0, mList.getChildAt(0).getLeft());

        // As the pickers do after adding a friend: the last item comes into view at the right.
        mList.setSelection(9);
        layout();
        // Item 9 ends at the right edge, spanning 250 to 350, so item 6 starts at 350 - 4 * 100 =
        // -50.
        assertEquals(6, mList.getFirstVisiblePosition());
        assertEquals(9, mList.getLastVisiblePosition());
        assertEquals(-50, mList.getChildAt(0).getLeft());
        assertEquals(350, mList.getChildAt(mList.getChildCount() - 1).getRight());
    }

    @Test
    public void draggingMovesTheItemsButNotPastTheFirst() {
        // A 100 px drag to the left moves item 0 from 0..100 to -100..0, fully out of view, so
        // item 1 becomes first at 0.
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_MOVE, 200);
        assertEquals(1, mList.getFirstVisiblePosition());
        assertEquals(0, mList.getChildAt(0).getLeft());

        // Dragging 400 px to the right would move item 0 past the left edge; instead it stops with
        // item 0 at 0.
        touch(MotionEvent.ACTION_MOVE, 600);
        assertEquals(0, mList.getFirstVisiblePosition());
        assertEquals(0, mList.getChildAt(0).getLeft());
    }

    @Test
    public void tapReportsTheItemUnderTheFinger() {
        final List<Integer> clicked = new ArrayList<>();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        mList.setSelection(9);
        layout();

        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_UP, 100);

        // Item 6 starts at -50, so 100 px falls on item 7.
        assertEquals(1, clicked.size());
        assertEquals(7, (int) clicked.get(0));
    }

    @Test
    public void aListWithNoRoomForItemsLaysOutWithoutThem() {
        // With zero width no item fits, and layout must still finish with no children.
        mList.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 0, 80);
        assertEquals(0, mList.getChildCount());
    }

    @Test
    public void fewerItemsThanFitStartAtTheLeftAndNewDataIsShown() {
        // Two items take 200 of the 350 px and start at the left with no gap before them.
        mAdapter.count = 2;
        mAdapter.notifyDataSetChanged();
        layout();
        assertEquals(2, mList.getChildCount());
        assertEquals(0, mList.getChildAt(0).getLeft());
        assertEquals(200, mList.getChildAt(1).getRight());

        // Growing back to five, the list shows items 0 to 3 again, with the same cut-off as with
        // ten items.
        mAdapter.count = 5;
        mAdapter.notifyDataSetChanged();
        layout();
        assertEquals(4, mList.getChildCount());
        assertEquals(3, mList.getLastVisiblePosition());
    }
}

/*
 * Lays out a PinnedHeaderListView 480 x 400 with one fixed header row and thirty 50 px adapter
 * rows. It checks how configureHeaderView asks the adapter for the header state and where it
 * places the 60 px pinned header. The last test adds an IndexBarView and a preview view and sends
 * presses through dispatchTouchEvent. It checks that only a press on the bar shows the section
 * letter and scrolls that section to the top.
 */
package me.obnolio.uuchat.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.obnolio.uuchat.ui.adapter.IPinnedHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderListViewTest {
    /**
     * Row height, pinned header height and adapter row count used throughout.
     */
    private static final int ROW = 50;
    private static final int HEADER = 60;
    private static final int ROWS = 30;

    /** Thirty rows with section titles at 0, 10 and 20; it answers with a set header state. */
    static class SectionAdapter extends BaseAdapter implements IPinnedHeader {
        /**
         * Adapter positions passed to getPinnedHeaderState, in call order.
         */
        final List<Integer> asked = new ArrayList<>();
        /**
         * The state returned for every position; tests switch it to get the pushed-up placement.
         */
        int state = PINNED_HEADER_VISIBLE;

        @Override
        public int getCount() {
            return ROWS;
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
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
            view.setText("row " + position);
            return view;
        }

        @Override
        public int getPinnedHeaderState(int position) {
            asked.add(position);
            return state;
        }

        @Override
        public void configurePinnedHeader(View header, int position) {
            ((TextView) header).setText("section of " + position);
        }
    }

    private Activity mActivity;
    private PinnedHeaderListView mList;
    private SectionAdapter mAdapter;
    private TextView mHeader;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new PinnedHeaderListView(mActivity);
        // Like ContactFragment's fixed header row, which takes list position 0.
        TextView top = new TextView(mActivity);
        top.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
        mList.addHeaderView(top);
        mHeader = new TextView(mActivity);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEADER));
        mList.setPinnedHeaderView(mHeader);
        mAdapter = new SectionAdapter();
        mList.setAdapter(mAdapter);
    }

    /**
     * 400 px tall, so the header row and seven 50 px adapter rows are on screen.
     */
    private void layout() {
        mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 480, 400);
    }

    @Test
    public void listHeaderRowsHaveNoSectionAndAdapterRowsAreCountedAfterThem() {
        layout();
        mAdapter.asked.clear();
        mHeader.setText("untouched");

        // List position 0 is the fixed header row, which belongs to no section, so the adapter is
        // not asked and the header is left as it was.
        mList.configureHeaderView(0);
        assertTrue(mAdapter.asked.isEmpty());
        assertEquals("untouched", mHeader.getText().toString());

        // List position 4 minus the one header row is adapter position 3, which is asked for its
        // state and passed to configurePinnedHeader.
        mList.configureHeaderView(4);
        assertEquals(Arrays.asList(3), mAdapter.asked);
        assertEquals("section of 3", mHeader.getText().toString());
        // In the visible state the header sits at the top.
        assertEquals(0, mHeader.getTop());
    }

    @Test
    public void pushedUpHeaderRestsOnTheBottomOfTheFirstRow() {
        layout();
        mAdapter.state = IPinnedHeader.PINNED_HEADER_PUSHED_UP;

        // The first child ends at 50 px, above the 60 px header, so the header rises 10 px.
        mList.configureHeaderView(1);
        // The top is 50 - 60 = -10, which keeps the full 60 px height with the bottom at 50.
        assertEquals(-10, mHeader.getTop());
        assertEquals(ROW, mHeader.getBottom());

        mAdapter.state = IPinnedHeader.PINNED_HEADER_VISIBLE;
        // Back in the visible state the header returns to top 0, so no offset is left over from
        // the pushed-up call.
        mList.configureHeaderView(1);
        assertEquals(0, mHeader.getTop());
    }

    @Test
    public void pressOnTheIndexBarBringsThatSectionToTheTopAndShowsItsLetter() {
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < ROWS; i++) {
            // Rows 0, 10 and 20 hold A, B and C as the section starts; the other rows hold names.
            items.add(i == 0 ? "A" : i == 10 ? "B" : i == 20 ? "C" : "name" + i);
        }
        // Both get the list's layout params, as ContactFragment inflates them against the list.
        IndexBarView bar = new IndexBarView(mActivity);
        bar.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bar.setData(mList, items, new ArrayList<>(Arrays.asList(0, 10, 20)));
        mList.setIndexBarView(bar);
        TextView preview = new TextView(mActivity);
        preview.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mList.setPreviewView(preview);
        layout();
        // The bar is laid out against the list's right edge.
        assertEquals(480, bar.getRight());

        // A press on the rows is not the bar's.
        press(MotionEvent.ACTION_DOWN, 100, 200);
        press(MotionEvent.ACTION_UP, 100, 200);
        assertEquals("", preview.getText().toString());

        // 200 of 400 px lies in the second of three slots.
        press(MotionEvent.ACTION_DOWN, bar.getLeft() + 2, 200);
        press(MotionEvent.ACTION_UP, bar.getLeft() + 2, 200);
        // The preview shows the text of row 10, where the second section starts.
        assertEquals("B", preview.getText().toString());
        // The scroll shows after the next layout: adapter row 10 plus the one header row gives
        // list position 11.
        layout();
        assertEquals(10 + 1, mList.getFirstVisiblePosition());
    }

    /**
     * Goes through dispatchTouchEvent so the list itself decides whether the bar gets the press.
     */
    private void press(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        mList.dispatchTouchEvent(event);
        event.recycle();
    }
}

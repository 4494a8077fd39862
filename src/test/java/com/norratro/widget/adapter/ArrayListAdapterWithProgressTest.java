/*
 * Checks, under Robolectric, an adapter over a two-string list. Turning indeterminate progress on
 * appends one disabled row of its own view type, which holds a ProgressBar inside a FrameLayout,
 * and turning it off removes that row; each real change notifies observers once. It also checks
 * that a data row view handed back in for another position is reused and bound again with that
 * position's item and index.
 */
package com.norratro.widget.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * While progress shows, a disabled spinner row follows the data rows, and rows keep their holder
 * when reused.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrayListAdapterWithProgressTest {

    private static class NamesAdapter extends ArrayListAdapterWithProgress<String> {
        NamesAdapter(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1,
                    new ArrayList<String>(Arrays.asList("a", "b")));
        }

        @Override
        protected void bindView(ViewHolder holder, String item) {
            // Appending the position lets the reuse check tell a fresh bind from a stale one:
            // position 0 shows a0, and the same view handed in for position 1 must show b1.
            holder.setText(android.R.id.text1, item + holder.getPosition());
        }
    }

    @Test
    public void progressRowFollowsTheDataAndIsNotAnItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NamesAdapter adapter = new NamesAdapter(activity);
        // A one-element array lets the anonymous observer count notifications into a final local.
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        ListView parent = new ListView(activity);

        adapter.showIndeterminateProgress(true);
        // The second call asks for a state that is already set, and the count of one below shows
        // it sends no further change notification.
        adapter.showIndeterminateProgress(true);
        assertEquals(1, changes[0]);
        // Two data rows plus the progress row gives 3. Position 2 is that row: it has no item, is
        // not enabled and has view type 1, while data position 1 stays enabled.
        assertEquals(3, adapter.getCount());
        assertNull(adapter.getItem(2));
        assertFalse(adapter.isEnabled(2));
        assertTrue(adapter.isEnabled(1));
        assertEquals(1, adapter.getItemViewType(2));
        View spinner = adapter.getView(2, null, parent);
        assertTrue(spinner instanceof FrameLayout);
        assertTrue(((FrameLayout) spinner).getChildAt(0) instanceof ProgressBar);

        // A data row reused for another position is rebound with that position.
        View row = adapter.getView(0, null, parent);
        assertEquals("a0", ((TextView) row).getText().toString());
        assertTrue(row == adapter.getView(1, row, parent));
        assertEquals("b1", ((TextView) row).getText().toString());

        adapter.showIndeterminateProgress(false);
        // Hiding the row sends the second notification, and the count drops back to the two data
        // rows.
        assertEquals(2, changes[0]);
        assertEquals(2, adapter.getCount());
    }
}

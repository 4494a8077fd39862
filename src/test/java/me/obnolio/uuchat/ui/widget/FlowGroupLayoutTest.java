/*
 * Measures and lays out a FlowGroupLayout with fixed-size children and checks the rows it forms.
 * Children go left to right until the next one, margins included, would pass the inner width. That
 * child starts a new row, whose top is the previous row's top plus that row's tallest child. Gone
 * children take no space.
 */
package me.obnolio.uuchat.ui.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowGroupLayoutTest {

    /**
     * Builds a child of the given size with the same margin on all four sides.
     */
    private static View tag(Context context, int width, int height, int margin) {
        View view = new View(context);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, height);
        lp.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(lp);
        return view;
    }

    @Test
    public void childThatWouldPassTheRightEdgeStartsARowBelowTheTallestOfTheRowBefore() {
        Context context = RuntimeEnvironment.getApplication();
        FlowGroupLayout flow = new FlowGroupLayout(context);
        flow.setPadding(10, 10, 10, 10);
        // 280 px inside the padding: 100 + 150 fit in the first row, 120 does not.
        View a = tag(context, 100, 30, 0);
        View b = tag(context, 150, 40, 0);
        View c = tag(context, 120, 20, 0);
        // This child is 500 px wide and 90 px tall, so if it were counted it would fill a row of
        // its own and the measured height would not come to 100.
        View gone = tag(context, 500, 90, 0);
        gone.setVisibility(View.GONE);
        // Margins count towards the width: 10 + 60 + 10 = 80 still fits after 120 (200 <= 280).
        View d = tag(context, 60, 20, 10);
        flow.addView(a);
        flow.addView(b);
        flow.addView(gone);
        flow.addView(c);
        flow.addView(d);

        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Rows of 40 and 40 (d's 20 plus its margins) inside 10 + 10 padding.
        assertEquals(100, flow.getMeasuredHeight());
        flow.layout(0, 0, 300, flow.getMeasuredHeight());

        // a sits at the padding corner. b follows at 10 + 100 = 110. c starts row two at 10 + 40 =
        // 50. d is placed 10 + 120 + its 10 margin = 140 across and 50 + 10 = 60 down.
        assertEquals(10, a.getLeft());
        assertEquals(10, a.getTop());
        assertEquals(110, b.getLeft());
        assertEquals(10, b.getTop());
        assertEquals(10, c.getLeft());
        assertEquals(50, c.getTop());
        assertEquals(140, d.getLeft());
        assertEquals(60, d.getTop());
    }

    @Test
    public void wrapContentWidthIsTheWidestRow() {
        Context context = RuntimeEnvironment.getApplication();
        FlowGroupLayout flow = new FlowGroupLayout(context);
        flow.addView(tag(context, 100, 30, 0));
        flow.addView(tag(context, 150, 30, 0));
        flow.addView(tag(context, 200, 30, 0));

        // AT_MOST 300 with no padding: 100 + 150 = 250 fits and the 200 px child would not, so the
        // rows are 250 and 200 wide and each is 30 tall.
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertEquals(250, flow.getMeasuredWidth());
        assertEquals(60, flow.getMeasuredHeight());
    }
}

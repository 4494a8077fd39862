/*
 * Places a ClearEditText beside another focusable view. It checks that the field's right-hand
 * clear mark appears only while the field has both focus and text, and that a tap on the mark
 * empties the field. Taps are sent through release, which calls onTouchEvent directly with a down
 * and an up at one x position.
 */
package me.obnolio.uuchat.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearEditTextTest {

    /**
     * Sends a down and an up at the given x and y 10, both stamped with the current time, then
     * recycles both events once the view has handled them.
     */
    private static void release(View view, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0);
        view.onTouchEvent(down);
        view.onTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void markShowsWithFocusAndTextAndATapOnItEmptiesTheField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        View other = new View(activity);
        // Also focusable in touch mode, so requestFocus on this view can take focus away from the
        // field.
        other.setFocusable(true);
        other.setFocusableInTouchMode(true);
        layout.addView(other);
        ClearEditText edit = new ClearEditText(activity);
        layout.addView(edit);
        activity.setContentView(layout);

        edit.setText("13800000000");
        other.requestFocus();
        // Index 2 of getCompoundDrawables is the right drawable; with focus elsewhere it is absent
        // even though the field has text.
        assertNull(edit.getCompoundDrawables()[2]);

        edit.requestFocus();
        assertNotNull(edit.getCompoundDrawables()[2]);

        // A real 300 px width gives the view a right edge to measure the tap position against.
        edit.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        edit.layout(0, 0, 300, edit.getMeasuredHeight());

        // A tap in the text itself keeps it.
        release(edit, 20);
        assertEquals("13800000000", edit.getText().toString());

        // The tap lands 2 px left of where the right padding starts, for example at 288 with a
        // padding of 10. A tap there empties the text, and with no text the mark goes away too.
        release(edit, 300 - edit.getPaddingRight() - 2);
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }
}

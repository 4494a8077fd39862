/*
 * Robolectric tests of TimerView's states, where pass moves the main looper's clock so that posted
 * countdown ticks run without real waiting. They check that the label counts seconds down from 60,
 * that the view is disabled while Timing or Waiting, and that leaving Timing drops the pending
 * countdown.
 */
package me.obnolio.uuchat.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerViewTest {

    private static void pass(long seconds) {
        // idleFor runs each main-looper task that falls due within the given span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void timingCountsDownASecondAtATimeAndThenAllowsAnotherCode() {
        TimerView timer = new TimerView(RuntimeEnvironment.getApplication());
        assertEquals(TimerView.State.Idle, timer.getState());
        assertTrue(timer.isEnabled());

        timer.setState(TimerView.State.Timing);
        assertEquals("60秒后重新获取", timer.getText().toString());
        assertFalse(timer.isEnabled());

        pass(1);
        assertEquals("59秒后重新获取", timer.getText().toString());
        pass(58);
        assertEquals("1秒后重新获取", timer.getText().toString());
        assertEquals(TimerView.State.Timing, timer.getState());

        // The sixtieth second ends Timing, so the state is back to Idle and the view is enabled
        // again.
        pass(1);
        assertEquals(TimerView.State.Idle, timer.getState());
        assertTrue(timer.isEnabled());
    }

    @Test
    public void leavingTimingStopsTheCountdown() {
        TimerView timer = new TimerView(RuntimeEnvironment.getApplication());
        timer.setState(TimerView.State.Timing);
        pass(5);

        // A new request, as JoinSmsCodeActivity.getCode makes, waits without a countdown.
        timer.setState(TimerView.State.Waiting);
        // 120 s is twice the countdown, so any tick left over from the earlier Timing would have
        // fired by now.
        pass(120);
        assertEquals(TimerView.State.Waiting, timer.getState());
        assertFalse(timer.isEnabled());

        // A second success starts again from the full time.
        timer.setState(TimerView.State.Timing);
        assertEquals("60秒后重新获取", timer.getText().toString());
    }
}

/*
 * Checks ActivityUtil's static list of activities: finishAll marks every added activity as
 * finishing and leaves the list empty.
 */
package me.obnolio.uuchat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilTest {

    @Test
    public void finishAllClosesEveryTrackedScreen() {
        // create() alone is enough here, because isFinishing turns true once finish is called.
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        Activity b = Robolectric.buildActivity(Activity.class).create().get();
        ActivityUtil.addActivity(a);
        ActivityUtil.addActivity(b);
        ActivityUtil.finishAll();
        assertTrue(a.isFinishing() && b.isFinishing());
        assertEquals(0, ActivityUtil.getActivitySize());
    }
}

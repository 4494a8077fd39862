/*
 * Checks that SpaceHelperPageActivity is not finishing once set up, and that a click on its root
 * view finishes it.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.obnolio.uuchat.R;

/**
 * The spaces' helper overlay as MainActivity opens it stays until it is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceHelperPageActivityTest {

    @Test
    public void aTapClosesTheOverlay() {
        SpaceHelperPageActivity activity = Robolectric.buildActivity(SpaceHelperPageActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // The click lands on the root view, so a tap anywhere on the overlay counts.
        activity.findViewById(R.id.root_view).performClick();
        assertTrue(activity.isFinishing());
    }
}

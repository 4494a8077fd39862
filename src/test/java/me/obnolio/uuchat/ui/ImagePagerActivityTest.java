/*
 * Opens ImagePagerActivity with three file URLs under IMAGE_URLS and position 2 under
 * IMAGE_POSITION. It then checks that the view pager holds three pages and starts on the third. No
 * Chain or server is involved, so there is nothing to close.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.obnolio.uuchat.R;

/** Opened from a space album on its third picture, the pager holds all three and shows the third. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    @Test
    public void startsOnTheTappedPicture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class);
        intent.putStringArrayListExtra("IMAGE_URLS", new ArrayList<String>(
                Arrays.asList("file:///a.jpg", "file:///b.jpg", "file:///c.jpg")));
        // Positions are zero-based: 2 selects the third URL, matching the expected current item.
        intent.putExtra("IMAGE_POSITION", 2);
        ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }
}

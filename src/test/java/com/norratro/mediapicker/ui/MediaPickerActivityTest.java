/*
 * Each test seeds the fake provider with two images, a video and an audio file, sets MediaPicker's
 * options through static calls, builds the activity and waits for its grid to load before clicking
 * cells. Grid counts include the camera cell at position 0.
 */
package com.norratro.mediapicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;

import com.norratro.MediaStoreFake;
import com.norratro.mediapicker.MediaPicker;
import com.norratro.mediapicker.model.Media;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.obnolio.uuchat.R;

/**
 * The picker lists the media MediaPicker asks for behind a camera cell and hands back the picked
 * one under "selectedMedias", as the profile, space and status screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {

    @Before
    public void setUp() {
        // Camera, limit and selected count are set the same way for both tests; each test then
        // picks showImage or showAll itself.
        MediaStoreFake.install();
        MediaStoreFake.add("_data", "/old.jpg", "media_type", 1, "date_added", 10L);
        MediaStoreFake.add("_data", "/clip.mp4", "media_type", 3, "date_added", 30L);
        MediaStoreFake.add("_data", "/new.jpg", "media_type", 1, "date_added", 20L);
        // No test expects the audio row, so its absence from both grids shows that audio is left
        // out.
        MediaStoreFake.add("_data", "/song.mp3", "media_type", 2, "date_added", 40L);
        MediaPicker.showCamera(true);
        MediaPicker.setSelectionLimit(1);
        MediaPicker.setSelectedMediaCount(0);
    }

    @Test
    public void imagesOnlyPickOneAndReturnIt() throws Exception {
        MediaPicker.showImage();
        Activity activity = Robolectric.buildActivity(MediaPickerActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.media_grid);
        // Three cells: the camera plus the two images, with the video and audio rows left out.
        awaitCount(grid, 3);

        // Position 0 is the camera; the newest image comes next.
        grid.performItemClick(null, 1, 1);

        // With a limit of 1, a single click finishes the picker with no confirm step.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Media> medias = picked(shadowOf(activity).getResultIntent());
        assertEquals(1, medias.size());
        // /new.jpg has date_added 20 against 10 for /old.jpg, so it sorts first.
        assertEquals("/new.jpg", medias.get(0).getData());
        assertEquals(1, medias.get(0).getMediaType());
    }

    @Test
    public void showAllAddsVideosAndTheCameraCellStartsTheCamera() throws Exception {
        MediaPicker.showAll();
        Activity activity = Robolectric.buildActivity(MediaPickerActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.media_grid);
        // Four cells: the camera, the two images and the video, with the audio row still left out.
        awaitCount(grid, 4);

        // The video's date_added of 30 is the newest of the shown rows, so it comes right after
        // the camera. Its Media type is 2 although the provider row says 3.
        Media first = (Media) grid.getAdapter().getItem(1);
        assertEquals("/clip.mp4", first.getData());
        assertEquals(2, first.getMediaType());

        // Clicking the camera cell starts an image capture for a result and leaves the picker
        // open.
        grid.performItemClick(null, 0, 0);
        assertFalse(activity.isFinishing());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @SuppressWarnings("unchecked")
    private static List<Media> picked(Intent data) {
        // The result extra is read back as a serialized List<Media>, an unchecked cast.
        return (List<Media>) data.getExtras().getSerializable("selectedMedias");
    }

    private static void awaitCount(final GridView grid, final int count) throws Exception {
        MediaStoreFake.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled by MediaStoreFake.await between looper idles until the load has filled
                // the adapter.
                return grid.getAdapter().getCount() == count;
            }
        });
    }
}

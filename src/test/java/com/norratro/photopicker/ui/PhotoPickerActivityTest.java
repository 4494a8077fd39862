/*
 * A single test seeds two Camera pictures, opens the picker allowing one pick, and waits for the
 * grid to fill. It then checks the newest picture, confirms, and reads the returned list.
 */
package com.norratro.photopicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.norratro.MediaStoreFake;
import com.norratro.photopicker.model.PhotoInfo;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.obnolio.uuchat.R;

/**
 * Picking pictures: the grid fills from MediaStore, a checked picture goes back under "photos".
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    @Test
    public void aCheckedPhotoIsReturned() throws Exception {
        MediaStoreFake.install();
        // /a.jpg at 50 is newer than /b.jpg at 40, so it is the first picture cell.
        MediaStoreFake.add("_data", "/a.jpg", "bucket_display_name", "Camera", "date_added", 50L);
        MediaStoreFake.add("_data", "/b.jpg", "bucket_display_name", "Camera", "date_added", 40L);
        // EXTRA_PICK_PHOTO_SIZE of 1 lets one picture be checked.
        Intent intent = new Intent().putExtra(PhotoPickerActivity.EXTRA_PICK_PHOTO_SIZE, 1);
        Activity activity = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.photo_grid_view);
        MediaStoreFake.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least 2, because the count may or may not include a camera cell in front of
                // the two pictures.
                return grid.getAdapter().getCount() >= 2;
            }
        });

        // The camera cell, when shown, comes first.
        ListAdapter adapter = grid.getAdapter();
        int position = ((PhotoInfo) adapter.getItem(0)).isCamera() ? 1 : 0;
        // getView builds a cell for that position so its check box can be clicked without laying
        // out the grid; ok_btn then confirms the selection.
        adapter.getView(position, null, grid).findViewById(R.id.photo_chk).performClick();
        activity.findViewById(R.id.ok_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        @SuppressWarnings("unchecked")
        List<PhotoInfo> photos = (List<PhotoInfo>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("photos");
        // Exactly one picture comes back, /a.jpg, the newest of the two.
        assertEquals(1, photos.size());
        assertEquals("/a.jpg", photos.get(0).getOriginalPath());
    }
}

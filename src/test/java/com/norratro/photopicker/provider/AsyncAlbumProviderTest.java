/*
 * Each test seeds five pictures spread over two named folders and one with no folder name, then
 * starts an asynchronous load. It polls until the listener has filled a collecting list and checks
 * what came back. Results only arrive through callbacks, so the tests wait on that list rather
 * than on a return value.
 */
package com.norratro.photopicker.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norratro.MediaStoreFake;
import com.norratro.photopicker.model.AlbumInfo;
import com.norratro.photopicker.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.obnolio.uuchat.R;

/**
 * Pictures of MediaStore.Images become the recent photos entry plus one album per folder, each
 * counted and covered by its newest picture; an album's photos are its own, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncAlbumProviderTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Fresh rows for each test, one date per picture from 10 to 50.
        MediaStoreFake.install();
        // Added out of order; date_added decides.
        MediaStoreFake.add("_data", "/c.jpg", "bucket_display_name", "Camera", "date_added", 30L);
        MediaStoreFake.add("_data", "/a.jpg", "bucket_display_name", "Camera", "date_added", 50L);
        MediaStoreFake.add("_data", "/e.jpg", "bucket_display_name", "WeChat", "date_added", 10L);
        // /d.jpg has no folder name: it counts toward recent photos but forms no album of its own,
        // as the three results show.
        MediaStoreFake.add("_data", "/d.jpg", "bucket_display_name", null, "date_added", 20L);
        MediaStoreFake.add("_data", "/b.jpg", "bucket_display_name", "WeChat", "date_added", 40L);
    }

    @Test
    public void albumsGroupPicturesByFolderAfterTheRecentEntry() throws Exception {
        final List<AlbumInfo> result = new ArrayList<AlbumInfo>();
        new AsyncAlbumProvider(mContext).getAlbums(new AsyncAlbumProvider.OnAlbumsLoadedListener() {
            @Override
            public void onAlbumsLoaded(List<AlbumInfo> albums) {
                result.addAll(albums);
            }
        });
        // Waiting on a non-empty list relies on the listener delivering all albums in one call; a
        // load that delivers nothing fails after five seconds.
        MediaStoreFake.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !result.isEmpty();
            }
        });

        // Three entries, recent, Camera and WeChat, with no album for the nameless folder.
        assertEquals(3, result.size());
        // Recent photos counts all five pictures and takes /a.jpg, the newest overall at 50, as
        // its cover; it is the entry checked by default.
        assertAlbum(result.get(0), mContext.getString(R.string.recent_photos), 5, "/a.jpg");
        assertTrue(result.get(0).isChecked());
        // Camera's newest picture is newer than WeChat's, so Camera comes first.
        assertAlbum(result.get(1), "Camera", 2, "/a.jpg");
        // WeChat's cover is /b.jpg at 40 rather than /e.jpg at 10.
        assertAlbum(result.get(2), "WeChat", 2, "/b.jpg");
        // Only the recent entry starts checked.
        assertFalse(result.get(1).isChecked());
    }

    @Test
    public void anAlbumHoldsOnlyItsOwnPicturesNewestFirst() throws Exception {
        final List<PhotoInfo> result = new ArrayList<PhotoInfo>();
        new AsyncAlbumProvider(mContext).getPhotos("WeChat", new AsyncAlbumProvider.OnPhotosLoadedListener() {
            @Override
            public void onPhotosLoaded(List<PhotoInfo> photos) {
                result.addAll(photos);
            }
        });
        MediaStoreFake.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !result.isEmpty();
            }
        });

        // Only WeChat's two pictures come back, /b.jpg at 40 before /e.jpg at 10; Camera's
        // pictures and the nameless /d.jpg are excluded.
        assertEquals(2, result.size());
        assertEquals("/b.jpg", result.get(0).getOriginalPath());
        assertEquals("/e.jpg", result.get(1).getOriginalPath());
        // A fresh load finds a picture selected before: equal by path.
        assertTrue(result.contains(new PhotoInfo("/e.jpg")));
    }

    /**
     * Checks one album entry's name, picture count and cover path.
     */
    private static void assertAlbum(AlbumInfo album, String name, int size, String cover) {
        assertEquals(name, album.getName());
        assertEquals(size, album.getSize());
        assertEquals(cover, album.getCover());
    }
}

/*
 * Wraps one MediaStore.Images query, sorted by date added descending, in AsyncTasks.
 * getRecentPhotos and getPhotos differ only in the selection they pass to loadPhotos, while
 * getAlbums groups the same rows by bucket. The query runs in doInBackground and each listener is
 * called from onPostExecute, so callers receive their lists on the main thread. Nothing is cached;
 * each call queries again.
 */
package com.norratro.photopicker.provider;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.norratro.photopicker.model.AlbumInfo;
import com.norratro.photopicker.model.PhotoInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.R;

/**
 * Reads the pictures of MediaStore.Images off the main thread, newest first, and hands them to a
 * listener on the main thread: all of them (recent photos), those of one album (the folder, or
 * bucket, they lie in), or the album list itself.
 */
public class AsyncAlbumProvider {

    /**
     * The order matters: readers take the path from column 0 and the bucket name from column 1.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };
    private static final String ORDER_BY = MediaStore.Images.Media.DATE_ADDED + " desc";

    private final Context mContext;

    public AsyncAlbumProvider(Context context) {
        mContext = context;
    }

    public void getRecentPhotos(OnPhotosLoadedListener listener) {
        // A null selection with null arguments selects every picture.
        loadPhotos(null, null, listener);
    }

    public void getPhotos(String albumName, OnPhotosLoadedListener listener) {
        // Matches by bucket display name, which is bound as an argument rather than joined into
        // the SQL.
        loadPhotos(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{albumName}, listener);
    }

    /**
     * The list opens with the recent photos entry (every picture, checked, as the picker starts
     * on it), followed by one album per bucket, ordered by their newest picture. Each album's
     * cover is its newest picture. Pictures with no bucket name count only among the recent ones.
     */
    public void getAlbums(final OnAlbumsLoadedListener listener) {
        // Read on the calling thread, before the task starts.
        final String recentName = mContext.getString(R.string.recent_photos);
        new AsyncTask<Void, Void, List<AlbumInfo>>() {
            @Override
            protected List<AlbumInfo> doInBackground(Void... params) {
                List<String> all = new ArrayList<String>();
                // LinkedHashMap keeps buckets in first-seen order; since rows arrive newest first,
                // that is the order of their newest picture.
                Map<String, List<String>> buckets = new LinkedHashMap<String, List<String>>();
                Cursor cursor = query(null, null);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(0);
                            String bucket = cursor.getString(1);
                            all.add(path);
                            if (bucket != null) {
                                List<String> paths = buckets.get(bucket);
                                // A list is created only when its first path arrives, so every
                                // list holds at least one path and get(0) below cannot fail.
                                if (paths == null) {
                                    paths = new ArrayList<String>();
                                    buckets.put(bucket, paths);
                                }
                                paths.add(path);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
                // With no pictures at all, the list still holds this entry, with size 0 and a null
                // cover. For example, rows A in Camera, B in Screenshots and C in Camera give
                // Recent (3, A), Camera (2, A) and Screenshots (1, B).
                AlbumInfo recent = new AlbumInfo(recentName, all.size(), all.isEmpty() ? null : all.get(0));
                recent.setChecked(true);
                albums.add(recent);
                for (Map.Entry<String, List<String>> bucket : buckets.entrySet()) {
                    List<String> paths = bucket.getValue();
                    albums.add(new AlbumInfo(bucket.getKey(), paths.size(), paths.get(0)));
                }
                return albums;
            }

            @Override
            protected void onPostExecute(List<AlbumInfo> albums) {
                // Runs on the main thread, so the listener may touch views directly.
                listener.onAlbumsLoaded(albums);
            }
        }.execute();
    }

    private void loadPhotos(final String selection, final String[] selectionArgs,
                            final OnPhotosLoadedListener listener) {
        new AsyncTask<Void, Void, List<PhotoInfo>>() {
            @Override
            protected List<PhotoInfo> doInBackground(Void... params) {
                List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
                Cursor cursor = query(selection, selectionArgs);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            photos.add(new PhotoInfo(cursor.getString(0)));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return photos;
            }

            @Override
            protected void onPostExecute(List<PhotoInfo> photos) {
                listener.onPhotosLoaded(photos);
            }
        }.execute();
    }

    /**
     * Shared by both loaders; a null cursor is treated by both callers as an empty result.
     */
    private Cursor query(String selection, String[] selectionArgs) {
        return mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, selectionArgs, ORDER_BY);
    }

    public interface OnAlbumsLoadedListener {
        void onAlbumsLoaded(List<AlbumInfo> albums);
    }

    public interface OnPhotosLoadedListener {
        void onPhotosLoaded(List<PhotoInfo> photos);
    }
}

/*
 * Reads MediaPicker's settings once in onCreate, loads the matching MediaStore rows on a
 * background task and shows them through MediaAdapter, whose positions shift by one when the
 * camera cell leads. Taps go to onItemClick, which toggles items in mSelected and ends through
 * finishWithResult once the remaining count is reached. The camera cell instead goes through
 * takePicture and onActivityResult, and onSaveInstanceState carries mCameraUri across a rebuild of
 * the activity. mSelected is shared by the click handler, the camera result and the adapter's
 * check marks.
 */
package com.norratro.mediapicker.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norratro.mediapicker.MediaPicker;
import com.norratro.mediapicker.data.MediaType;
import com.norratro.mediapicker.model.Media;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.R;

/**
 * Grid of the pictures (and videos, when MediaPicker shows all) of MediaStore, newest first, with
 * a camera cell at its head when MediaPicker offers it. A tap picks or unpicks an item; once as
 * many items are picked as MediaPicker still allows, they go back as RESULT_OK with the list
 * under "selectedMedias". A photo taken with the camera goes back alone.
 */
public class MediaPickerActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String EXTRA_SELECTED_MEDIAS = "selectedMedias";
    private static final String STATE_CAMERA_URI = "cameraUri";

    private static final int REQUEST_CAMERA = 1;

    /**
     * Filled once, on the main thread, by the load task; the adapter reads it with the camera
     * offset applied.
     */
    private final List<Media> mMedias = new ArrayList<Media>();
    /**
     * Declared as ArrayList rather than List because finishWithResult hands it to putSerializable,
     * which needs a Serializable type. Items are matched by reference, since Media defines no
     * equals; this works because taps always pass the instances held in mMedias.
     */
    private final ArrayList<Media> mSelected = new ArrayList<Media>();
    /**
     * Read from MediaPicker once, so positions stay fixed even if the setting changes while this
     * screen is open.
     */
    private boolean mShowCamera;
    /**
     * The row the camera writes into; it is kept in the saved state so the result can still be
     * matched after the activity is rebuilt.
     */
    private Uri mCameraUri;
    private MediaAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored first, since the camera may return to a new instance of this activity after
            // the old one was destroyed.
            mCameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        }
        setContentView(R.layout.activity_media_picker);
        mShowCamera = MediaPicker.isShowCamera();
        mAdapter = new MediaAdapter();
        GridView grid = (GridView) findViewById(R.id.media_grid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);

        // The resolver and the media type are fetched here on the main thread, and query is
        // static, so the background step touches no activity field.
        final ContentResolver resolver = getContentResolver();
        final int mediaType = MediaPicker.getMediaType();
        new AsyncTask<Void, Void, List<Media>>() {
            @Override
            protected List<Media> doInBackground(Void... params) {
                return query(resolver, mediaType);
            }

            @Override
            protected void onPostExecute(List<Media> medias) {
                mMedias.addAll(medias);
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * The media of the given MediaType (image, video or both) from the external files table,
     * newest first.
     */
    static List<Media> query(ContentResolver resolver, int mediaType) {
        List<String> types = new ArrayList<String>();
        // The type is tested bit by bit, so a value carrying both the image and the video bit asks
        // for both.
        if ((mediaType & MediaType.MEDIA_TYPE_IMAGE) != 0) {
            types.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        if ((mediaType & MediaType.MEDIA_TYPE_VIDEO) != 0) {
            types.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        StringBuilder selection = new StringBuilder();
        // Joins one placeholder per type: with both types the selection is "MEDIA_TYPE=? or
        // MEDIA_TYPE=?", with the two MediaStore codes as arguments. With neither bit set it stays
        // empty.
        for (int i = 0; i < types.size(); i++) {
            selection.append(i == 0 ? "" : " or ").append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=?");
        }
        List<Media> medias = new ArrayList<Media>();
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE},
                selection.toString(), types.toArray(new String[types.size()]),
                MediaStore.Files.FileColumns.DATE_ADDED + " desc");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column 1 is MEDIA_TYPE from the projection; any code other than video is
                    // taken as an image.
                    int type = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                            ? MediaType.MEDIA_TYPE_VIDEO : MediaType.MEDIA_TYPE_IMAGE;
                    medias.add(new Media(cursor.getString(0), type));
                }
            } finally {
                cursor.close();
            }
        }
        return medias;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The camera cell has no Media behind it (getItem returns null there), so it is handled
        // before getItem is called.
        if (mShowCamera && position == 0) {
            takePicture();
            return;
        }
        Media media = mAdapter.getItem(position);
        if (!mSelected.remove(media)) {
            mSelected.add(media);
        }
        // For example, with a limit of 9 and 7 already picked, getRemaining is 2: the first tap
        // redraws to show its check mark and the second finishes. When the remaining count is 0 or
        // less, the first tap finishes.
        if (mSelected.size() >= MediaPicker.getRemaining()) {
            finishWithResult();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The camera writes into a new MediaStore row, which is dropped again if no picture comes
     * back.
     */
    private void takePicture() {
        // An empty row is inserted only to get a URI for EXTRA_OUTPUT; its DATA path is read back
        // in onActivityResult.
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, mCameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, and a camera result with no known row, are ignored.
        if (requestCode != REQUEST_CAMERA || mCameraUri == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // Cancelled or failed: the empty row from takePicture is removed, so no blank entry
            // stays in MediaStore.
            getContentResolver().delete(mCameraUri, null, null);
            return;
        }
        Cursor cursor = getContentResolver().query(mCameraUri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The photo replaces whatever was picked in the grid. If the row cannot be
                    // read, nothing is returned and the screen stays open.
                    mSelected.clear();
                    mSelected.add(new Media(cursor.getString(0), MediaType.MEDIA_TYPE_IMAGE));
                    finishWithResult();
                }
            } finally {
                cursor.close();
            }
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_SELECTED_MEDIAS, mSelected);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    private class MediaAdapter extends BaseAdapter {

        /**
         * This is 1 when the camera cell takes position 0. For example, with the camera shown,
         * grid position 3 maps to mMedias index 2.
         */
        private int offset() {
            return mShowCamera ? 1 : 0;
        }

        @Override
        public int getCount() {
            return mMedias.size() + offset();
        }

        @Override
        public Media getItem(int position) {
            return position < offset() ? null : mMedias.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(MediaPickerActivity.this)
                    .inflate(R.layout.media_picker_item, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.media_iv);
            Media media = getItem(position);
            // Cancels any load still pending for a recycled cell, so an old picture cannot land on
            // the camera icon or on another item.
            Glide.clear(image);
            if (media == null) {
                image.setImageResource(android.R.drawable.ic_menu_camera);
            } else {
                Glide.with(MediaPickerActivity.this).load(media.getData()).centerCrop().into(image);
            }
            // Both badges are set for every cell, since a recycled view may still show those of
            // its previous item.
            view.findViewById(R.id.media_video_iv).setVisibility(
                    media != null && media.getMediaType() == MediaType.MEDIA_TYPE_VIDEO ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.media_check_iv).setVisibility(
                    media != null && mSelected.contains(media) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}

/*
 * Lets the user pick photos from device albums, up to a limit, or shoot one with the camera, and
 * returns the choice to the caller as a serializable list under "photos". onCreate builds the grid
 * and album list, then asks AsyncAlbumProvider for recent photos and albums, and its listeners
 * fill the two adapters. Checkbox taps update mSelectedPhotos and the counters, album taps reload
 * the grid, and ok() packs mSelectedPhotos into the result and finishes. The album label in
 * mAlbumTxt is shared state: when it equals RECCENT_PHOTOS, the grid carries a leading camera
 * cell, which shifts grid positions by one.
 */
package com.norratro.photopicker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norratro.photopicker.model.AlbumInfo;
import com.norratro.photopicker.model.PhotoInfo;
import com.norratro.photopicker.provider.AsyncAlbumProvider;
import com.norratro.photopicker.ui.adapter.AlbumAdapter;
import com.norratro.photopicker.ui.adapter.CameraItem;
import com.norratro.photopicker.ui.adapter.PhotoAdapter;
import com.norratro.photopicker.ui.adapter.PhotoItem;
import com.norratro.photopicker.util.AnimationUtil;
import com.norratro.photopicker.util.CommonUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.obnolio.uuchat.R;

public class PhotoPickerActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PhotoItem.OnCheckBoxClickListener,
        PhotoItem.OnPhotoItemClickListener, CameraItem.OnCameraClickListener {

    private AlbumAdapter mAlbumAdapter;
    private PhotoAdapter mPhotoAdapter;
    private AsyncAlbumProvider mAsyncAlbumProvider;
    private GridView mPhotoGridView;
    private ListView mAblumListView;
    private RelativeLayout mAlbumLayout;
    private TextView mOkBtn, mAlbumTxt, mPreviewTxt;
    /**
     * Photos chosen so far, in tap order; kept across album switches and sent as the result by
     * ok().
     */
    private ArrayList<PhotoInfo> mSelectedPhotos;
    private ImageView mBackImg;
    /**
     * Absolute path of the file the camera app is told to write to, or null when that file could
     * not be created.
     */
    private String mPhotoPath;
    /**
     * Selection limit read from EXTRA_PICK_PHOTO_SIZE, falling back to 9 when the intent has
     * extras but not this one.
     */
    private int mMaxSize;

    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

    public static final int REQUEST_PHOTO = 0;
    private static final int REQUEST_CAMERA = 1;

    public static final String EXTRA_PICK_PHOTO_SIZE = "extra_pick_photo_size";

    public static final int SINGLE_IMAGE = 1;

    public static final int DEFAULT_PHOTO_SIZE_9 = 9;
    /**
     * Localized label of the recent photos pseudo-album, set in onCreate; it is static so
     * PhotoPreviewActivity can compare album names against it, which means it stays null until a
     * picker has been created.
     */
    public static String RECCENT_PHOTOS = null;

    private static final String JPEG_FILE_PREFIX = "IMG_";

    private static final String JPEG_FILE_SUFFIX = ".jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path so a result arriving after the activity is recreated
        // still finds its file.
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString("photo_path");
        }
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_picker);
        // The shared ImageLoader singleton is set up before the adapters are created.
        initImageLoader();

        // Set before the provider requests below, because onPhotosLoaded compares the album label
        // with it.
        RECCENT_PHOTOS = getResources().getString(R.string.recent_photos);

        if (getIntent().getExtras() != null) {
            mMaxSize = getIntent().getIntExtra(EXTRA_PICK_PHOTO_SIZE, 9);
        }
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mBackImg.setOnClickListener(this);

        mOkBtn = (TextView) findViewById(R.id.ok_btn);
        mOkBtn.setOnClickListener(this);
        // The label shows selected count against the limit, starting at 0 of mMaxSize.
        mOkBtn.setText(getString(R.string.sure, 0, mMaxSize));

        mPhotoGridView = (GridView) findViewById(R.id.photo_grid_view);
        // The activity serves as the adapter's listeners; the adapter starts empty and is filled
        // by mOnPhotosLoadedListener.
        mPhotoAdapter = new PhotoAdapter(this, new ArrayList<PhotoInfo>(), CommonUtil.getWidthPixels(this), this, this, this);
        mPhotoGridView.setAdapter(mPhotoAdapter);

        mAlbumLayout = (RelativeLayout) findViewById(R.id.album_layout);
        mAblumListView = (ListView) findViewById(R.id.ablum_list_view);
        mAblumListView.setOnItemClickListener(this);
        mAlbumAdapter = new AlbumAdapter(this, new ArrayList<AlbumInfo>());
        mAblumListView.setAdapter(mAlbumAdapter);

        mAlbumTxt = (TextView) findViewById(R.id.album_txt);
        mAlbumTxt.setOnClickListener(this);

        mPreviewTxt = (TextView) findViewById(R.id.preview_txt);
        mPreviewTxt.setOnClickListener(this);
        mPreviewTxt.setText(getString(R.string.preview, 0));

        mAsyncAlbumProvider = new AsyncAlbumProvider(this);
        // The listeners fill the grid and album list when the provider reports back.
        mAsyncAlbumProvider.getRecentPhotos(mOnPhotosLoadedListener);
        mAsyncAlbumProvider.getAlbums(mOnAlbumsLoadedListener);

        mSelectedPhotos = new ArrayList<PhotoInfo>();

        // Chooses the directory strategy that getAlbumDir uses, by platform level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        } else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }
    }


    private AsyncAlbumProvider.OnAlbumsLoadedListener mOnAlbumsLoadedListener = new AsyncAlbumProvider.OnAlbumsLoadedListener() {
        @Override
        public void onAlbumsLoaded(List<AlbumInfo> albums) {
            // Replaces the album list contents with the loaded albums.
            mAlbumAdapter.update(albums);
        }
    };

    private AsyncAlbumProvider.OnPhotosLoadedListener mOnPhotosLoadedListener = new AsyncAlbumProvider.OnPhotosLoadedListener() {

        @Override
        public void onPhotosLoaded(List<PhotoInfo> photos) {
            List<PhotoInfo> infos = new ArrayList<PhotoInfo>();
            // The camera cell is only added in the recent view, so there a photo's grid index is
            // one more than its index in photos.
            if (mAlbumTxt.getText().toString().equals(RECCENT_PHOTOS)) {
                // camera entry at the head of the recent photos grid
                infos.add(new PhotoInfo(true));
            }
            if (photos != null) {
                for (PhotoInfo photo :
                        photos) {
                    // Re-marks photos already selected, as judged by PhotoInfo.equals, so checks
                    // survive switching to another album and back.
                    if (mSelectedPhotos.contains(photo)) {
                        photo.setChecked(true);
                    }
                }
                infos.addAll(photos);
            }

            mPhotoAdapter.update(infos);
            // Returns to the top after each reload.
            mPhotoGridView.smoothScrollToPosition(0);
        }
    };

    /**
     * Thumbnails are decoded to at most 400x400 in RGB_565 (2 bytes per pixel) with a 2 MB LRU
     * memory cache, and LIFO ordering runs the latest requests first. The second
     * defaultDisplayImageOptions call replaces the first, so options is the default.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_picture_loading)
                .showImageOnFail(R.drawable.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).memoryCacheExtraOptions(400, 400)
                .diskCacheExtraOptions(400, 400, null).threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(this, true)))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.ok_btn:
                ok();
                break;
            case R.id.album_txt:
                album();
                break;
            case R.id.preview_txt:
                priview();
                break;
            default:
                break;
        }
    }

    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If the file cannot be created, the camera still launches, but without EXTRA_OUTPUT and
        // with mPhotoPath null.
        try {
            File photoFile = setUpPhotoFile();
            mPhotoPath = photoFile.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        } catch (Exception e) {
            e.printStackTrace();
            mPhotoPath = null;
        }
        CommonUtil.launchActivityForResult(this, takePictureIntent, REQUEST_CAMERA);
    }

    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mPhotoPath = f.getAbsolutePath();

        return f;
    }

    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        // createTempFile inserts a random number between prefix and suffix, so two shots within
        // the same second get distinct files; a null albumF makes it use the default temporary
        // directory.
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        return imageF;
    }

    /**
     * Returns the Camera directory from the factory, or null when external storage is not mounted
     * or the directory cannot be created.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

            if (storageDir != null) {
                // mkdirs also returns false when the directory already exists, so failure is only
                // a false result with no directory present.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }

        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    private String getAlbumName() {
        return "Camera";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mPhotoPath != null) {
            // A camera shot replaces any grid selection and returns at once, so the result holds
            // exactly this one photo. Nothing is returned if the file could not be created.
            PhotoInfo photo = new PhotoInfo(mPhotoPath);
            mSelectedPhotos.clear();
            mSelectedPhotos.add(photo);
            ok();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", mPhotoPath);
    }

    /**
     * Returns RESULT_CANCELED when nothing is selected, otherwise the selection under "photos";
     * both cases close the picker.
     */
    private void ok() {
        if (mSelectedPhotos.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("photos", mSelectedPhotos);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Hands the current selection to the preview under "photos", where it is shown from its first
     * item.
     */
    private void priview() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", mSelectedPhotos);
        CommonUtil.launchActivity(this, PhotoPreviewActivity.class, bundle);
    }

    /**
     * Toggles the album panel, sliding it up when hidden and down otherwise.
     */
    private void album() {
        if (mAlbumLayout.getVisibility() == View.GONE) {
            showAlbum();
        } else {
            hideAlbum();
        }
    }

    private void showAlbum() {
        mAlbumLayout.setVisibility(View.VISIBLE);
        AnimationUtil animationUtil = new AnimationUtil(this, R.anim.translate_up_current);
        animationUtil.setLinearInterpolator().startAnimation(mAlbumLayout);
    }

    private void hideAlbum() {
        AnimationUtil animationUtil = new AnimationUtil(this, R.anim.translate_down);
        animationUtil.setLinearInterpolator().startAnimation(mAlbumLayout);
        mAlbumLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlbumInfo albumInfo = (AlbumInfo) parent.getItemAtPosition(position);
        // Leaves only the tapped album checked before the panel closes.
        for (int i = 0; i < parent.getCount(); i++) {
            AlbumInfo info = (AlbumInfo) parent.getItemAtPosition(i);
            if (position == i) {
                info.setChecked(true);
            } else {
                info.setChecked(false);
            }
        }
        mAlbumAdapter.notifyDataSetChanged();
        hideAlbum();

        // The label is set before loading because onPhotosLoaded and onPhotoItemClick decide on
        // the camera cell from it.
        mAlbumTxt.setText(albumInfo.getName());
        if (albumInfo.getName().equals(RECCENT_PHOTOS)) {
            mAsyncAlbumProvider.getRecentPhotos(mOnPhotosLoadedListener);
        } else {
            mAsyncAlbumProvider.getPhotos(albumInfo.getName(), mOnPhotosLoadedListener);
        }
    }

    @Override
    public void onCheckBoxClick(PhotoItem photoItem, int position, boolean isSelected) {
        // Adding is refused at the limit, but removal still works: with mMaxSize 9 and nine
        // selected, a tap on an unchecked photo (isSelected false) only shows the toast, while a
        // tap on a checked one removes it.
        if (!isSelected && mSelectedPhotos.size() >= mMaxSize) {
            Toast.makeText(this, getString(R.string.max_img_limit_reached, mMaxSize), Toast.LENGTH_SHORT).show();
        } else {
            PhotoInfo photo = mPhotoAdapter.getItem(position);
            if (mSelectedPhotos.contains(photo)) {
                mSelectedPhotos.remove(photo);
                photo.setChecked(false);
            } else {
                mSelectedPhotos.add(photo);
                photo.setChecked(true);
            }

            // Rebinds the cell so it shows the new check state.
            photoItem.setPhoto(photo);

            mOkBtn.setText(getString(R.string.sure, mSelectedPhotos.size(), mMaxSize));
            // Both buttons are enabled only while at least one photo is selected.
            mOkBtn.setEnabled(mSelectedPhotos.isEmpty() ? false : true);
            mPreviewTxt.setText(getString(R.string.preview, mSelectedPhotos.size()));
            mPreviewTxt.setEnabled(mSelectedPhotos.isEmpty() ? false : true);
        }
    }

    @Override
    public void onPhotoItemClick(PhotoItem photoItem, int position) {
        Bundle bundle = new Bundle();
        if (mAlbumTxt.getText().toString().equals(RECCENT_PHOTOS)) {
            // Subtracts the camera cell so the index matches the list the preview loads for the
            // same album, e.g. grid position 3 becomes photo 2.
            bundle.putInt("position", position - 1);
        } else {
            bundle.putInt("position", position);
        }
        // The preview reloads the album by name instead of receiving the photos.
        bundle.putString("album", mAlbumTxt.getText().toString());
        CommonUtil.launchActivity(this, PhotoPreviewActivity.class, bundle);
    }

    @Override
    public void onCameraClick() {
        takePicture();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open album panel before it closes the picker.
        if (mAlbumLayout.getVisibility() == View.VISIBLE) {
            hideAlbum();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Feeds the base preview either a ready list of photos or an album it loads on demand, then sets
 * mCurrent and calls updatePercent and bindData. With "photos" it binds at once; with "album" it
 * binds in onPhotosLoaded.
 */
package com.norratro.photopicker.ui;

import android.os.Bundle;

import com.norratro.photopicker.model.PhotoInfo;
import com.norratro.photopicker.provider.AsyncAlbumProvider;
import com.norratro.photopicker.util.CommonUtil;

import java.util.List;

public class PhotoPreviewActivity extends BasePhotoPreviewActivity implements AsyncAlbumProvider.OnPhotosLoadedListener {

    private AsyncAlbumProvider mAsyncAlbumProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAsyncAlbumProvider = new AsyncAlbumProvider(this);
        init(getIntent().getExtras());
    }

    protected void init(Bundle bundle) {
        if (bundle != null) {
            // A "photos" extra comes from the picker's preview button and is shown at once; an
            // "album" extra comes from a grid tap and is fetched first.
            if (bundle.containsKey("photos")) {
                mPhotos = (List<PhotoInfo>) bundle.getSerializable("photos");
                mCurrent = bundle.getInt("position", 0);
                updatePercent();
                bindData();
            } else if (bundle.containsKey("album")) {
                String album = bundle.getString("album");
                mCurrent = bundle.getInt("position");
                // A null album name also goes to getPhotos; only the recent label takes
                // getRecentPhotos.
                if (CommonUtil.isNull(album) || !album.equals(PhotoPickerActivity.RECCENT_PHOTOS)) {
                    mAsyncAlbumProvider.getPhotos(album, this);
                } else {
                    mAsyncAlbumProvider.getRecentPhotos(this);
                }
            }
        }
    }

    @Override
    public void onPhotosLoaded(List<PhotoInfo> photos) {
        mPhotos = photos;
        updatePercent();
        bindData();
    }
}

package com.norratro.photopicker.ui;

import android.os.Environment;

import java.io.File;

/**
 * Before Froyo there is no public pictures folder, so albums go under dcim/ of the external
 * storage.
 */
public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

    private static final String CAMERA_DIR = "/dcim/";

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
    }
}

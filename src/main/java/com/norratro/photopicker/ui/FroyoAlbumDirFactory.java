package com.norratro.photopicker.ui;

import android.os.Environment;

import java.io.File;

/**
 * From Froyo on, albums are folders of the shared pictures directory.
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                albumName);
    }
}

package com.norratro.photopicker.ui;

import java.io.File;

/**
 * Where the camera's pictures of an album go; the place depends on the platform version.
 */
public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}

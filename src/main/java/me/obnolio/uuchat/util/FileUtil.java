package me.obnolio.uuchat.util;

import android.os.Environment;

import java.io.File;

/**
 * Paths under the app's folder on external storage, and small file operations on them.
 */
public class FileUtil {

    /**
     * The app's folder on external storage, ending in a separator.
     */
    public static final String APP = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/UUChat/";

    private static final String DOWNLOAD_DIR = APP + "Download/";

    private static final String VIDEO_DIR = APP + "Video/";

    private FileUtil() {
    }

    /**
     * Where an update apk is written; its folder is created so the download can open the file.
     */
    public static String getDownloadApkPath() {
        initDirectory(DOWNLOAD_DIR);
        return DOWNLOAD_DIR + "uuchat.apk";
    }

    /**
     * The folder of one account's downloaded status videos, ending in a separator; the same path
     * the status screen builds from APP.
     */
    public static String getDownloadVideoPath(String uid) {
        return APP + uid + "/StatusVideo/";
    }

    /**
     * A fresh output path for a converted video, named by the current time.
     */
    public static String generateVideoFilePath() {
        initDirectory(VIDEO_DIR);
        return VIDEO_DIR + System.currentTimeMillis() + ".mp4";
    }

    /**
     * The last path segment of a url or path, e.g. "b.mp4" for "http://h/a/b.mp4".
     */
    public static String getName(String url) {
        if (url == null) {
            return null;
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static void initDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExit(String path) {
        return isExists(path);
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public static boolean renameFile(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }
}

/*
 * Stand-in for HttpProxyCacheServer of AndroidVideoCache (com.danikula.videocache), which no
 * Maven registry serves here. The app only asks it for the address to play a video from. This one
 * runs no local proxy: a video already downloaded is played from its file in the cache folder;
 * otherwise its original url is returned and the video is downloaded into the cache in the
 * background, for the next time.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {

    private final File mCacheDir;
    /** Urls being downloaded, so each is fetched once at a time. */
    private final Set<String> mLoading = new HashSet<>();

    public HttpProxyCacheServer(Context context) {
        mCacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /** The cached file's path when the video is downloaded, else url (and a download starts). */
    public String getProxyUrl(String url) {
        File file = new File(mCacheDir, name(url));
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        if (url != null && url.startsWith("http")) {
            download(url, file);
        }
        return url;
    }

    private void download(final String url, final File file) {
        synchronized (mLoading) {
            if (!mLoading.add(url)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(file.getPath() + ".download");
                InputStream in = null;
                OutputStream out = null;
                try {
                    mCacheDir.mkdirs();
                    in = new URL(url).openStream();
                    out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    out = null;
                    // Only a complete download gets the name getProxyUrl looks for.
                    part.renameTo(file);
                } catch (IOException e) {
                    part.delete();
                } finally {
                    close(in);
                    close(out);
                    synchronized (mLoading) {
                        mLoading.remove(url);
                    }
                }
            }
        }, "video-cache").start();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The url's MD5 in hex, so every url has its own file name. */
    private static String name(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

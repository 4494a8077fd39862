/*
 * Stand-in for VideoConverter of the video converter library com.norratro.videoconverter (an
 * outside library: no file of it is in the project, no registry serves it). Written from
 * RealStatusFragment: jobs run one after another off the main thread and their listener hears on
 * the main thread that a job started, failed or completed; the caller keeps the ids of running
 * jobs here (addPendingId, removePendingId, isRequestPending). With no video codec here, a job
 * keeps the video as it is: it copies it to the out path.
 */
package com.norratro.videoconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoConverter {

    public interface OnVideoConvertListener {
        void onVideoConvertStarted(VideoObject videoObject, String outPath);

        void onVideoConvertFailed(VideoObject videoObject, String outPath);

        void onVideoConvertCompleted(VideoObject videoObject, String outPath, long fileLen);
    }

    private static VideoConverter sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Set<String> mPendingIds = new HashSet<>();

    private VideoConverter() {
    }

    public static synchronized VideoConverter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VideoConverter();
        }
        return sInstance;
    }

    public void scheduleVideoConverter(final VideoObject videoObject,
            final OnVideoConvertListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String outPath = videoObject.getOutPath();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoConvertStarted(videoObject, outPath);
                    }
                });
                final boolean done = copy(videoObject.getVideoPath(), outPath);
                final long length = new File(outPath).length();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            listener.onVideoConvertCompleted(videoObject, outPath, length);
                        } else {
                            listener.onVideoConvertFailed(videoObject, outPath);
                        }
                    }
                });
            }
        });
    }

    public synchronized void addPendingId(String id) {
        mPendingIds.add(id);
    }

    public synchronized void removePendingId(String id) {
        mPendingIds.remove(id);
    }

    public synchronized boolean isRequestPending(String id) {
        return mPendingIds.contains(id);
    }

    private static boolean copy(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}

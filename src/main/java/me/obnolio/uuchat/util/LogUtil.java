package me.obnolio.uuchat.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; the one-argument forms log under the app tag.
 */
public class LogUtil {

    private static final String TAG = "UUChat";

    private LogUtil() {
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

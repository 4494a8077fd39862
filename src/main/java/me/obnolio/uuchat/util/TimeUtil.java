package me.obnolio.uuchat.util;

import android.content.Context;

/**
 * The offset between the server's clock and this device's, stored when the time is synced, and
 * the server time it gives.
 */
public class TimeUtil {

    private static final String DELTA_TIME = "DELTA_TIME";

    private TimeUtil() {
    }

    /**
     * deltaTime is server time minus device time, in ms.
     */
    public static void storeDeltaTime(Context context, long deltaTime) {
        Setting.newInstance(context).setObject(DELTA_TIME, deltaTime);
    }

    /**
     * 0 until a delta has been stored.
     */
    public static long getDeltaTime(Context context) {
        Object delta = Setting.newInstance(context).getObject(DELTA_TIME);
        return delta == null ? 0L : (Long) delta;
    }

    /**
     * The device time corrected by the stored delta, e.g. a device at 9,400 ms with a delta of
     * 600 gives 10,000.
     */
    public static long getServerTime(Context context) {
        return System.currentTimeMillis() + getDeltaTime(context);
    }
}

package me.obnolio.uuchat.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * What the push receivers and the push start-up need: the push api key, whether the app is in
 * the background, and the time of the last notification shown.
 */
public class PushUtil {

    /**
     * Manifest meta-data holding the push service's api key.
     */
    private static final String API_KEY = "api_key";

    private static final String LATEST_TIME = "PUSH_LATEST_TIME";

    private PushUtil() {
    }

    /**
     * The api key from the application's meta-data, or null when the manifest gives none.
     */
    public static String getApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(API_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * False only while the app's own process is reported as foreground; a process that is not
     * listed counts as background.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance
                            != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    /**
     * When the last notification was shown, in ms; 0 if never.
     */
    public static long getLatestTime(Context context) {
        Object time = Setting.newInstance(context).getObject(LATEST_TIME);
        return time == null ? 0L : (Long) time;
    }

    public static void setLatestTime(Context context, long time) {
        Setting.newInstance(context).setObject(LATEST_TIME, time);
    }
}

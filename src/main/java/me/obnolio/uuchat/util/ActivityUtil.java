/*
 * Tracks open activities in one static list so they can all be finished together.
 */
package me.obnolio.uuchat.util;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedList;

/**
 * Activity管理者
 */
public class ActivityUtil {

    private static LinkedList<Activity> sActivityList = new LinkedList<Activity>();

    private ActivityUtil() {
    }

    public static void addActivity(Activity activity) {
        sActivityList.add(activity);
        Log.i("111", getActivitySize() + " ");
    }

    public static void removeActivity(Activity activity) {
        sActivityList.remove(activity);
    }

    /**
     * Counts only non-null entries, so a null passed to addActivity is not counted; the same
     * activity added twice counts twice.
     */
    public static int getActivitySize() {
        int count = 0;
        for (Activity activity : sActivityList) {
            if (activity != null) {
                count++;
            }
        }
        return count;
    }

    public static void finishAll() {
        for (Activity activity : sActivityList) {
            if (activity != null) {
                activity.finish();
            }
        }
        // Cleared after finishing so the list holds no references to finished activities.
        sActivityList.clear();
    }
}

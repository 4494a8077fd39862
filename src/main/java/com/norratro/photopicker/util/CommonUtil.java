/*
 * Static helpers for activities: screen width in pixels, starting an activity with or without
 * extras, and a test for empty text.
 */
package com.norratro.photopicker.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class CommonUtil {

    private CommonUtil() {
    }

    public static int getWidthPixels(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics from the window's default display and reads its width.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static void launchActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // With a null bundle, the activity starts with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    public static void launchActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }
}

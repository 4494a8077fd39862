/*
 * Stand-in for MobclickAgent of the Umeng analytics SDK (com.umeng.analytics): an analytics
 * service, not rebuilt here. The page, session and event calls record nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}

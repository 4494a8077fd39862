/*
 * Stand-in for PushManager of the Baidu push SDK (com.baidu.android.pushservice): a push service,
 * not rebuilt here. Starting and stopping do nothing; no bind result comes back unless a
 * RECEIVE broadcast is sent to the app's PushMessageReceiver.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void stopWork(Context context) {
    }
}

/*
 * Stand-in for PushManager of the Getui push SDK (com.igexin.sdk): a push service, not rebuilt
 * here. Starting it does nothing, and no receipt can be sent, so sendFeedbackMessage reports
 * false. PushDemoReceiver still gets whatever broadcast is sent to it.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}

/*
 * Stand-in for PushTokenUtils of the Baidu push SDK (com.baidu.android.pushservice.util): a push
 * service, not rebuilt here. The token joins the channel and user ids; null when either is
 * missing.
 */
package com.baidu.android.pushservice.util;

import android.content.Context;
import android.text.TextUtils;

public class PushTokenUtils {

    private PushTokenUtils() {
    }

    public static String createPushToken(Context context, String channelId, String userId) {
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(userId)) {
            return null;
        }
        return channelId + ":" + userId;
    }
}

/*
 * Stand-in for BindManager of the Baidu push SDK (com.baidu.android.pushservice.bind): a push
 * service, not rebuilt here. With no push server, keeping the bind info and asking for a bind
 * token do nothing.
 */
package com.baidu.android.pushservice.bind;

import android.content.Context;

public class BindManager {

    final Context context;

    public BindManager(Context context) {
        this.context = context;
    }

    void updateBindInfo(String apiKey, String bindInfo, boolean bound) {
    }

    void requestBindToken(String apiKey, String userId, String channelId, BindTokenCallback callback) {
    }
}

/*
 * Broadcast receiver that, whenever NetUtil.getNetworkState returns true, starts StatusSyncService
 * twice: once with action NEW_STATUS and once with CREATE_STICKER_COMMENT.
 */
package me.obnolio.uuchat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.NetUtil;

public class NetWorkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetUtil.getNetworkState(context)) {
            // 同步status
            handleSyncStatus(context);
            // Runs after the status start; each is a separate service start with its own action
            // bundle.
            handleSyncStickercomment(context);
        }
    }

    private void handleSyncStatus(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "NEW_STATUS");
        CommonUtil.launchService(context, StatusSyncService.class, bundle);
    }

    private void handleSyncStickercomment(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "CREATE_STICKER_COMMENT");
        // The statusId key is sent explicitly with a null value.
        bundle.putString("statusId", null);
        CommonUtil.launchService(context, StatusSyncService.class, bundle);
    }
}

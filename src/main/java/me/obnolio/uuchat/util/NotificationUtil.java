package me.obnolio.uuchat.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.push.PushCode;

/**
 * Status-bar notifications for pushes. A push code is shown under the id of the main-screen tab
 * it belongs to, so opening that tab clears it: new messages (code 1) under 0, the sessions tab;
 * friend requests and acceptances (codes 2 and 11) under 1, the contacts tab; anything else under
 * 2, the status tab. A later push of the same kind replaces the earlier notification.
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "uuchat_push";

    private NotificationUtil() {
    }

    /**
     * Tapping the notification opens the app from its launcher activity.
     */
    public static void show(Context context, int pushCode, String title, String content) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int id = toNotifyId(pushCode);

        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "UUChat",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        nm.notify(id, builder.getNotification());
    }

    /**
     * Removes the notification shown for the tab with this index.
     */
    public static void clear(Context context, int tab) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(tab);
    }

    private static int toNotifyId(int pushCode) {
        switch (pushCode) {
            case PushCode.NEW_MESSAGE:
                return 0;
            case PushCode.FRIENDS_APPLY:
            case PushCode.FRIENDS_AGREE:
                return 1;
            default:
                return 2;
        }
    }
}

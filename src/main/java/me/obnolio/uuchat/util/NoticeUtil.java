/*
 * Notifications are merged into one list sorted newest first. Types 6 and 7 are kept one per
 * notificationId, types 4 and 5 are merged per status and type, and every other type is dropped.
 */
package me.obnolio.uuchat.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.model.Notification;

public class NoticeUtil {
    private NoticeUtil() {
    }

    /**
     * 将同一状态下的同种类型的通知合并为一条，并按时间倒序排列
     * 
     * @param notifications
     * @return
     */
    public static List<Notification> divide(List<Notification> notifications) {
        HashMap<String, Notification> ns = new HashMap<String, Notification>();
        for (Notification notification : notifications) {
            int type = notification.type;
            if (type == 6 || type == 7) {
                // A later notification with the same notificationId replaces the earlier one.
                ns.put(notification.notificationId, notification);
            } else if (type == 4 || type == 5) {
                // For statusId 12 and type 4 the key is "12,4", so a type 5 on the same status
                // forms its own group.
                String key = notification.statusId + "," + type;
                // 检查 hashmap 中 key 对应的 Notification 是否存在
                Notification n = ns.get(key);
                if (n != null) {
                    // 如果已存在，更新它的时间和数量
                    if (n.time < notification.time) {
                        // The first notification of a group is stored as-is and modified here, so
                        // the caller's object takes the newest time and the raised count.
                        n.time = notification.time;
                    }
                    n.count += 1;
                    ns.put(key, n);
                } else {
                    ns.put(key, notification);
                }
            }
        }
        List<Notification> list = new ArrayList<Notification>(ns.values());
        Collections.sort(list, new Comparator<Notification>() {
            @Override
            public int compare(Notification lhs, Notification rhs) {
                // Subtracting lhs from rhs puts later times ahead of earlier ones.
                return (int) (rhs.time - lhs.time);
            }
        });
        return list;
    }
}

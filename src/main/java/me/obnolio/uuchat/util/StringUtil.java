package me.obnolio.uuchat.util;

import android.text.TextUtils;

import java.util.List;

import me.obnolio.uuchat.model.Notification;
import me.obnolio.uuchat.model.User;

/**
 * Parsing of numbers and flags that arrive as strings, and the joined strings that requests and
 * session keys are made of.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * The key of a private chat, "me|other|isMeReal|isOtherReal", with "|statusId" added when the
     * chat belongs to a status, e.g. "7|12|true|true" or "7|12|false|false|s9".
     */
    public static String toSelectionParams(int myUserId, boolean isMeReal, int otherUserId,
                                           boolean isOtherReal, String statusId) {
        StringBuilder sb = new StringBuilder();
        sb.append(myUserId).append('|').append(otherUserId).append('|')
                .append(isMeReal).append('|').append(isOtherReal);
        if (!TextUtils.isEmpty(statusId)) {
            sb.append('|').append(statusId);
        }
        return sb.toString();
    }

    /**
     * The key of a two-member chat seen by userId: the member with that id is "me", the other one
     * "other", each real when its isReal is 1.
     */
    public static String toSelectionParams(List<User> members, int userId, String statusId) {
        User me = members.get(0).userId == userId ? members.get(0) : members.get(1);
        User other = me == members.get(0) ? members.get(1) : members.get(0);
        return toSelectionParams(me.userId, me.isReal == 1, other.userId, other.isReal == 1,
                statusId);
    }

    /**
     * Which faces a chat key shows, as bits: 1 when "me" is real, 2 when "other" is real; e.g.
     * "7|12|true|false" gives 1. A key that is no private chat key gives 0.
     */
    public static int toIdentity(String selectionParams) {
        if (selectionParams == null) {
            return 0;
        }
        String[] parts = selectionParams.split("\\|");
        if (parts.length < 4) {
            return 0;
        }
        int identity = 0;
        if (toBoolean(parts[2])) {
            identity |= 1;
        }
        if (toBoolean(parts[3])) {
            identity |= 2;
        }
        return identity;
    }

    /**
     * Comma-joined ids, e.g. "12,15"; empty for a null or empty list.
     */
    public static String toUserIds(List<User> users) {
        StringBuilder sb = new StringBuilder();
        if (users != null) {
            for (User user : users) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(user.userId);
            }
        }
        return sb.toString();
    }

    /**
     * Nicknames joined by "、"; empty for a null or empty list.
     */
    public static String toUserNames(List<User> users) {
        StringBuilder sb = new StringBuilder();
        if (users != null) {
            for (User user : users) {
                if (sb.length() > 0) {
                    sb.append('、');
                }
                sb.append(user.getNickname());
            }
        }
        return sb.toString();
    }

    public static String toNotificationIds(List<Notification> notifications) {
        StringBuilder sb = new StringBuilder();
        if (notifications != null) {
            for (Notification notification : notifications) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(notification.notificationId);
            }
        }
        return sb.toString();
    }

    /**
     * The parts of str between separators, e.g. "1,2" by "," gives {"1", "2"}; null for null or
     * empty input.
     */
    public static String[] toStringArray(String str, String separator) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return TextUtils.split(str, java.util.regex.Pattern.quote(separator));
    }

    /**
     * 0 for null or text that is no integer.
     */
    public static int toInt(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 0 for null or text that is no number.
     */
    public static float toFloat(String str) {
        if (str == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * True for "true" in any case and for "1"; false otherwise, null included.
     */
    public static boolean toBoolean(String str) {
        if (str == null) {
            return false;
        }
        String s = str.trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    public static String generateRandomId() {
        return IDGenerator.getId();
    }
}

/*
 * Counts of messages per session id are kept in Setting under SESSION_INFOS. toSessionInfos reads
 * the map, adds one for each message and writes the whole map back, while removeSessionInfo drops
 * a session's entry.
 */
package me.obnolio.uuchat.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import me.obnolio.uuchat.model.Message;

public class SessionUtil {
    private static final String SESSION_INFOS = "SESSION_INFOS";

    private SessionUtil() {
    }

    private static void storeSessionInfos(Context context, HashMap<String, Integer> sessionInfos) {
        Setting setting = Setting.newInstance(context);
        setting.setObject(SESSION_INFOS, sessionInfos);
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Integer> getSessionInfos(Context context) {
        Setting setting = Setting.newInstance(context);
        // The result can be null, so callers must check it, as both methods below do.
        return (HashMap<String, Integer>) setting.getObject(SESSION_INFOS);
    }

    public static void toSessionInfos(Context context, ArrayList<Message> messages) {
        // A null or empty list returns at once, so Setting is not written.
        if (messages == null || messages.isEmpty()) {
            return;
        }

        HashMap<String, Integer> sessionInfos = getSessionInfos(context);
        if (sessionInfos == null) {
            sessionInfos = new HashMap<String, Integer>();
        }
        for (Message message : messages) {
            String sessionId = message.getSessionId();
            // A session holding 2 that receives 3 more messages ends at 5; a session id seen for
            // the first time starts at 1.
            if (sessionInfos.containsKey(sessionId)) {
                int value = sessionInfos.get(sessionId);
                sessionInfos.put(sessionId, ++value);
            } else {
                sessionInfos.put(sessionId, 1);
            }
        }
        storeSessionInfos(context, sessionInfos);
    }

    public static void removeSessionInfo(Context context, String sessionId) {
        HashMap<String, Integer> sessionInfos = getSessionInfos(context);
        if (sessionInfos != null && sessionInfos.containsKey(sessionId)) {
            sessionInfos.remove(sessionId);
            // The map is written back only when an entry was actually removed.
            storeSessionInfos(context, sessionInfos);
        }
    }
}

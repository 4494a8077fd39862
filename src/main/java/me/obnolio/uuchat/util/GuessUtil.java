/*
 * Keeps each session's guess result in one map saved under a single Setting key; each call adds to
 * what earlier calls stored.
 */
package me.obnolio.uuchat.util;

import android.content.Context;

import java.util.HashMap;

/**
 * Remembers, per session, whether the guessing game in it has been guessed right.
 */
public class GuessUtil {

    private static final String GUESS_RIGHT = "GUESS_RIGHT";

    private GuessUtil() {
    }

    @SuppressWarnings("unchecked")
    public static void setRight(Context context, String sessionId, boolean isRight) {
        Setting setting = Setting.newInstance(context);
        // A missing or unreadable entry starts an empty map, and a repeated sessionId replaces its
        // earlier value.
        HashMap<String, Boolean> rights = (HashMap<String, Boolean>) setting.getObject(GUESS_RIGHT);
        if (rights == null) {
            rights = new HashMap<String, Boolean>();
        }
        rights.put(sessionId, isRight);
        setting.setObject(GUESS_RIGHT, rights);
    }
}

/*
 * Saves whether the chat-more helper overlay is still on first use, as a serialized Boolean under
 * one Setting key.
 */
package me.obnolio.uuchat.util;

import android.content.Context;

/**
 * Flags for the one-time helper overlays.
 */
public class GuideUtil {

    private static final String FIRST_USE_CHAT_MORE_HELPER = "FIRST_USE_CHAT_MORE_HELPER";

    private GuideUtil() {
    }

    public static void storeFirstUseChatMoreHelper(Context context, boolean isFirstUse) {
        Setting setting = Setting.newInstance(context);
        // Written with setObject, so it must be read back with getObject, not getInt or getString.
        setting.setObject(FIRST_USE_CHAT_MORE_HELPER, isFirstUse);
    }
}

/*
 * Saves, reads and clears account data through Setting: an ignored version code, the user id and a
 * token. Every method obtains a Setting from the given context, so callers hold no instance;
 * clearAll removes uid and token but leaves the ignored version.
 */
package me.obnolio.uuchat.util;

import android.content.Context;

public class AccountUtil {

    private static final String IGNORE_VERSION_CODE = "IGNORE_VERSION_CODE";

    private static final String ACCOUNT_INFO = "ACCOUNT_INFO";

    private static final String UID = "UID";

    private static final String TOKEN = "TOKEN";

    private AccountUtil() {
    }

    public static void storeIgnoreVersion(Context ctx, int ignoreVersion) {
        Setting ts = Setting.newInstance(ctx);
        ts.setInt(IGNORE_VERSION_CODE, ignoreVersion);
    }

    public static int getIgnoreVersion(Context ctx) {
        Setting setting = Setting.newInstance(ctx);
        return setting.getInt(IGNORE_VERSION_CODE);
    }

    public static void storeUid(Context ctx, String uid) {
        Setting setting = Setting.newInstance(ctx);
        setting.setString(UID, uid);
    }

    public static String getUid(Context ctx) {
        Setting setting = Setting.newInstance(ctx);
        return setting.getString(UID);
    }

    public static void clearUid(Context ctx) {
        Setting setting = Setting.newInstance(ctx);
        setting.clear(UID);
    }

    public static void storeToken(Context ctx, String token) {
        Setting setting = Setting.newInstance(ctx);
        // The token is written with setObject and read back with getObject in getToken, so both
        // sides must keep using the object accessors under the TOKEN key.
        setting.setObject(TOKEN, token);
    }

    public static String getToken(Context ctx) {
        Setting setting = Setting.newInstance(ctx);
        // A null from getObject passes the cast and is returned as null.
        return (String) setting.getObject(TOKEN);
    }

    public static void clearToken(Context ctx) {
        Setting setting = Setting.newInstance(ctx);
        setting.clear(TOKEN);
    }

    public static void clearAll(Context ctx) {
        clearUid(ctx);
        clearToken(ctx);
    }

}

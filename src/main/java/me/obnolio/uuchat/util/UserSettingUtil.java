package me.obnolio.uuchat.util;

import android.content.Context;

/**
 * The account's matching preference as last read from or saved to the server: 1 male, 2 female,
 * 3 both.
 */
public class UserSettingUtil {

    private static final String MATCHING_SEX = "MATCHING_SEX";

    /**
     * Until the server's setting has been stored, both sexes are matched.
     */
    private static final int DEFAULT_MATCHING_SEX = 3;

    private UserSettingUtil() {
    }

    public static void storeMatchingSex(Context context, int matchingSex) {
        Setting.newInstance(context).setObject(MATCHING_SEX, matchingSex);
    }

    public static int getMatchingSex(Context context) {
        Object sex = Setting.newInstance(context).getObject(MATCHING_SEX);
        return sex == null ? DEFAULT_MATCHING_SEX : (Integer) sex;
    }
}

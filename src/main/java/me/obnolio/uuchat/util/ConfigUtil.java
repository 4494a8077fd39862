/*
 * Persists the app's run count and a set of first-time flags through Setting, one key per flag.
 * Each flag pair writes a Boolean with setObject and reads it back with getObject, treating a
 * missing value as true, so a flag reads as first-run until it is set to false. The run count is
 * stored the same way as an Integer and reads as 0 when absent.
 */
package me.obnolio.uuchat.util;

import android.content.Context;

/**
 * 配置信息
 */
public class ConfigUtil {

    public static final int TIMES = 1;

    private static final String RUNNING_TIMES = "RUNNING_TIMES";

    private static final String CHECKBOX_FIRST_RUNNING = "CHECKBOX_FIRST_RUNNING";
    // 是否第一次打开树洞
    private static final String SPACE_FIRST_RUNNING = "SPACE_FIRST_RUNNING";
    // 是否第一次左滑树洞
    private static final String STATUS_GUESS_FIRST_RUNNING = "STATUS_GUESS_FIRST_RUNNING";
    // 是否第一次打开会话
    private static final String SESSION_FIRST_RUNNING = "SESSION_FIRST_RUNNING";
    // 是否第一次左滑会话
    private static final String CHAT_GUESS_FIRST_RUNNING = "CHAT_GUESS_FIRST_RUNNING";
    // 是否第一次打开会话设置
    private static final String CHAT_STATE_FIRST_RUNNING = "CHAT_STATE_FIRST_RUNNING";
    private static final String AUDIO_BUTTON_FIRST_RUNNING = "AUDIO_BUTTON_FIRST_RUNNING";


    private ConfigUtil() {
    }

    /**
     * Stored as an object, so getRunningTimes must read it with getObject under the same key.
     */
    public static void setRunningTimes(Context context, Integer times) {
        Setting setting = Setting.newInstance(context);
        setting.setObject(RUNNING_TIMES, times);
    }

    public static Integer getRunningTimes(Context context) {
        Setting setting = Setting.newInstance(context);
        Object obj = setting.getObject(RUNNING_TIMES);
        // Nothing stored yet: autoboxing 0 lets the final cast return 0 instead of null.
        if (obj == null) {
            obj = 0;
        } else {
            // This cast only checks the type; a stored non-Integer would throw ClassCastException
            // here.
            obj = (Integer) obj;
        }
        return (Integer) obj;
    }

    public static void setCheckBoxFirstRuning(Context context, Boolean isFirstRunning) {
        Setting setting = Setting.newInstance(context);
        setting.setObject(CHECKBOX_FIRST_RUNNING, isFirstRunning);
    }

    /**
     * A missing value reads as true; after setCheckBoxFirstRuning(context, false) it reads false.
     */
    public static boolean isCheckBoxFirstRuning(Context context) {
        Setting setting = Setting.newInstance(context);
        Object obj = setting.getObject(CHECKBOX_FIRST_RUNNING);
        return obj == null ? true : (Boolean) obj;
    }

    /**
     * Same store-and-read pattern as the checkbox flag, under SPACE_FIRST_RUNNING.
     */
    public static void setSpaceFirstRuning(Context context, Boolean isFirstRunning) {

        Setting setting = Setting.newInstance(context);
        setting.setObject(SPACE_FIRST_RUNNING, isFirstRunning);
    }

    /**
     * Reads true until SPACE_FIRST_RUNNING is stored as false.
     */
    public static boolean isSpaceFirstRuning(Context context) {
        Setting setting = Setting.newInstance(context);
        Object obj = setting.getObject(SPACE_FIRST_RUNNING);
        return obj == null ? true : (Boolean) obj;
    }

    public static void setStatusGuessFirstRuning(Context context, Boolean isFirstRunning) {
        Setting setting = Setting.newInstance(context);
        setting.setObject(STATUS_GUESS_FIRST_RUNNING, isFirstRunning);
    }

    /**
     * Defaults to true like the other flags; a stored value that is not a Boolean makes the cast
     * throw ClassCastException.
     */
    public static boolean isStatusGuessFirstRuning(Context context) {
        Setting setting = Setting.newInstance(context);
        Object obj = setting.getObject(STATUS_GUESS_FIRST_RUNNING);
        return obj == null ? true : (Boolean) obj;
    }

    public static void setSessionFirstRuning(Context context, Boolean isFirstRunning) {
        Setting setting = Setting.newInstance(context);
        setting.setObject(SESSION_FIRST_RUNNING, isFirstRunning);
    }

    /**
     * Default true; reads the SESSION_FIRST_RUNNING key written by setSessionFirstRuning.
     */
    public static boolean isSessionFirstRuning(Context context) {
        Setting setting = Setting.newInstance(context);
        Object obj = setting.getObject(SESSION_FIRST_RUNNING);
        return obj == null ? true : (Boolean) obj;
    }

    public static void setChatGuessFirstRuning(Context context, Boolean isFirstRunning) {
        Setting setting = Setting.newInstance(context);
        setting.setObject(CHAT_GUESS_FIRST_RUNNING, isFirstRunning);
    }

    /**
     * Default true; reads the CHAT_GUESS_FIRST_RUNNING key.
     */
    public static boolean isChatGuessFirstRuning(Context context) {
        Setting setting = Setting.newInstance(context);
        Object obj = setting.getObject(CHAT_GUESS_FIRST_RUNNING);
        return obj == null ? true : (Boolean) obj;
    }

    public static void setChatStateFirstRuning(Context context, Boolean isFirstRunning) {
        Setting setting = Setting.newInstance(context);
        setting.setObject(CHAT_STATE_FIRST_RUNNING, isFirstRunning);
    }

    /**
     * Default true; reads the CHAT_STATE_FIRST_RUNNING key.
     */
    public static boolean isChatStateFirstRuning(Context context) {
        Setting setting = Setting.newInstance(context);
        Object obj = setting.getObject(CHAT_STATE_FIRST_RUNNING);
        return obj == null ? true : (Boolean) obj;
    }

    public static void setAudioButtonFirstRuning(Context context, Boolean isFirstRunning) {
        Setting setting = Setting.newInstance(context);
        setting.setObject(AUDIO_BUTTON_FIRST_RUNNING, isFirstRunning);
    }

    /**
     * Default true; returns false only after setAudioButtonFirstRuning has stored false under
     * AUDIO_BUTTON_FIRST_RUNNING.
     */
    public static boolean isAudioButtonFirstRuning(Context context) {
        Setting setting = Setting.newInstance(context);
        Object obj = setting.getObject(AUDIO_BUTTON_FIRST_RUNNING);
        return obj == null ? true : (Boolean) obj;
    }


}
